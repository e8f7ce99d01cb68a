/*
 * Caches the six child views of an inflated group chat row so rebinding skips findViewById;
 * ChooseGroupChatAdapter fills these package-private fields and stores the holder as the row's
 * tag.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class GroupChatViewHolder
{
    RelativeLayout frame = null;
    ImageView transparent = null;
    TextView channelName = null;
    TextView countText = null;
    ImageView arrow = null;
    Button exitButton = null;
    final ChooseGroupChatAdapter adapter;
    
    public GroupChatViewHolder(ChooseGroupChatAdapter adapter)
    {
        this.adapter = adapter;
    }
}
