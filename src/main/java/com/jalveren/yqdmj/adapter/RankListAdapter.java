/*
 * Binds a list of SeatView entries to ranking rows, reusing widgets through a RankListHolder in
 * each row's tag. Row position decides the rank badge: the first three use top-rank images,
 * positions 3 to 9 use numbered images, and later rows show none. Only the first row shows a
 * heading text. Each entry's fields fill the name, level, charm, gender, signature and count
 * views, and large counts are shortened to 万 units. Avatars show a default head and ask
 * ImageLoader to fetch by getSeatName until attachBitmap stores a bitmap on matching entries.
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
import com.jalveren.yqdmj.model.SeatView;
import com.jalveren.mahjong.util.NumberFormatter;

import java.util.List;

/**
 * 排行榜列表类
 * 
 */
public final class RankListAdapter extends BaseAdapter {
	// 界面物理填充器
	private LayoutInflater inflater = null;
	// 玩家列表
	private List ranks = null;
	// 图片加载标志
	private boolean loadHighRes = false;
	// 圖片加載處理器
	private ImageLoader imageLoader = null;

	/**
	 * 排行榜列表构造方法
	 * 
	 * @param cxt
	 *            上下文Context
	 * @param rankList
	 *            排行列表
	 */
	public RankListAdapter(Context cxt, List rankList) {
		super();
		this.inflater = LayoutInflater.from(cxt);
		this.ranks = rankList;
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
		// getView passes the inverse of this flag as the loader's second argument.
		this.loadHighRes = flag;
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
		// Every entry with a matching name gets the bitmap, not only the first; a null name never
		// matches.
		for (int i = 0; i < ranks.size(); i++) {
			SeatView seat = (SeatView) ranks.get(i);
			if (seat.getSeatName() != null
					&& seat.getSeatName().equals(key)) {
				seat.setSeatAvatar(bitmap);
			}
		}
	}

	/**
	 * 返回子项个数
	 */
	@Override
	public final int getCount() {
		return ranks.size();
	}

	/**
	 * 返回列表子项
	 */
	@Override
	public final Object getItem(int position) {
		return ranks.get(position);
	}

	/**
	 * 获取子项ID
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * 绘制子项
	 */
	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		RankListHolder holder = null;
		View view = convertView;
		// 创建更新子项
		if (view == null) {
			holder = new RankListHolder(this);
			view = inflater.inflate(R.layout.rank_list_item, null);
			// The shared fields use the nearby-player view ids, so rank_list_item must define
			// those ids for these lookups to find views.
			holder.headImage = (ImageView) view
					.findViewById(R.id.nearby_player_item_headbkg);
			holder.nameText = (TextView) view
					.findViewById(R.id.nearby_player_item_name);
			holder.experienceText = (TextView) view.findViewById(R.id.experience_count);
			holder.charmText = (TextView) view.findViewById(R.id.charm_count);
			holder.genderIcon = (ImageView) view.findViewById(R.id.nearby_player_item_sex);
			holder.signatureText = (TextView) view.findViewById(R.id.nearby_player_item_signature);
			holder.upCountText = (TextView) view.findViewById(R.id.up_count);
			holder.rankIcon = (ImageView) view.findViewById(R.id.rank_count);
			holder.rankTopIcon = (ImageView) view.findViewById(R.id.rank_top_count);
			holder.topTitleText = (TextView) view.findViewById(R.id.rank_list_item_top);
			
			view.setTag(holder);
		} else {
			holder = (RankListHolder) view.getTag();
		}
		// The heading is cleared on other positions because a recycled first row would otherwise
		// carry it to a later position.
		if (position == 0) {
			holder.topTitleText.setText("礼物花费");
		} else {
			holder.topTitleText.setText("");
		}

