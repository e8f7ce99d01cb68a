/*
 * Binds MessageInfo entries to left and right chat rows, picking the side from the getTableDesc
 * text. updateTimeLabels sets each entry's time-label flag and text before display. getView
 * inflates or recycles a row, caches its views in a holder tag, and attaches click and long-click
 * listeners that read the letters list and activity back from this adapter. A left row shows
 * either plain text or a table card, chosen per entry. Every right row shows the current user's
 * avatar.
 */
package com.jalveren.yqdmj.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.mahjong.util.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter for a letter list of MessageInfo entries. All left rows share one avatar bitmap and one
 * head key.
 */
public final class LetterAdapter extends BaseAdapter
{
	Activity	 activity		  = null;
	List		 letters		  = null;

	/**
	 * Inverted into the second argument of loadImage.
	 */
	private boolean			   imageLoadPaused	 = false;
	private ImageLoader		   imageLoader		 = null;
	/**
	 * Until setAvatar supplies a bitmap, every left-row bind asks ImageLoader for headKey again.
	 */
	private Bitmap			   avatar			 = null;
	private String			   headKey;

	public LetterAdapter(Activity activity, List letters, String key)
	{
		inflater = LayoutInflater.from(activity);
		this.letters = letters;
		// Computes time labels on the list as passed in.
		updateTimeLabels(letters);
		this.activity = activity;
		headKey = key;

		imageLoader = ImageLoader.getInstance(activity);
	}

	public final void setImageLoadPaused(boolean paused)
	{
		imageLoadPaused = paused;
	}

	/**
	 * Swaps the list without recomputing labels, so callers wanting fresh time labels run
	 * updateTimeLabels on the new list first. Listeners read this field at tap time and see the
	 * new list.
	 */
	public final void setLetters(List letters)
	{
		this.letters = letters;
	}

	// A time label is shown when more than two minutes passed since the previous letter
	public static void updateTimeLabels(List letters)
	{
		// Starting at the epoch gives the first parseable letter of any later date a label.
		long lastTime = 0;
		for (int i = 0; i < letters.size(); i++)
		{
			MessageInfo letter = (MessageInfo) letters.get(i);
			Date date = parseTime(letter.getTableTag());
			// An unparseable time clears the flag and keeps lastTime, so the next letter is
			// compared with the last parseable one.
			if (date == null)
			{
				letter.setTableOpen(false);
				continue;
			}
			long currentTime = date.getTime();
			// Letters at 12:00:00, 12:02:00 and 12:05:01 give gaps of 120 and 181 seconds. Exactly
			// 120 is not more than 120, so after the first only the third is labeled.
			long duration = (currentTime - lastTime) / 1000;
			if (duration > 120)
			{
				letter.setTableOpen(true);
				letter.setTableLabel(DateFormatter.formatRelativeTime(letter.getTableTag()));
			}
			else
			{
				letter.setTableOpen(false);
			}
			lastTime = currentTime;
		}
	}

	public final void setAvatar(Bitmap txt)
	{
		avatar = txt;
	}

	public final void setHeadKey(String key)
	{
		headKey = key;
	}

	final int					TYPE_LEFT	= 0;
	final int					TYPE_RIGHT	= 1;
	private LayoutInflater		inflater	= null;

