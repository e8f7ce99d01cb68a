/*
 * Binds a list of CardInfo players to nearby-player rows, reusing widgets through a
 * NearbyPlayerHolder stored in each row's tag. getView fills the distance, name, level, charm,
 * gender and signature views from the player's fields. It shows the player's attached avatar, or
 * else a default head while it asks the shared ImageLoader to fetch one by getCardTitle.
 * attachBitmap stores a fetched bitmap on players with that title. updateSelf copies the signed-in
 * user's data from ApplicationContext.userInfo onto the matching entry. Both changes take effect
 * the next time a row is bound.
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
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.mahjong.util.NumberFormatter;

import java.util.List;

/**
 * 附近玩家列表类
 * 
 */
public final class NearbyPlayerAdapter extends BaseAdapter {
	// 界面物理填充器
	private LayoutInflater inflater = null;
	// 玩家列表
	private List players = null;
	// 图片加载标志
	private boolean loadHighRes = false;
	// 圖片加載處理器
	private ImageLoader imageLoader = null;

	/**
	 * 附近玩家列表构造方法
	 * 
	 * @param cxt
	 *            上下文Context
	 * @param playerList
	 *            玩家列表
	 */
	public NearbyPlayerAdapter(Context cxt, List playerList) {
		super();
		this.inflater = LayoutInflater.from(cxt);
		this.players = playerList;
		// 創建圖片加載器
		imageLoader = ImageLoader.getInstance(cxt);
	}

	/**
	 * 设置图片加载标志
	 * 
	 * @param flag
	 *            载入标志
	 */
	public final void setLoadHighRes(final boolean flag) {
		this.loadHighRes = flag;
	}

	/**
	 * 更新自己的信息
	 */
	public final void updateSelf() {
		for (int i = 0; i < players.size(); i++) {
			CardInfo player = (CardInfo) players.get(i);
			// 判断是否为自己，同时更新资料
			if (ApplicationContext.userInfo.getUserId() == player.getCardX()) {
				player.setCardX(ApplicationContext.userInfo.getCardX());
				player.setCardId(ApplicationContext.userInfo.getCardId());
				player.setCardRank(ApplicationContext.userInfo.getCardRank());
				player.setCardCost(ApplicationContext.userInfo.getCardCost());
				player.setCardSlot(ApplicationContext.userInfo.getCardSlot());
				player.setCardValue(ApplicationContext.userInfo.getCardValue());
				player.setCardNote(ApplicationContext.userInfo.getCardNote());
			}
		}
	}

	/**
	 * 通过Key添加图片
	 * 
	 * @param key
	 *            Key关键字
	 * @param bitmap
	 *            图片
	 */
	public final void attachBitmap(final String key, final Bitmap bitmap) {
		// Every player whose title matches is updated, not only the first; a null title never
		// matches.
		for (int i = 0; i < players.size(); i++) {
			CardInfo info = (CardInfo) players.get(i);
			if (info.getCardTitle() != null
					&& info.getCardTitle().equals(key)) {
				info.setCardImage(bitmap);
			}
		}
	}

	/**
	 * 返回子项个数
	 */
	@Override
	public final int getCount() {
		return players.size();
	}

	/**
	 * 返回列表子项
	 */
	@Override
	public final Object getItem(int location) {
		return players.get(location);
	}

	/**
	 * 获取子项ID
	 */
	@Override
	public final long getItemId(int id) {
		// The position is returned as the ID.
		return id;
	}

	/**
	 * 绘制子项
	 */
	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		NearbyPlayerHolder holder = null;
		View view = convertView;
		// 创建更新子项
		if (view == null) {
			holder = new NearbyPlayerHolder(this);
			view = inflater.inflate(R.layout.nearby_player_item, null);
			holder.headImage = (ImageView) view
					.findViewById(R.id.nearby_player_item_headbkg);
			holder.distanceText = (TextView) view
					.findViewById(R.id.nearby_player_item_distance);
			holder.nameText = (TextView) view
					.findViewById(R.id.nearby_player_item_name);
			holder.experienceText = (TextView) view.findViewById(R.id.experience_count);
			holder.charmText = (TextView) view.findViewById(R.id.charm_count);
			holder.genderIcon = (ImageView) view.findViewById(R.id.nearby_player_item_sex);
			holder.signatureText = (TextView) view.findViewById(R.id.nearby_player_item_signature);
			view.setTag(holder);
		} else {
			holder = (NearbyPlayerHolder) view.getTag();
		}

		// 绘制更新子项的属性
		// 图片的绘制
		if (((CardInfo) players.get(position)).getCardImage() == null) {
			if (loadHighRes) {
				imageLoader.loadImage(((CardInfo) players.get(position))
						.getCardTitle(), false);
			} else {
				imageLoader.loadImage(((CardInfo) players.get(position))
						.getCardTitle(), true);
			}
			holder.headImage.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
		} else {
			holder.headImage.setImageBitmap(((CardInfo) players.get(position))
					.getCardImage());
		}

		// getCardTag is shown as the distance, with a "km" suffix added.
		holder.distanceText.setText(((CardInfo) players.get(position))
				.getCardTag() + "km");
		holder.nameText.setText(((CardInfo) players.get(position)).getCardName());
		NumberFormatter.getInstance();
		holder.experienceText.setText(NumberFormatter.formatLevel(((CardInfo) players.get(position)).getCardCost()));
		// Charm above 100000 is divided by 10000 and suffixed with 万, so 250000 shows as 25 with
		// the 万 unit. Exactly 100000 or less is shown in full.
		if (((CardInfo) players.get(position)).getCardSlot() > 100000) {
			holder.charmText.setText(((CardInfo) players.get(position)).getCardSlot() / 10000 + "万");
		} else {
			holder.charmText.setText(((CardInfo) players.get(position)).getCardSlot() + "");
		}
		// Gender values 0, 1 and 2 pick the male, female and no-gender backgrounds. Any other
		// value leaves a recycled row's previous background in place.
		if (((CardInfo) players.get(position)).getCardValue() == 0) {
			holder.genderIcon.setBackgroundResource(R.drawable.app_male);
		} else if (((CardInfo) players.get(position)).getCardValue() == 1) {
			holder.genderIcon.setBackgroundResource(R.drawable.app_female);
		} else if (((CardInfo) players.get(position)).getCardValue() == 2) {
			holder.genderIcon.setBackgroundResource(R.drawable.app_no_gender);
		}
		holder.signatureText.setText(((CardInfo) players.get(position)).getCardNote());

		return view;
	}

}