		// 绘制更新子项的属性
		//排名
		ImageView countIcon = holder.rankIcon;
		ImageView countImg = holder.rankTopIcon;
		// Both badge views are set on every branch, since a recycled row may come from a different
		// position.
		countIcon.setVisibility(View.VISIBLE);
		// Positions 0 to 2 use the top badge view, and positions 3 to 9 use the plain badge view,
		// each with its own image. From position 10 on both are hidden; for example, position 12
		// shows no badge.
		switch (position) {
			case 0 :
				countIcon.setVisibility(View.GONE);
				countImg.setVisibility(View.VISIBLE);
				countImg.setBackgroundResource(R.drawable.app_find_rank_first);
				break;
			case 1:
				countIcon.setVisibility(View.GONE);
				countImg.setVisibility(View.VISIBLE);
				countImg.setBackgroundResource(R.drawable.app_find_rank_second);
				break;
			case 2:
				countIcon.setVisibility(View.GONE);
				countImg.setVisibility(View.VISIBLE);
				countImg.setBackgroundResource(R.drawable.app_find_rank_third);
				break;
			case 3:
				countIcon.setVisibility(View.VISIBLE);
				countImg.setVisibility(View.GONE);
				countIcon.setBackgroundResource(R.drawable.app_rank_fourth);
				break;
			case 4:
				countIcon.setVisibility(View.VISIBLE);
				countImg.setVisibility(View.GONE);
				countIcon.setBackgroundResource(R.drawable.app_rank_fifth);
				break;
			case 5:
				countIcon.setVisibility(View.VISIBLE);
				countImg.setVisibility(View.GONE);
				countIcon.setBackgroundResource(R.drawable.app_rank_sixth);
				break;
			case 6:
				countIcon.setVisibility(View.VISIBLE);
				countImg.setVisibility(View.GONE);
				countIcon.setBackgroundResource(R.drawable.app_rank_seventh);
				break;
			case 7:
				countIcon.setVisibility(View.VISIBLE);
				countImg.setVisibility(View.GONE);
				countIcon.setBackgroundResource(R.drawable.app_rank_eighth);
				break;
			case 8:
				countIcon.setVisibility(View.VISIBLE);
				countImg.setVisibility(View.GONE);
				countIcon.setBackgroundResource(R.drawable.app_rank_ninth);
				break;	
			case 9:
				countIcon.setVisibility(View.VISIBLE);
				countImg.setVisibility(View.GONE);
				countIcon.setBackgroundResource(R.drawable.app_rank_tenth);
				break;
			default:
				countIcon.setVisibility(View.GONE);
				countImg.setVisibility(View.GONE);
				break;
		}

		holder.nameText.setText(((SeatView) ranks.get(position)).getSeatLabel());
		NumberFormatter.getInstance();
		// getSeatTimer is the value passed to formatLevel for the level text.
		holder.experienceText.setText(NumberFormatter.formatLevel(((SeatView) ranks.get(position)).getSeatTimer()));
		// Values above 100000 are divided by 10000 and shown with 万; 100000 or less is shown in
		// full.
		if (((SeatView) ranks.get(position)).getSeatStatus() > 100000) {
			holder.charmText.setText(((SeatView) ranks.get(position)).getSeatStatus() / 10000 + "万");
		} else {
			holder.charmText.setText(((SeatView) ranks.get(position)).getSeatStatus() + "");
		}
		// 图片的绘制
		if (((SeatView) ranks.get(position)).getSeatAvatar() == null) {
			if (loadHighRes) {
				imageLoader.loadImage(((SeatView) ranks.get(position))
						.getSeatName(), false);
			} else {
				imageLoader.loadImage(((SeatView) ranks.get(position))
						.getSeatName(), true);
			}
			holder.headImage.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
		} else {
			holder.headImage.setImageBitmap(((SeatView) ranks.get(position))
					.getSeatAvatar());
		}
		
		// Gender values 0, 1 and 2 pick the male, female and no-gender backgrounds; other values
		// leave the previous background.
		if (((SeatView) ranks.get(position)).getSeatScore() == 0) {
			holder.genderIcon.setBackgroundResource(R.drawable.app_male);
		} else if (((SeatView) ranks.get(position)).getSeatScore() == 1) {
			holder.genderIcon.setBackgroundResource(R.drawable.app_female);
		} else if (((SeatView) ranks.get(position)).getSeatScore() == 2) {
			holder.genderIcon.setBackgroundResource(R.drawable.app_no_gender);
		}
		holder.signatureText.setText(((SeatView) ranks.get(position)).getSeatHint());
			holder.signatureText.setText(((SeatView) ranks.get(position)).getSeatHint());
		// Same shortening as the charm value: above 100000 it is divided by 10000 with 万,
		// otherwise shown in full.
		if (((SeatView) ranks.get(position)).getSeatFlag() > 100000) {
			holder.upCountText.setText(((SeatView) ranks.get(position)).getSeatFlag()/ 10000 + "万");
		} else {
			holder.upCountText.setText(((SeatView) ranks.get(position)).getSeatFlag() + "");
		}

		return view;
	}

}
