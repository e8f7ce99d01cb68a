/*
 * Caches the time, avatar and text views of a right group row.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class GroupRightViewHolder
{
	TextView timeView = null;
	ImageView headView = null;
	TextView letterView = null;
}
