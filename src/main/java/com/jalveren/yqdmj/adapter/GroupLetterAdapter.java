/*
 * Feeds a list view with RoomInfo group messages, picking a left or right row layout for each
 * entry. The constructor sets each entry's time-label flag once. getView builds or recycles rows
 * through holders stored as view tags. Missing avatars are requested from ImageLoader and stored
 * back by setAvatarBitmap. The package fields messages and activity are read by the head click
 * listeners at tap time.
 */
package com.jalveren.yqdmj.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.RoomInfo;
import com.jalveren.mahjong.util.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class GroupLetterAdapter extends BaseAdapter
{
	Activity	 activity;
	List		 messages		  = null;

	/**
	 * Inverted into the second argument of every ImageLoader.loadImage call in getView.
	 */
	private boolean			   imageLoadPaused	 = false;
	private ImageLoader		   imageLoader		 = null;

	public GroupLetterAdapter(Activity activity, List messages)
	{
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.messages = messages;
		// Labels are computed once, on the list as passed; this class never recomputes them for
		// entries added later.
		updateTimeLabels(messages);

		imageLoader = ImageLoader.getInstance(activity);
	}

	public final void setImageLoadPaused(boolean paused)
	{
		imageLoadPaused = paused;
	}

	// A time label is shown when more than two minutes passed since the previous message
	private static void updateTimeLabels(List comments)
	{
		// Starting at 0, the epoch, means the first parseable entry dated later than two minutes
		// past the epoch gets a label.
		long lastTime = 0;
		for (int i = 0; i < comments.size(); i++)
		{
			RoomInfo comment = (RoomInfo) comments.get(i);
			Date parsed = parseTime(comment.getRoomTag());
			// Unparseable times get no label and leave lastTime unchanged, so the next entry is
			// measured against the last parseable one.
			if (parsed == null)
			{
				comment.setRoomLocked(false);
				continue;
			}
			long currentTime = parsed.getTime();
			// Example: entries at 10:00:00, 10:01:30 and 10:04:00 give gaps of 90 and 150 seconds
			// after the first, so the second gets no label and the third gets one.
			long duration = (currentTime - lastTime) / 1000;
			if (duration > 120)
			{
				comment.setRoomLocked(true);
				comment.setRoomAddress(DateFormatter.formatRelativeTime(comment.getRoomTag()));
			}
			else
			{
				comment.setRoomLocked(false);
			}
			lastTime = currentTime;
		}
	}

	/**
	 * Stores the bitmap on every entry whose getRoomDesc equals udid, the key getView asks
	 * ImageLoader for. Nothing here redraws rows, so the image appears when a row is next bound.
	 */
	public final void setAvatarBitmap(String udid, Bitmap bitmap)
	{
		for (int i = 0; i < messages.size(); i++)
		{
			RoomInfo comment = (RoomInfo) messages.get(i);

			if (comment.getRoomDesc() != null && comment.getRoomDesc().equals(udid))
			{
				comment.setRoomCover(bitmap);
			}
		}
	}

	private LayoutInflater	inflater;
	final int				TYPE_LEFT	= 0;
	final int				TYPE_RIGHT	= 1;

	static private Date parseTime(String dateStr)
	{
		Date date = null;
		try
		{
			date = dateFormat.parse(dateStr);
		}
		catch (ParseException e)
		{
		}
		return date;
	}

	static private final SimpleDateFormat	dateFormat	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public final int getItemViewType(int position)
	{
		RoomInfo comment = (RoomInfo) messages.get(position);
		// Rows whose getRoomSeats equals ApplicationContext.userId take the right layout. Returned
		// values must stay within 0 to getViewTypeCount() - 1.
		if (comment.getRoomSeats() == ApplicationContext.userId)
		{
			return TYPE_RIGHT;
		}
		else
		{
			return TYPE_LEFT;
		}
	}

	@Override
	public final int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public final int getCount()
	{
		return messages.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return messages.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent)
	{
		// The type picks both the layout and the holder class in the tag. Reporting two view types
		// lets the list view hand back only same-type views, so the casts below match.
		int type = getItemViewType(position);
		GroupLeftViewHolder holder = null;
		GroupRightViewHolder holder2 = null;
		if (v == null)
		{
			switch (type)
			{
			case TYPE_LEFT:
			{
				holder = new GroupLeftViewHolder(this);
				v = inflater.inflate(R.layout.group_left_item, null);

				holder.timeView = (TextView) v.findViewById(R.id.send_time);
				holder.headView = (ImageView) v.findViewById(R.id.group_obj_head);
				holder.letterView = (TextView) v.findViewById(R.id.group_obj_letter);
				holder.nameView = (TextView) v.findViewById(R.id.group_obj_name);

				// This listener keeps the first-bind position; the recycle branch below swaps it
				// for one with the position being shown.
				holder.headView.setOnClickListener(new GroupHeadClickListener(this, position));

				v.setTag(holder);
				break;
			}
			case TYPE_RIGHT:
			{
				v = inflater.inflate(R.layout.letter_right_item, parent, false);
				holder2 = new GroupRightViewHolder();

				holder2.timeView = (TextView) v.findViewById(R.id.send_time);
				holder2.headView = (ImageView) v.findViewById(R.id.head);
				holder2.letterView = (TextView) v.findViewById(R.id.letter);

				v.setTag(holder2);
				break;
			}
			}
		}
		else
		{
			switch (type)
			{
			case TYPE_LEFT:
			{
				holder = (GroupLeftViewHolder) v.getTag();
				holder.headView.setOnClickListener(new GroupHeadRebindClickListener(this, position));
				break;
			}
			case TYPE_RIGHT:
			{
				holder2 = (GroupRightViewHolder) v.getTag();
				break;
			}
			}
		}

		switch (type)
		{
		case TYPE_LEFT:
		{
			holder.nameView.setText(((RoomInfo) messages.get(position)).getRoomOwnerName());
			holder.letterView.setText(((RoomInfo) messages.get(position)).getRoomStatus());

			// Without a cover, the default head shows while ImageLoader is asked for the
			// getRoomDesc key; setAvatarBitmap later fills getRoomCover.
			if (((RoomInfo) messages.get(position)).getRoomCover() == null)
			{
				if (imageLoadPaused)
				{
					imageLoader.loadImage(((RoomInfo) messages.get(position)).getRoomDesc(), false);
				}
				else
				{
					imageLoader.loadImage(((RoomInfo) messages.get(position)).getRoomDesc(), true);
				}
				holder.headView.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
			}
			else
			{
				holder.headView.setImageBitmap(((RoomInfo) messages.get(position)).getRoomCover());
			}

			// The flag and text here are the ones updateTimeLabels set.
			if (((RoomInfo) messages.get(position)).getRoomLocked())
			{
				holder.timeView.setVisibility(View.VISIBLE);
				holder.timeView.setText(((RoomInfo) messages.get(position)).getRoomAddress());
			}
			else
			{
				holder.timeView.setVisibility(View.GONE);
			}

			break;
		}
		case TYPE_RIGHT:
		{
			// A missing user avatar is replaced on the shared ApplicationContext.userInfo, so
			// later right rows find it already set.
			if (ApplicationContext.userInfo.getHeadBitmap() == null)
			{
				ApplicationContext.userInfo.setHeadBitmap(ApplicationContext.getDefaultHeadBitmap());
			}
			holder2.headView.setImageBitmap(ApplicationContext.userInfo.getHeadBitmap());
			holder2.letterView.setText(((RoomInfo) messages.get(position)).getRoomStatus());

			if (((RoomInfo) messages.get(position)).getRoomLocked())
			{
				holder2.timeView.setVisibility(View.VISIBLE);
				holder2.timeView.setText(((RoomInfo) messages.get(position)).getRoomAddress());
			}
			else
			{
				holder2.timeView.setVisibility(View.GONE);
			}
			break;
		}
		}
		return v;
	}

}
