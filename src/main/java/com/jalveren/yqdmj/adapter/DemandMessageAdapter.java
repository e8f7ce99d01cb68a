/*
 * Binds a list of UserProfile records to rows of the demand_message_item layout. The constructor
 * runs markTimeVisibility once. That stores, for each row, whether a time label shows (setOnline)
 * and its text (setUserNote); getView only reads these values. Rows without an avatar ask
 * ImageLoader for one keyed by getProvince() and show the default head until setHeadBitmap stores
 * the bitmap. Click listeners read messages and context directly and pass their target through
 * static fields of ApplicationContext.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.DateFormatter;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.HandInfo;
import com.jalveren.yqdmj.model.UserProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class DemandMessageAdapter extends BaseAdapter {

	/**
	 * Shared by every adapter instance. A getMotto() string must match this pattern for parseDate
	 * to return a date.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private LayoutInflater inflater = null;
	/**
	 * Package-private, like context, so the click listeners can read row data and start
	 * activities. Every element must be a UserProfile, since all readers cast to it.
	 */
	List messages = null;
	private boolean reverseLoad = false;
	
	private ImageLoader imageLoader = null;
	
	Context context;

	public DemandMessageAdapter(Context ctx, List messages) {
		
        this.messages = messages;
        this.context = ctx;
        
        // Runs before any row is drawn, so the time flags already exist when getView reads them.
        markTimeVisibility(messages);

		inflater = LayoutInflater.from(ctx);
		
		imageLoader = ImageLoader.getInstance(ctx);
	}
	
	/**
	 * Stores bmp on every row whose getProvince() equals id, the same key getView passes to
	 * loadImage; rows with a null key are skipped. The list is not redrawn here, so the caller
	 * must call notifyDataSetChanged for the avatar to appear.
	 */
	public final void setHeadBitmap(String id, Bitmap bmp) {
		for (int i = 0; i < messages.size(); i++) {
			UserProfile mn = (UserProfile)messages.get(i);
			
			if (mn.getProvince() != null && mn.getProvince().equals(id))
				mn.setAvatarImage(bmp);
		}
	}
	
	@Override
	public final int getCount() {
		return messages.size();
	}

	@Override
	public final Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only swaps the list reference and does not apply markTimeVisibility, so the new list shows
	 * whatever time flags its entries already carry.
	 */
	public final void setMessages(List messages){
		this.messages = messages;
	}
	
	// seconds between two messages after which the time label is shown again
	private static final int MAX_TIME_INTERVAL = 120;

	/**
	 * Shows a message's time label only when more than 120 s passed since the previous message.
	 * The first item always qualifies because old starts at 0. A getMotto() that does not match
	 * the dateFormat pattern gets no label. Example: 10:00:00, 10:01:30, 10:04:00 gives shown,
	 * hidden (90 s), shown (150 s). A gap of exactly 120 s stays hidden.
	 */
	public static void markTimeVisibility(List list) {
		
		long old = 0;
		
		for (int i = 0; i < list.size(); i++) {
			
			UserProfile m = (UserProfile)list.get(i);
			
			Date date = parseDate(m.getMotto());
			// A row whose time cannot be parsed leaves old unchanged, so the next parsed row is
			// compared with the last parsed one.
			if (date == null) {
				m.setOnline(false);
				continue;
			}
			long cur = date.getTime();
			// Integer division truncates the milliseconds: a gap of 120999 ms gives 120 and stays
			// hidden, while 121000 ms gives 121 and is shown.
			long lat = (cur - old) / 1000;
			
			if (lat > MAX_TIME_INTERVAL) {
				m.setOnline(true);
				m.setUserNote(DateFormatter.formatRelativeTime(m.getMotto()));
			}
			else
				m.setOnline(false);
			
			old = cur;
		}
	}
	
	@Override
	public final View getView(final int position, View view, ViewGroup group) {
		
		DemandViewHolder holder = null;
		
		if (view == null) {
			holder = new DemandViewHolder(this);
			view = inflater.inflate(R.layout.demand_message_item, null);
			holder.frame = (RelativeLayout) view.findViewById(R.id.demand_message_item_frame);
			holder.frame.setOnClickListener(new MessageFrameClickListener(this, position));
			holder.time = (TextView) view.findViewById(R.id.demand_message_item_time);
			holder.name = (TextView) view.findViewById(R.id.demand_message_item_name);
			holder.head = (ImageView) view.findViewById(R.id.demand_message_item_head);
			holder.giftHead = (ImageView) view.findViewById(R.id.demand_message_item_gift_head);
			holder.giftName = (TextView) view.findViewById(R.id.demand_message_item_gift_name);
			holder.giftGold = (TextView) view.findViewById(R.id.demand_message_item_gift_gold);
			holder.objectCharm = (TextView) view.findViewById(R.id.demand_message_item_object_charm);
			holder.sendAdd = (ImageButton) view.findViewById(R.id.send_add);
			holder.sendAdd.setOnClickListener(new SendAddClickListener(this, position));
			holder.sendAdded = (TextView) view.findViewById(R.id.send_added);
			holder.isConcerned = (ImageView) view.findViewById(R.id.is_concerned);
			view.setTag(holder);
		} else {
			holder = (DemandViewHolder)view.getTag();
			holder.frame.setOnClickListener(new ReusedMessageFrameClickListener(this, position));
			holder.sendAdd.setOnClickListener(new ReusedSendAddClickListener(this, position));
		}
		
		if (((UserProfile)messages.get(position)).isOnline()) {
			holder.time.setVisibility(View.VISIBLE);
			
			holder.time.setText(((UserProfile)messages.get(position)).getUserNote());
		}
		else
			holder.time.setVisibility(View.GONE);
		
		// Only 0 and 1 are handled; any other value leaves the icon as the recycled view last had
		// it.
		if (((UserProfile)messages.get(position)).getLoseTotal() == 0)//不关注
		{
			holder.isConcerned.setVisibility(View.GONE);
		}else if (((UserProfile)messages.get(position)).getLoseTotal()==1) //关注
		{
			holder.isConcerned.setVisibility(View.VISIBLE);
		}
		
		holder.name.setText(((UserProfile)messages.get(position)).getCity());

		if (((UserProfile)messages.get(position)).getAvatarImage() == null) {
			
			if (reverseLoad)
				imageLoader.loadImage(((UserProfile)messages.get(position)).getProvince(), false);
			else
				imageLoader.loadImage(((UserProfile)messages.get(position)).getProvince(), true);
			
			holder.head.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
		} else {
			holder.head.setImageBitmap(((UserProfile)messages.get(position)).getAvatarImage());
		}

		//设置类别
		
		int coinId=((UserProfile)messages.get(position)).getCoins();
		 
		ImageView  giftHead = holder.giftHead;
		TextView objectCharm = holder.objectCharm;
		// Codes 10000001 to 10000003 select gift1 to gift3 and the score of giftList entries 0 to
		// 2, so giftList must hold at least three entries. Any other code leaves both views as
		// they were.
		if (coinId == 10000001) {
			giftHead.setBackgroundResource(R.drawable.gift1);
			objectCharm.setText("+"+((HandInfo)ApplicationContext.giftList.get(0)).getHandScore());
		} else if (coinId == 10000002) {
			giftHead.setBackgroundResource(R.drawable.gift2);
			objectCharm.setText("+"+((HandInfo)ApplicationContext.giftList.get(1)).getHandScore());
		} else if (coinId == 10000003) {
			giftHead.setBackgroundResource(R.drawable.gift3);
			objectCharm.setText("+"+((HandInfo)ApplicationContext.giftList.get(2)).getHandScore());
		}		
			holder.giftName.setText(((UserProfile)messages.get(position)).getUserTitle());//礼物名称
			holder.giftGold.setText(((UserProfile)messages.get(position)).getDiamonds()+""); //礼物金额	
			// A value of 1 shows the send button and 2 shows the already-sent label; the send
			// listeners act only on 1.
			if (((UserProfile)messages.get(position)).getWinTotal()==1)
			{
				holder.sendAdd.setVisibility(View.VISIBLE);
				holder.sendAdded.setVisibility(View.GONE);
			}else if (((UserProfile)messages.get(position)).getWinTotal()==2){
				holder.sendAdd.setVisibility(View.GONE);
				holder.sendAdded.setVisibility(View.VISIBLE);
			}
		return view;
	}

	/**
	 * Maps a ParseException to null, which markTimeVisibility treats as a row without a time
	 * label.
	 */
	private static Date parseDate(String pDate) {
		try {
			return dateFormat.parse(pDate);
		} catch (ParseException e) {
			return null;
		}
	}
}
