/*
 * Backs a list of table invitations built from MessageInfo entries and lets the player accept one
 * from its row. getView fills each row from a recycled holder and requests missing owner avatars
 * from the shared ImageLoader. It shows either the accept button or the done label, depending on
 * the entry's cap. Tapping accept runs acceptTable, which checks the invitation's age against the
 * current time. A stale one opens the reply dialog; otherwise, after a gold check for the matching
 * room level, it sets the shared table id, starts InGamingProgress and sets the entry's cap to 1.
 */
package com.jalveren.yqdmj.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.DateFormatter;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.LocalDataManager;
import com.jalveren.yqdmj.widget.InGamingProgress;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.MessageInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class TableMessageAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	public List items = null;
	private boolean reverseLoad = false;
	private ImageLoader imageLoader;

	public TableMessageAdapter(Activity activity, List items) {
		inflater = LayoutInflater.from(activity);
		this.items = items;
		this.activity = activity;
		imageLoader = ImageLoader.getInstance(activity);
	}

	public final void setReverseLoad(boolean reverseLoad) {
		this.reverseLoad = reverseLoad;
	}

	/**
	 * Stores the bitmap on every non-null entry whose owner equals the given id, for the next
	 * draw.
	 */
	public final void setHeadBitmap(String golderId, Bitmap headBitmap) {
		for (int j = 0; j < this.items.size(); j++) {
			MessageInfo invite = (MessageInfo) this.items.get(j);
			if (invite != null) {
				String temp_id = invite.getTableOwner();
				if (temp_id.equals(golderId)) {
					invite.setTableImage(headBitmap);
				}
			}
		}
	}

	Activity activity;
	private long lastTapTime = 0;
	private long lastRefreshTime = 0;
	/**
	 * Shared by parseDate for both the current time and the invitation tag, so both strings must
	 * follow this exact pattern.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Set by acceptTable from the entry's rule before the age check, so it holds the rule of the
	 * last tapped invitation even when that invitation was too old to join.
	 */
	int tableId;

	public final int getTableId() {
		return this.tableId;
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
	public final View getView(final int position, View convertView, ViewGroup parent) {
		TableMessageViewHolder holder;
		if (convertView == null) {
			holder = new TableMessageViewHolder(this);
			convertView = inflater.inflate(R.layout.table_message_item, null);
			holder.head = (ImageView) convertView
					.findViewById(R.id.table_message_item_head);
			holder.name = (TextView) convertView
					.findViewById(R.id.table_message_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.table_message_item_time);
			holder.room = (TextView) convertView.findViewById(R.id.table_message_item_room);
			holder.mode = (TextView) convertView.findViewById(R.id.table_message_item_mode);
			holder.wager = (TextView) convertView.findViewById(R.id.table_message_item_wager);
			holder.accept = (ImageView) convertView.findViewById(R.id.table_message_item_accept);
			holder.done = (TextView) convertView.findViewById(R.id.table_message_item_done);
			// The listener reads the list at click time through the captured position.
			holder.accept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					acceptTable(items, position);
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (TableMessageViewHolder) convertView.getTag();

			// Rebinding on reuse is needed because the listener captures position. Keeping the old
			// listener would accept the entry of the row this view was first drawn for.
			holder.accept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					acceptTable(items, position);
				}
			});
		}

		if (((MessageInfo) this.items.get(position)).getTableImage() == null) {

			if (reverseLoad) {
				imageLoader.loadImage(
						((MessageInfo) this.items.get(position)).getTableOwner(),
						false);
			} else {
				imageLoader.loadImage(
						((MessageInfo) this.items.get(position)).getTableOwner(),
						true);
			}
			holder.head.setImageBitmap(ApplicationContext
					.getDefaultHeadBitmap());
		} else {
			holder.head
					.setImageBitmap(((MessageInfo) this.items.get(position))
							.getTableImage());
		}

		holder.name.setText(((MessageInfo) this.items.get(position)).getTableName());
		holder.time.setText(DateFormatter.formatRelativeTime(((MessageInfo) this.items.get(position)).getTableTag()));
		int limit = ((MessageInfo) this.items.get(position)).getTableLimit();
		// Strictly above 10000: 10000 shows "10000准入", 20000 shows "2万准入".
		if (limit > 10000) {
			holder.mode.setText(limit / 10000 + "万准入");
		} else {
			holder.mode.setText(limit + "准入");
		}
		int bet = ((MessageInfo) this.items.get(position)).getTableBet();
		// Unlike the limit, exactly 10000 already shows "1万底". 15000 truncates to "1万底".
		if (bet >= 10000) {
			holder.wager.setText(bet / 10000 + "万底");
		} else {
			holder.wager.setText(bet + "底");
		}
		int roomLevel = ((MessageInfo) this.items.get(position)).getTableMin();
		// Only the first three point levels get their own label. Any other value, including later
		// levels that acceptTable handles, gets the fourth label.
		if (roomLevel == ApplicationContext.pointLevels[0]) {
			holder.room.setText("初级场");
		} else if (roomLevel == ApplicationContext.pointLevels[1]) {
			holder.room.setText("中级场");
		} else if (roomLevel == ApplicationContext.pointLevels[2]) {
			holder.room.setText("高级场");
		} else {
			holder.room.setText("贵宾场");
		}
		// Cap 0 means not yet accepted, so the accept button shows. acceptTable sets cap 1, which
		// swaps in the done label on the next draw.
		if(((MessageInfo) this.items.get(position)).getTableCap()==0){
			holder.done.setVisibility(View.GONE);
			holder.accept.setVisibility(View.VISIBLE);
		}else{
			holder.done.setVisibility(View.VISIBLE);
			holder.accept.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Joins the invited table when the invitation is at most ten minutes old
	 * and the player has enough gold for its room.
	 */
	private void acceptTable(List list, int position) {
		MessageInfo tableInfo = (MessageInfo) list.get(position);
		// Entries already marked with a nonzero cap are ignored, so a second tap does not start
		// another game.
		if(tableInfo.getTableCap() == 0){
			Date now = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formatting the current time and parsing it back drops the milliseconds, so both
			// times have whole-second precision. The tag must parse, or the tap does nothing.
			long curDate = parseDate(format.format(now)).getTime();
			Date tagDate = parseDate(tableInfo.getTableTag());
			if (tagDate == null) {
				return;
			}
			long endDate = tagDate.getTime();
			tableInfo.getTableNo();
			tableId = tableInfo.getTableRule();
			// Age in seconds. A tag of 12:00:00 tapped at 12:10:01 gives 601, which opens the
			// reply dialog; at 12:10:00 it gives 600 and takes the join path.
			long time = (curDate - endDate) / 1000;
			if(time > 600){
				int rule = tableInfo.getTableRule();
				tableInfo.getTableTag();
				DialogHelper.showReplyLetterDialog(activity, rule, position);
			}else{
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				// Marked before the gold check, so the entry is recorded as acted on even when the
				// player lacks gold.
				LocalDataManager.markRecommendActed(tableInfo.getTableRule());
				// Each of the seven levels is a separate check pairing pointLevels[i] with
				// roomMinGold[i]. Gold equal to the minimum is enough. A level matching none of
				// them only gets the mark above.
				if (tableInfo.getTableMin() == ApplicationContext.pointLevels[0]) {
					if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[0]) {
						ApplicationContext.tableId = tableInfo.getTableRule();
						Intent intent = new Intent(activity, InGamingProgress.class);
						intent.putExtra("mode", 10);
						activity.startActivity(intent);
						tableInfo.setTableCap(1);
					}else {
						showNoGoldToast();
					}
				}
				if (tableInfo.getTableMin() == ApplicationContext.pointLevels[1]) {
					if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[1]) {
						ApplicationContext.tableId = tableInfo.getTableRule();
						Intent intent = new Intent(activity, InGamingProgress.class);
						intent.putExtra("mode", 10);
						activity.startActivity(intent);
						tableInfo.setTableCap(1);
					}else {
						showNoGoldToast();
					}
				}
				if (tableInfo.getTableMin() == ApplicationContext.pointLevels[2]) {
					if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[2]) {
						ApplicationContext.tableId = tableInfo.getTableRule();
						Intent intent = new Intent(activity, InGamingProgress.class);
						intent.putExtra("mode", 10);
						activity.startActivity(intent);
						tableInfo.setTableCap(1);
					}else {
						showNoGoldToast();
					}
				}
				if (tableInfo.getTableMin() == ApplicationContext.pointLevels[3]) {
					if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[3]) {
						ApplicationContext.tableId = tableInfo.getTableRule();
						Intent intent = new Intent(activity, InGamingProgress.class);
						intent.putExtra("mode", 10);
						activity.startActivity(intent);
						tableInfo.setTableCap(1);
					}else {
						showNoGoldToast();
					}
				}
				if (tableInfo.getTableMin() == ApplicationContext.pointLevels[4]) {
					if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[4]) {
						ApplicationContext.tableId = tableInfo.getTableRule();
						Intent intent = new Intent(activity, InGamingProgress.class);
						intent.putExtra("mode", 10);
						activity.startActivity(intent);
						tableInfo.setTableCap(1);
					}else {
						showNoGoldToast();
					}
				}
				if (tableInfo.getTableMin() == ApplicationContext.pointLevels[5]) {
					if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[5]) {
						ApplicationContext.tableId = tableInfo.getTableRule();
						Intent intent = new Intent(activity, InGamingProgress.class);
						intent.putExtra("mode", 10);
						activity.startActivity(intent);
						tableInfo.setTableCap(1);
					}else {
						showNoGoldToast();
					}
				}
				if (tableInfo.getTableMin() == ApplicationContext.pointLevels[6]) {
					if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[6]) {
						ApplicationContext.tableId = tableInfo.getTableRule();
						Intent intent = new Intent(activity, InGamingProgress.class);
						intent.putExtra("mode", 10);
						activity.startActivity(intent);
						tableInfo.setTableCap(1);
					}else {
						showNoGoldToast();
					}
				}

			}
		}
	}
	
	/**
	 * Returns null instead of throwing on a ParseException, which acceptTable treats as a reason
	 * to stop.
	 */
	private static Date parseDate(String date) {
		try {
			return DATE_FORMAT.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Shows the lack-gold dialog with the toast_no_gold text, not a toast.
	 */
	final void showNoGoldToast() {
		DialogHelper.showLackGoldDialog(activity, activity.getResources().getString(R.string.toast_no_gold));
	}
}
