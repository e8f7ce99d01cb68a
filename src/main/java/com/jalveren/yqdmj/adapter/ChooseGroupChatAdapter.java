/*
 * Binds ScoreBoard entries to channel rows showing a nick, a lose/win count text and an arrow on
 * the selected row. A static map from row index to Boolean records the selection, and the
 * constructor rebuilds it by marking the rows whose nick equals the given name. Each bind attaches
 * click listeners. The row frame's listener moves the selection, redraws the list, and after a
 * delay selects the channel and finishes the activity. The exit button sends a broadcast and is
 * shown only on the last row when ApplicationContext.showGroupChatExit is "true".
 */
package com.jalveren.yqdmj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.ScoreBoard;

import java.util.HashMap;
import java.util.List;

public final class ChooseGroupChatAdapter extends BaseAdapter
{
    /**
     * Package-visible so the select runnables can finish it after a channel is chosen.
     */
    Activity activity;
    private LayoutInflater inflater = null;
    private List items = null;
    /**
     * The list size at construction; getView compares positions to it to pick the bottom row
     * style.
     */
    private int count = 0;
    private boolean exitVisible = false;
    private String selectedName = "";
    /**
     * Static and shared with the click listeners, which reset and set entries in it directly.
     */
    private static HashMap checkedStates = null;
    
    public ChooseGroupChatAdapter(Activity activity, List items, String name)
    {
        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.count = items.size();
        this.selectedName = name;
        checkedStates = new HashMap();
        this.initCheckedStates();
    }
    
    /**
     * Every row whose nick equals selectedName is marked true, so duplicate nicks mark several
     * rows; every other row gets false.
     */
    private void initCheckedStates()
    {
        int i = 0;
        while(i < this.items.size())
        {
            if(((ScoreBoard)this.items.get(i)).getPlayerNick().equals(this.selectedName))
            {
                getCheckedStates().put(Integer.valueOf(i), Boolean.valueOf(true));
                i++;
            }
            else
            {
                getCheckedStates().put(Integer.valueOf(i), Boolean.valueOf(false));
                i++;
            }
        }
    }
    
    public static HashMap getCheckedStates()
    {
        if(checkedStates == null)
        {
            checkedStates = new HashMap();
        }
        return checkedStates;
    }
    
    @Override
    public final int getCount()
    {
        return this.items.size();
    }
    
    @Override
    public final Object getItem(int i)
    {
        return this.items.get(i);
    }
    
    @Override
    public final long getItemId(int i)
    {
        return i;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        GroupChatViewHolder holder;
        if(convertView == null)
        {
            holder = new GroupChatViewHolder(this);
            convertView = this.inflater.inflate(R.layout.choose_group_chat_item, null);
            holder.frame = (RelativeLayout)convertView.findViewById(R.id.choose_group_chat_item_frame);
            holder.transparent = (ImageView)convertView.findViewById(R.id.choose_group_chat_item_transparent);
            holder.channelName = (TextView)convertView.findViewById(R.id.choose_group_chat_item_channel);
            holder.countText= (TextView)convertView.findViewById(R.id.choose_group_chat_item_count);
            holder.arrow = (ImageView)convertView.findViewById(R.id.choose_group_chat_item_arrow);
            holder.exitButton = (Button)convertView.findViewById(R.id.choose_group_chat_item_exit);
            // A freshly inflated view gets listeners bound to the position of its first bind.
            holder.exitButton.setOnClickListener(new GroupChatExitListener(this));
            holder.frame.setOnClickListener(new GroupChatItemClickListener(this, position));
            convertView.setTag(holder);
        }
        else
        {
            holder = (GroupChatViewHolder)convertView.getTag();
            // A recycled view gets new listeners, so a click reports the position it now shows
            // rather than the one it was created for.
            holder.exitButton.setOnClickListener(new RecycledGroupChatExitListener(this));
            holder.frame.setOnClickListener(new RecycledGroupChatItemClickListener(this, position));
        }
        
        boolean flag = ((Boolean)this.getCheckedStates().get(Integer.valueOf(position))).booleanValue();
        // Hidden first so a recycled bottom row does not keep its exit button when it is reused at
        // another position.
        holder.exitButton.setVisibility(View.GONE);
        // Position 0 is checked before the last-row case, so a one-item list gets the top style
        // and never shows the exit button.
        if(position == 0)
        {
            holder.transparent.setVisibility(View.VISIBLE);
            holder.channelName.setText(((ScoreBoard)this.items.get(position)).getPlayerNick());
            // Joins the lose score, a slash, the win score and a suffix character; scores 3 and 10
            // give "3/10" followed by the suffix.
            holder.countText.setText((new StringBuilder(String.valueOf(((ScoreBoard)this.items.get(position)).getScoreLose()))).append("/").append(((ScoreBoard)this.items.get(position)).getScoreWin()).append("\u4eba").toString());
            holder.frame.setBackgroundResource(R.drawable.app_item_top);
        }
        else if(position == this.count - 1)
        {
            // With count 5, only position 4 reaches this branch and gets the bottom background.
            holder.transparent.setVisibility(View.GONE);
            holder.channelName.setText(((ScoreBoard)this.items.get(position)).getPlayerNick());
            holder.countText.setText((new StringBuilder(String.valueOf(((ScoreBoard)this.items.get(position)).getScoreLose()))).append("/").append(((ScoreBoard)this.items.get(position)).getScoreWin()).append("\u4eba").toString());
            holder.frame.setBackgroundResource(R.drawable.app_item_bottom);
            
            if(ApplicationContext.showGroupChatExit.equals("true"))
            {
                holder.exitButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            holder.transparent.setVisibility(View.GONE);
            holder.channelName.setText(((ScoreBoard)this.items.get(position)).getPlayerNick());
            holder.countText.setText((new StringBuilder(String.valueOf(((ScoreBoard)this.items.get(position)).getScoreLose()))).append("/").append(((ScoreBoard)this.items.get(position)).getScoreWin()).append("\u4eba").toString());
            holder.frame.setBackgroundResource(R.drawable.app_item_middle);
        }
        
        if(flag)
        {
            holder.arrow.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.arrow.setVisibility(View.GONE);
        }
        return convertView;
    }
}
