/*
 * Binds ClubInfo entries to good_friends_item rows and reuses recycled rows through a
 * ConcernViewHolder kept in the view tag. getView shows an entry's clubBadge, or the default head
 * while asking ImageLoader for the image by clubOwner. updateHeadBitmap later stores the loaded
 * bitmap on the entries, but rows change only after the list is redrawn.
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
import com.jalveren.mahjong.util.DateFormatter;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.ClubInfo;

import java.util.List;

/**
 * 关注我的人列表（ClubInfo：id、name、faceId=clubOwner、gender=clubMemberCount、time=clubNotice、
 * 头像=clubBadge），行布局同好友列表。
 */
public final class ConcernAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List items = null;
	private boolean inverted = false;
	private ImageLoader imageLoader = null;

	public ConcernAdapter(Activity activity, List items) {
		this.inflater = LayoutInflater.from(activity);
		this.items = items;
		this.imageLoader = ImageLoader.getInstance(activity);
	}

	public final void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	// 把加载好的头像放到 faceId 相同的所有项上
	public final void updateHeadBitmap(String faceId, Bitmap bitmap) {
		for (int i = 0; i < this.items.size(); i++) {
			ClubInfo info = (ClubInfo) this.items.get(i);
			// Entries with a null owner never match, and every matching entry is updated, not just
			// the first.
			if (info.getClubOwner() != null && info.getClubOwner().equals(faceId)) {
				info.setClubBadge(bitmap);
			}
		}
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int i) {
		return this.items.get(i);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ConcernViewHolder holder;
		if (convertView == null) {
			holder = new ConcernViewHolder();
			convertView = this.inflater.inflate(R.layout.good_friends_item, null);
			holder.head = (ImageView) convertView.findViewById(R.id.good_friends_item_head);
			holder.name = (TextView) convertView.findViewById(R.id.good_friends_item_name);
			holder.sex = (ImageView) convertView.findViewById(R.id.good_friends_item_sex);
			holder.time = (TextView) convertView.findViewById(R.id.good_friends_item_signature);
			convertView.setTag(holder);
		} else {
			holder = (ConcernViewHolder) convertView.getTag();
		}
		ClubInfo info = (ClubInfo) this.items.get(position);
		if (info.getClubBadge() == null) {
			// The flag is always the opposite of inverted. A request goes out on every bind until
			// a badge has been stored.
			this.imageLoader.loadImage(info.getClubOwner(), !this.inverted);
			holder.head.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
		} else {
			holder.head.setImageBitmap(info.getClubBadge());
		}
		holder.name.setText(info.getClubName());
		// Member count 0 gives the male icon and 1 the female icon. Any other value, including a
		// negative one, gets the no-gender icon, so a recycled row never keeps an old icon.
		if (info.getClubMemberCount() == 0) {
			holder.sex.setBackgroundResource(R.drawable.app_male);
		} else if (info.getClubMemberCount() == 1) {
			holder.sex.setBackgroundResource(R.drawable.app_female);
		} else {
			holder.sex.setBackgroundResource(R.drawable.app_no_gender);
		}
		// clubNotice is formatted as the row's time text.
		holder.time.setText(DateFormatter.formatRelativeTime(info.getClubNotice()));
		return convertView;
	}

	/**
	 * Caches a row's views so findViewById runs only when the row is first inflated.
	 */
	static final class ConcernViewHolder {
		ImageView head;
		ImageView sex;
		TextView name;
		TextView time;
	}
}