	static private final SimpleDateFormat	dateFormat	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public final int getCount()
	{
		return letters.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return letters.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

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

	@Override
	public final int getItemViewType(int position)
	{
		String side = ((MessageInfo) letters.get(position)).getTableDesc();
		// Only the exact strings "left" and "right" pick a side; null, empty or any other value
		// falls back to the left layout.
		if (!TextUtils.isEmpty(side))
		{
			if (side.equals("left"))
			{
				return TYPE_LEFT;
			}
			if (side.equals("right"))
			{
				return TYPE_RIGHT;
			}
		}
		return TYPE_LEFT;
	}

	@Override
	public final int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent)
	{
		int type = getItemViewType(position);
		LeftLetterViewHolder holder = null;
		RightLetterViewHolder holder2 = null;
		if (v == null)
		{
			switch (type)
			{
			case TYPE_LEFT:
			{
				v = inflater.inflate(R.layout.letter_left_item, parent, false);
				holder = new LeftLetterViewHolder();

				holder.timeView = (TextView) v.findViewById(R.id.send_time);
				holder.headView = (ImageView) v.findViewById(R.id.head);
				holder.letterView = (TextView) v.findViewById(R.id.letter);
				holder.letterLayout = (RelativeLayout) v.findViewById(R.id.letter_relative);
				holder.nameView = (TextView) v.findViewById(R.id.letter_name);
				holder.roomView = (TextView) v.findViewById(R.id.letter_room);
				holder.minGoldView = (TextView) v.findViewById(R.id.min_gold);
				holder.wagerView = (TextView) v.findViewById(R.id.letter_wager);
				holder.doneView = (TextView) v.findViewById(R.id.letter_done);
				holder.canceledView = (TextView) v.findViewById(R.id.letter_canceled);
				holder.doButtons = (LinearLayout) v.findViewById(R.id.letter_do);

				// Both listeners keep the first-bind position; the recycle branch below replaces
				// them with rebind listeners for the position now shown.
				holder.letterView.setOnLongClickListener(new LetterLongClickListener(this, position));
				holder.headView.setOnClickListener(new LeftLetterHeadClickListener(this, position));

				v.setTag(holder);
				break;
			}
			case TYPE_RIGHT:
			{
				v = inflater.inflate(R.layout.letter_right_item, parent, false);
				holder2 = new RightLetterViewHolder();

				holder2.timeView = (TextView) v.findViewById(R.id.send_time);
				holder2.headView = (ImageView) v.findViewById(R.id.head);
				holder2.letterView = (TextView) v.findViewById(R.id.letter);

				holder2.letterView.setOnLongClickListener(new RightLetterLongClickListener(this, position));
				// The right avatar opens the user's own card, so no position is passed.
				holder2.headView.setOnClickListener(new RightLetterHeadClickListener(this));

				v.setTag(holder2);
				break;
			}
			}
		}
		else
		{
			switch (type)
			{
			case 0:
				holder = (LeftLetterViewHolder) v.getTag();
				holder.letterView.setOnLongClickListener(new LetterLongClickRebindListener(this, position));
				holder.headView.setOnClickListener(new LeftLetterHeadClickRebindListener(this, position));
				break;
			case 1:
				holder2 = (RightLetterViewHolder) v.getTag();
				holder2.letterView.setOnLongClickListener(new RightLetterLongClickRebindListener(this, position));
				holder2.headView.setOnClickListener(new RightLetterHeadClickRebindListener(this));
				break;
			}
		}

		switch (type)
		{
		case TYPE_LEFT:
		{
			// With no shared avatar yet, ImageLoader is asked for headKey and the default head
			// shows meanwhile.
			if (avatar == null)
			{
				if (imageLoadPaused)
				{
					imageLoader.loadImage(headKey, false);
				}
				else
				{
					imageLoader.loadImage(headKey, true);
				}
				holder.headView.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
			}
			else
			{
				holder.headView.setImageBitmap(avatar);
			}

			// A getTableSize of 5 shows the entry as plain text from getTableHost; any other value
			// shows the table card.
			if (((MessageInfo) letters.get(position)).getTableSize() == 5)
			{
				holder.letterLayout.setVisibility(View.GONE);
				holder.letterView.setVisibility(View.VISIBLE);
				holder.letterView.setText(((MessageInfo) letters.get(position)).getTableHost());
			}
			else
			{
				holder.letterView.setVisibility(View.GONE);
				holder.letterLayout.setVisibility(View.VISIBLE);
				holder.nameView.setText(((MessageInfo) letters.get(position)).getTableName());

				int done = ((MessageInfo) letters.get(position)).getTableCap();

				// getTableCap 0 shows the action buttons, 1 the done text and 2 the canceled text.
				// Any other value leaves these three views as the recycled row last had them.
				if (done == 0)
				{
					holder.doButtons.setVisibility(View.VISIBLE);
					holder.doneView.setVisibility(View.GONE);
					holder.canceledView.setVisibility(View.GONE);
				}
				else if (done == 1)
				{
					holder.doButtons.setVisibility(View.GONE);
					holder.doneView.setVisibility(View.VISIBLE);
					holder.canceledView.setVisibility(View.GONE);
				}
				else if (done == 2)
				{
					holder.doButtons.setVisibility(View.GONE);
					holder.doneView.setVisibility(View.GONE);
					holder.canceledView.setVisibility(View.VISIBLE);
				}

				int roomType = ((MessageInfo) letters.get(position)).getTableMin();
				// getTableMin is matched against the first three ApplicationContext.pointLevels
				// values in order; anything else gets the fourth label.
				if (roomType == ApplicationContext.pointLevels[0])
				{
					holder.roomView.setText("初级场");
				}
				else if (roomType == ApplicationContext.pointLevels[1])
				{
					holder.roomView.setText("中级场");
				}
				else if (roomType == ApplicationContext.pointLevels[2])
				{
					holder.roomView.setText("高级场");
				}
				else
				{
					holder.roomView.setText("贵宾场");
				}

				int min = ((MessageInfo) letters.get(position)).getTableLimit();
				// Above 10000 the amount is shown in units of 10000 with integer division, so
				// 25000 becomes 2 with the unit suffix; exactly 10000 stays plain here.
				if (min > 10000)
				{
					holder.minGoldView.setText(min / 10000 + "万准入");
				}
				else
				{
					holder.minGoldView.setText(min + "准入");
				}

				int wager = ((MessageInfo) letters.get(position)).getTableBet();
				// Unlike the entry minimum, 10000 itself already switches here and shows as 1 with
				// the suffix; 19999 also shows 1.
				if (wager >= 10000)
				{
					holder.wagerView.setText(wager / 10000 + "万底");
				}
				else
				{
					holder.wagerView.setText(wager + "底");
				}

			}

			// The flag and text here are the ones updateTimeLabels set.
			if (((MessageInfo) letters.get(position)).getTableOpen())
			{
				holder.timeView.setVisibility(View.VISIBLE);
				holder.timeView.setText(((MessageInfo) letters.get(position)).getTableLabel());
			}
			else
			{
				holder.timeView.setVisibility(View.GONE);
			}

			break;
		}
		case TYPE_RIGHT:
		{
			// A missing user avatar is filled in on the shared ApplicationContext.userInfo with
			// the default head, so later rows find it set.
			if (ApplicationContext.userInfo.getHeadBitmap() == null)
			{
				ApplicationContext.userInfo.setHeadBitmap(ApplicationContext.getDefaultHeadBitmap());
			}
			holder2.headView.setImageBitmap(ApplicationContext.userInfo.getHeadBitmap());
			holder2.letterView.setText(((MessageInfo) letters.get(position)).getTableHost());

			if (((MessageInfo) letters.get(position)).getTableOpen())
			{
				holder2.timeView.setVisibility(View.VISIBLE);
				holder2.timeView.setText(((MessageInfo) letters.get(position)).getTableLabel());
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
