/*
 * Binds ranked SeatView rows to the rank_list_item layout, with a header label above the first
 * row, a rank badge, avatar, name, level, two counters and a sex icon. Ranks 1 to 3 use the top
 * badge image, 4 to 10 use the numbered badge, and later ranks use none. Missing avatars are
 * requested from ImageLoader by getSeatName() and filled in later through setHeadBitmap.
 * updateCurrentUser copies the signed-in user's fields from ApplicationContext.userInfo into the
 * matching row. Callers must refresh the list after either method for the change to show.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.NumberFormatter;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.SeatView;

import java.util.List;

public final class ExperienceRankAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	/**
	 * Elements must be SeatView; every reader casts to it.
	 */
	private List items = null;
	/**
	 * Selects the second argument of loadImage: false when set, true otherwise.
	 */
	private boolean reverseLoad = false;
	
	private ImageLoader imageLoader = null;
	
	public ExperienceRankAdapter(Context context, List items) {
		inflater = LayoutInflater.from(context);

		this.items = items;
		
		imageLoader = ImageLoader.getInstance(context);
	}
	
	public final void setReverseLoad(boolean reverseLoad) {
		this.reverseLoad = reverseLoad;
	}
	
	/**
	 * Finds rows whose getSeatCol() equals the current user's id and overwrites six fields,
	 * getSeatCol included, with the values from ApplicationContext.userInfo. Every matching row is
	 * updated, not only the first.
	 */
	public final void updateCurrentUser() {
		for (int i = 0; i < items.size(); i++) {
			SeatView sv = (SeatView)items.get(i);
			
			if (ApplicationContext.userInfo.getId() == sv.getSeatCol()) {
				
				sv.setSeatRow(ApplicationContext.userInfo.getSeatRow());
				sv.setSeatNo(ApplicationContext.userInfo.getSeatNo());
				sv.setSeatTimer(ApplicationContext.userInfo.getSeatTimer());
				sv.setSeatStatus(ApplicationContext.userInfo.getSeatStatus());
				sv.setSeatScore(ApplicationContext.userInfo.getSeatScore());
				sv.setSeatCol(ApplicationContext.userInfo.getSeatCol());
			}
		}
	}
	
	/**
	 * Stores bmp on every row whose getSeatName() equals id, the key getView passes to loadImage;
	 * rows with a null name are skipped.
	 */
	public final void setHeadBitmap(String id, Bitmap bmp) {
		for (int i = 0; i < items.size(); i++) {
			SeatView sv = (SeatView)items.get(i);
			
			if (sv.getSeatName() != null && sv.getSeatName().equals(id))
				sv.setSeatAvatar(bmp);
		}
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		FollowRankViewHolder holder = null;

		// A new row inflates the layout and caches its child views in the holder, which is stored
		// as the view's tag for reuse.
		if (view == null) {
			holder = new FollowRankViewHolder(this);
			view = inflater.inflate(R.layout.rank_list_item, null);
			holder.headBkg = (ImageView)view.findViewById(R.id.nearby_player_item_headbkg);
			holder.name = (TextView)view.findViewById(R.id.nearby_player_item_name);
			holder.experienceCount = (TextView)view.findViewById(R.id.experience_count);
			holder.charmCount = (TextView)view.findViewById(R.id.charm_count);
			holder.sex = (ImageView)view.findViewById(R.id.nearby_player_item_sex);
			holder.signature = (TextView)view.findViewById(R.id.nearby_player_item_signature);
			holder.upCount = (TextView)view.findViewById(R.id.up_count);
			holder.rankCount =  (ImageView)view.findViewById(R.id.rank_count);
			holder.rankTopCount =  (ImageView)view.findViewById(R.id.rank_top_count);
			holder.rankListItemTop =  (TextView)view.findViewById(R.id.rank_list_item_top);
			
			view.setTag(holder);
		} else {
			holder = (FollowRankViewHolder)view.getTag();
		}
		
		// Only the first row carries the header text; the others clear it, since a recycled view
		// may have been row 0.
		if (position==0)
		{
			holder.rankListItemTop.setText("昨日经验");
		}
		else
		{
			holder.rankListItemTop.setText("");
		}
		
		ImageView rankCount = holder.rankCount;
		ImageView rankTopCount = holder.rankTopCount;
		// Visibility values 0 and 8 are View.VISIBLE and View.GONE. Each case then sets both
		// badges, so a recycled row never shows a stale one.
		rankCount.setVisibility(0);
		switch (position)
		{
			case 0:rankCount.setVisibility(8);rankTopCount.setVisibility(0);rankTopCount.setBackgroundResource(R.drawable.app_find_rank_first);break;
			case 1:rankCount.setVisibility(8);rankTopCount.setVisibility(0);rankTopCount.setBackgroundResource(R.drawable.app_find_rank_second);break;
			case 2:rankCount.setVisibility(8);rankTopCount.setVisibility(0);rankTopCount.setBackgroundResource(R.drawable.app_find_rank_third);break;
			case 3:rankCount.setVisibility(0);rankCount.setBackgroundResource(R.drawable.app_rank_fourth);rankTopCount.setVisibility(8);break;
			case 4:rankCount.setVisibility(0);rankCount.setBackgroundResource(R.drawable.app_rank_fifth);rankTopCount.setVisibility(8);break;
			case 5:rankCount.setVisibility(0);rankCount.setBackgroundResource(R.drawable.app_rank_sixth);rankTopCount.setVisibility(8);break;
			case 6:rankCount.setVisibility(0);rankCount.setBackgroundResource(R.drawable.app_rank_seventh);rankTopCount.setVisibility(8);break;
			case 7:rankCount.setVisibility(0);rankCount.setBackgroundResource(R.drawable.app_rank_eighth);rankTopCount.setVisibility(8);break;
			case 8:rankCount.setVisibility(0);rankCount.setBackgroundResource(R.drawable.app_rank_ninth);rankTopCount.setVisibility(8);break;
			case 9:rankCount.setVisibility(0);rankCount.setBackgroundResource(R.drawable.app_rank_tenth);rankTopCount.setVisibility(8);break;
			default:rankCount.setVisibility(8);rankTopCount.setVisibility(8);break;
		}
		
		
		SeatView sv = (SeatView)items.get(position);
		
		// Without an avatar the row shows the default head and asks ImageLoader for the image; the
		// flag passed is the inverse of reverseLoad.
		if (sv.getSeatAvatar()==null) {
			if (reverseLoad)
				imageLoader.loadImage(sv.getSeatName(), false);
			else
				imageLoader.loadImage(sv.getSeatName(), true);
			
			holder.headBkg.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
		} else {
			holder.headBkg.setImageBitmap(sv.getSeatAvatar());
		}
		
		holder.name.setText(sv.getSeatLabel());
		
		NumberFormatter.getInstance();
		holder.experienceCount.setText(NumberFormatter.formatLevel(sv.getSeatTimer()));
		
		// Values above 100000 are shown in units of ten thousand, truncated: 123456 gives 12
		// followed by the unit character, while exactly 100000 is shown as plain digits.
		if (sv.getSeatStatus() > 100000)
			holder.charmCount.setText(sv.getSeatStatus() / 10000+"万");
		else
			holder.charmCount.setText(""+sv.getSeatStatus());
		
		// Only 0, 1 and 2 choose an icon; any other value keeps whatever the recycled view had.
		if (sv.getSeatScore()==0)
			holder.sex.setBackgroundResource(R.drawable.app_male);
		else if (sv.getSeatScore()==1)
			holder.sex.setBackgroundResource(R.drawable.app_female);
		else if (sv.getSeatScore()==2)
			holder.sex.setBackgroundResource(R.drawable.app_no_gender);
		
		holder.signature.setText(sv.getSeatHint());
		
		holder.signature.setText(sv.getSeatHint());
		// Same truncated ten-thousand rule as the count above: 250000 gives 25 with the unit.
		if (sv.getSeatFlag()>100000)
			holder.upCount.setText(sv.getSeatFlag() / 10000+"万");
		else
	        holder.upCount.setText(sv.getSeatFlag()+"");
		
		return view;
	}
}
