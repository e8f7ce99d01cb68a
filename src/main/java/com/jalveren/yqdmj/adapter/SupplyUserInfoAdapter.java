/*
 * Fills supply_userinfo_item rows from a list of RoomSettings, converting each getter into a
 * display string. The title decides head, the rule fills name and max players selects gender. The
 * theme is read as a birth date for age. Base score and time limit give a percentage. Bet amount
 * and room level become numbers shortened with 万 when large. The host fills area and the fan limit
 * fills level. Each row and its SupplyUserInfoViewHolder are built once and reused through the
 * view tag.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.RoomSettings;
import com.jalveren.mahjong.util.DateFormatter;
import com.jalveren.mahjong.util.NumberFormatter;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

// 多条条目用户详细信息
public final class SupplyUserInfoAdapter extends BaseAdapter 
{

	public SupplyUserInfoAdapter(Context context, List items) {
		super();
		this.items = items;
		inflater = LayoutInflater.from(context);
		
	}

	/**
	 * Every element is cast to RoomSettings in getView. The list must be non-null because getCount
	 * calls size on it.
	 */
	private List items = null;

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private LayoutInflater inflater = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		SupplyUserInfoViewHolder holder;

		// A new row looks up its nine text views once. Reused rows take the holder from the tag.
		if (convertView == null) {
			holder = new SupplyUserInfoViewHolder(this);
			v = inflater.inflate(R.layout.supply_userinfo_item, null);

			holder.head = (TextView)v.findViewById(R.id.ApplicationContext_head);
			holder.name = (TextView)v.findViewById(R.id.ApplicationContext_name);
			holder.gender = (TextView)v.findViewById(R.id.ApplicationContext_gender);
			holder.age = (TextView)v.findViewById(R.id.ApplicationContext_age);
			holder.area = (TextView)v.findViewById(R.id.ApplicationContext_area);

			holder.win = (TextView)v.findViewById(R.id.ApplicationContext_win);
			holder.level = (TextView)v.findViewById(R.id.ApplicationContext_level);
			holder.charm = (TextView)v.findViewById(R.id.ApplicationContext_charm);
			holder.gold = (TextView)v.findViewById(R.id.ApplicationContext_gold);
			
			v.setTag(holder);
		}
		else {
			holder = (SupplyUserInfoViewHolder) v.getTag();
		}


		// Only a title exactly equal to "default" gives the first text; any other title gives the
		// second. A null title throws here.
		if(((RoomSettings)items.get(position)).getRoomTitle().equals("default")){
			holder.head.setText("无");
		}
		else{
			holder.head.setText("有");
		}
		
		
		holder.name.setText(((RoomSettings)items.get(position)).getRoomRule());
		// Only the values 0, 1 and 2 set a gender text; any other value leaves the view unchanged.
		if(((RoomSettings)items.get(position)).getMaxPlayers()==0){
			holder.gender.setText("男");
		}
		else if(((RoomSettings)items.get(position)).getMaxPlayers()==1){
			holder.gender.setText("女");
		}else if(((RoomSettings)items.get(position)).getMaxPlayers()==2){
			holder.gender.setText("无");
		}
		
		String birthday = ((RoomSettings)items.get(position)).getRoomTheme();
		
		// An empty or null theme skips the age view entirely. Otherwise the year is the text
		// before the first "-", as in "1990" from "1990-05-01".
		if (!TextUtils.isEmpty(birthday)) {
			int pos = birthday.indexOf("-");

			String year = birthday.substring(0, pos);

			if (year.equals("0000")) {
				holder.age.setText("0岁");
			}
			else {
				long days = DateFormatter.daysSince(birthday);

				// A year of "0000", or a date that daysSince reports as zero or fewer days ago,
				// shows "0岁".
				if (days <= 0) {
					holder.age.setText("0岁");
				}
				else {
					int thisyear = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).get(
							Calendar.YEAR);

					// Age is the current year, on a GMT+08:00 calendar, minus the parsed year.
					// Month and day are ignored, so someone whose birthday is still to come this
					// year shows one year more.
					int age = thisyear - Integer.parseInt(year);

					holder.age.setText(new StringBuilder(String.valueOf(age)).append("岁").toString());
				}
			}
		}
		
		int winTime = ((RoomSettings)items.get(position)).getBaseScore();
		int loseTime =  ((RoomSettings)items.get(position)).getTimeLimit();
		// A zero in either count shows "0%", which also avoids dividing by a zero base score.
		if(winTime==0){
			holder.win.setText("0%");
		}else{
			if(loseTime ==0){
				holder.win.setText("0%");
			}
			else{
				// The ratio is truncated to one decimal place: time limit 3 and base score 8 give
				// 0.375, then 375, then 37.5, shown as "37.5%".
				float win = (float)( (int) ( ((float)loseTime/(float)winTime)*1000))/(float)10;
				holder.win.setText(new StringBuilder(String.valueOf(win)).append("%").toString());
			}
		}
		
		// Only values above 100000 are divided by 10000 using integer division. So 250000 shows
		// "25万", while exactly 100000 shows "100000".
		if(((RoomSettings)items.get(position)).getBetAmount()>100000){
			holder.charm.setText(((RoomSettings)items.get(position)).getBetAmount()/10000+"万");
		}else{
			holder.charm.setText(""+((RoomSettings)items.get(position)).getBetAmount());
		}
		
		int liter = ((RoomSettings)items.get(position)).getRoomLevel();
		
		// The same shortening applies: 180000 shows "18万" and 100000 shows "100000".
		if(liter>100000){
			holder.gold.setText(new StringBuilder(String.valueOf(liter / 10000)).append("万").toString());
		}else{
			holder.gold.setText(new StringBuilder(String.valueOf(liter)).toString());
		}
		
		holder.area.setText(((RoomSettings)items.get(position)).getRoomHost() );
		// The instance returned by getInstance is not kept; the level text comes from the static
		// formatLevel applied to getFanLimit.
		NumberFormatter.getInstance();
		holder.level.setText(NumberFormatter.formatLevel(((RoomSettings)items.get(position)).getFanLimit()));

		return v;
	}

}
