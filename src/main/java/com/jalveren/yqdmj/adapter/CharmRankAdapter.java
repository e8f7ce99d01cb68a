/*
 * Backs a ranking list view with SeatView entries and draws each row from a recycled view holder.
 * getView picks a medal or numbered badge from the row position and shows the entry's stored
 * avatar; when there is none, it shows the default head and asks the shared ImageLoader for one.
 * It also writes counts above 100000 in units of ten thousand. setHeadBitmap and refreshSelfInfo
 * change entries in place without notifying the list, so their results appear the next time a row
 * is drawn.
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

public final class CharmRankAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
    /**
     * Kept as passed by the caller, so changes the caller makes show up here. Every element is
     * cast to SeatView when read.
     */
    private List items = null;
    /**
     * Passed to loadImage negated: false here sends true.
     */
    private boolean reverseLoad = false;
    private ImageLoader imageLoader = null;
    
	public CharmRankAdapter(Context context, List items) {
		
		inflater = LayoutInflater.from(context);
		this.items = items;
		imageLoader = ImageLoader.getInstance (context);
	}


	public final void setReverseLoad(boolean reverseLoad) {
		this.reverseLoad = reverseLoad;
	}

	
	/**
	 * Scans every entry, not only the first match. Each entry whose seat column equals the current
	 * user's account id gets the user's name, label, timer, status, score and col copied in.
	 */
	public final void refreshSelfInfo () {
		
		for(int i = 0; i < this.items.size(); i++){
			
			SeatView otherPlayer = (SeatView)items.get(i);
			if( ApplicationContext.userInfo.getAccountId()
					== otherPlayer.getSeatCol())
			{
				
				otherPlayer.setSeatName (ApplicationContext.userInfo.getName());
				otherPlayer.setSeatLabel (ApplicationContext.userInfo.getLabel());
				otherPlayer.setSeatTimer (ApplicationContext.userInfo.getTimer());
				otherPlayer.setSeatStatus (ApplicationContext.userInfo.getStatus());
				otherPlayer.setSeatScore (ApplicationContext.userInfo.getScore());
				// This replaces the same seat column the match above tested, so later calls match
				// on the user's col value.
				otherPlayer.setSeatCol (ApplicationContext.userInfo.getCol());
			}
		}
	}
	
	
	/**
	 * Stores the bitmap on every entry whose seat name equals the given id. Entries with a null
	 * name are skipped.
	 */
	public final void setHeadBitmap (String golderId, Bitmap headBitmap) {
		
		for(int j = 0; j < this.items.size(); j++){
			
			SeatView otherPlayer = (SeatView) this.items.get(j);
			if(otherPlayer.getSeatName() != null){
				String temp_id = otherPlayer.getSeatName();
				if(temp_id.equals(golderId)){
					otherPlayer.setSeatAvatar(headBitmap);
				}
			}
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
		
		RankItemViewHolder holder;
		// The holder is built once per inflated view and kept as its tag, so recycled views skip
		// the findViewById lookups.
		if(view == null){
			holder = new RankItemViewHolder (this);
			view = inflater.inflate(R.layout.rank_list_item, null);
			holder.headBkg = (ImageView) view.findViewById(R.id.nearby_player_item_headbkg);
			holder.name = (TextView) view.findViewById(R.id.nearby_player_item_name);
			holder.experience = (TextView) view.findViewById(R.id.experience_count);
			holder.charm = (TextView) view.findViewById(R.id.charm_count);
			holder.sex = (ImageView) view.findViewById(R.id.nearby_player_item_sex);
			holder.signature = (TextView) view.findViewById(R.id.nearby_player_item_signature);
			holder.up = (TextView) view.findViewById(R.id.up_count);
			holder.rankImage = (ImageView) view.findViewById(R.id.rank_count);
			holder.rankTopImage = (ImageView) view.findViewById(R.id.rank_top_count);
			holder.topText = (TextView) view.findViewById(R.id.rank_list_item_top);
			
			view.setTag(holder);
		}else{			
			holder = (RankItemViewHolder) view.getTag();
		}
		
		// The heading is cleared on other rows because a recycled view may have been drawn for row
		// 0.
		if(position==0){
			holder.topText.setText("昨日魅力");
		}else{
			holder.topText.setText("");
		}
			
		ImageView rankText = holder.rankImage;
		ImageView rankTopId = holder.rankTopImage;
		rankText.setVisibility(0);
		// 0 and 8 are View.VISIBLE and View.GONE. Rows 0 to 2 show the top image with a medal
		// drawable, rows 3 to 9 show the numbered rank image, and from row 10 both are hidden.
		// Every case sets both views, since a recycled view keeps the state of its previous row.
		switch (position){
			case 0:
				rankText.setVisibility(8);
				rankTopId.setVisibility(0);
				rankTopId.setBackgroundResource(R.drawable.app_find_rank_first);
				break;
			case 1:
				rankText.setVisibility(8);
				rankTopId.setVisibility(0);
				rankTopId.setBackgroundResource(R.drawable.app_find_rank_second);
				break;
			case 2:
				rankText.setVisibility(8);
				rankTopId.setVisibility(0);
				rankTopId.setBackgroundResource(R.drawable.app_find_rank_third);
				break;
			case 3:
				rankText.setVisibility(0);
				rankTopId.setVisibility(8);
				rankText.setBackgroundResource(R.drawable.app_rank_fourth);
				break;
			case 4:
				rankText.setVisibility(0);
				rankTopId.setVisibility(8);
				rankText.setBackgroundResource(R.drawable.app_rank_fifth);
				break;
			case 5:
				rankText.setVisibility(0);
				rankTopId.setVisibility(8);
				rankText.setBackgroundResource(R.drawable.app_rank_sixth);
				break;
			case 6:
				rankText.setVisibility(0);
				rankTopId.setVisibility(8);
				rankText.setBackgroundResource(R.drawable.app_rank_seventh);
				break;
			case 7:
				rankText.setVisibility(0);
				rankTopId.setVisibility(8);
				rankText.setBackgroundResource(R.drawable.app_rank_eighth);
				break;
			case 8:
				rankText.setVisibility(0);
				rankTopId.setVisibility(8);
				rankText.setBackgroundResource(R.drawable.app_rank_ninth);
				break;
			case 9:
				rankText.setVisibility(0);
				rankTopId.setVisibility(8);
				rankText.setBackgroundResource(R.drawable.app_rank_tenth);
				break;
			default:
				rankText.setVisibility(8);
				rankTopId.setVisibility(8);
				break;
		}
		
		
		// With no avatar yet, the default head is shown and a load is requested by seat name.
		// setHeadBitmap is what fills the avatar in for a later draw.
		if(((SeatView)items.get(position)).getSeatAvatar() == null){
			
			if(reverseLoad == true){ 
				
				imageLoader.loadImage(((SeatView)items.get(position)).getSeatName(), 
						false);
			}else{
				
				imageLoader.loadImage(((SeatView)items.get(position)).getSeatName(), 
						true);
			}
			
			holder.headBkg.setImageBitmap (
					ApplicationContext.getDefaultHeadBitmap ());
			
		}else{			
			
			holder.headBkg.setImageBitmap (((SeatView)items.get(position)).getSeatAvatar());
		}
		
		holder.name.setText (((SeatView)items.get(position)).getSeatLabel());
		NumberFormatter.getInstance();
		holder.experience.setText (NumberFormatter.formatLevel
				(((SeatView)items.get(position)).getSeatTimer()));
		// Integer division truncates: 250000 gives "25万", 129999 gives "12万", and exactly 100000
		// stays "100000".
		if(((SeatView)items.get(position)).getSeatStatus() > 100000){
			
			holder.charm.setText (
					((SeatView)items.get(position)).getSeatStatus()/10000 + "万");
		}else{
			
			holder.charm.setText ("" + ((SeatView)items.get(position)).getSeatStatus());
		}
		// Score 0, 1 and 2 pick the male, female and no-gender icons. Any other value sets no
		// icon.
		if(((SeatView)items.get(position)).getSeatScore() == 0){
			
			holder.sex.setBackgroundResource(R.drawable.app_male);
		}else if(((SeatView)items.get(position)).getSeatScore() == 1){
			
			holder.sex.setBackgroundResource(R.drawable.app_female);
		}else if(((SeatView)items.get(position)).getSeatScore() == 2){
			
			holder.sex.setBackgroundResource(R.drawable.app_no_gender);
		}
		
		holder.signature.setText (((SeatView)items.get(position)).getSeatHint());
		// Uses the same threshold and truncation as the charm count, e.g. 340000 shows "34万".
		if(((SeatView)items.get(position)).getSeatFlag() > 100000){
			
			holder.up.setText (((SeatView)items.get(position)).getSeatFlag()/10000 + "万");
		}else{
			
			holder.up.setText (((SeatView)items.get(position)).getSeatFlag()+ "");
		}
		
		return view;
	}
	
}
