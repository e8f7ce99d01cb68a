/*
 * Caches the time, avatar and text views of a right letter row.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class RightLetterViewHolder
{
	TextView timeView = null;
	ImageView headView = null;
	TextView letterView = null;
}
