/*
 * Caches the four views of a left group row, so a recycled row is refilled without new
 * findViewById lookups.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class GroupLeftViewHolder
{
	final GroupLetterAdapter adapter;

	public GroupLeftViewHolder(GroupLetterAdapter groupLetterAdapter)
	{
		adapter = groupLetterAdapter;
		timeView = null;
		headView = null;
		letterView = null;
		nameView = null;
	}

	TextView timeView;
	ImageView headView;
	TextView letterView;
	TextView nameView;
}
