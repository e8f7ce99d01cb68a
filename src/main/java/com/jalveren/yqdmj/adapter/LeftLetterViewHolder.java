/*
 * Holds every view of a left letter row: the plain text, the avatar, and the card layout with
 * name, room, entry minimum, wager and three status views.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class LeftLetterViewHolder
{
	TextView timeView = null;
	ImageView headView = null;
	TextView letterView = null;
	RelativeLayout letterLayout = null;
	TextView nameView = null;
	TextView roomView = null;
	TextView minGoldView = null;
	TextView wagerView = null;
	
	TextView doneView = null;
	TextView canceledView = null;
	LinearLayout doButtons = null;
}
