/*
 * Binds a list of SeatInfo entries to score-ranking rows, reusing widgets through a
 * ScoreRankHolder in each row's tag. Position sets the rank display: the first three rows get rank
 * images and later rows a 1-based number. The signed-in user's row is found by comparing
 * getSeatIndex with ApplicationContext.userId. It gets a marker icon and, in two cases, a no-rank
 * image instead of its number. Avatars are fetched through the shared ImageLoader by
 * getSeatAvatarText and stored back by attachBitmap. The list size is recorded once at
 * construction for the no-rank check.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.SeatInfo;
import com.jalveren.mahjong.util.GameDataUtil;

import java.util.List;

/**
 * 积分排行列表类
 * 
 */
public final class ScoreRankAdapter extends BaseAdapter {
	// 界面物理填充器
	private LayoutInflater inflater = null;
	// 排行列表
	private List items = null;
	// 图片加载标志
	private boolean loadHighRes = false;
	// 圖片加載處理器
	private ImageLoader imageLoader = null;
	// 创建时的列表项数
	private int itemCount = 0;

	/**
	 * 积分排行列表构造方法
	 * 
	 * @param cxt
	 *            上下文Context
	 * @param scoreList
	 *            排行列表
	 */
	public ScoreRankAdapter(final Context cxt, final List scoreList) {
		super();
		this.inflater = LayoutInflater.from(cxt);
		this.items = scoreList;
		// This value is read once and does not follow later changes to the list, unlike getCount,
		// which reads the live size.
		this.itemCount = scoreList.size();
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
		// getView passes the inverse of this flag to ImageLoader.loadImage.
		this.loadHighRes = flag;
	}

	/**
	 * 获取列表成员数
	 * 
	 * @return 列表成员数
	 */
	@Override
	public final int getCount() {
		return items.size();
	}

	/**
	 * 获取列表项
	 * 
	 * @param location
	 *            列表中的位置
	 * @return 列表对象
	 */
	@Override
	public final Object getItem(final int location) {
		return items.get(location);
	}

	/**
	 * 获取列表选项ID
	 * 
	 * @param location
	 *            列表中的位置
	 * @return 列表选项ID
	 */
	@Override
	public final long getItemId(final int location) {
		return location;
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
		// Every entry whose avatar text matches gets the bitmap; a null avatar text never matches.
		for (int i = 0; i < items.size(); i++) {
			SeatInfo seat = (SeatInfo) items.get(i);
			if (seat.getSeatAvatarText() != null
					&& seat.getSeatAvatarText().equals(key)) {
				seat.setSeatAvatar(bitmap);
			}
		}
	}

	/**
	 * 获取列表绘制板
	 * 
	 * @param position
	 *            列表中的项位置
	 * @param convertView
	 *            绘制板位置
	 * @param parent
	 *            父视图
	 * @return 列表绘制板视图
	 */
	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		ScoreRankHolder holder = null;
		View view = convertView;
		// 创建更新子项
		if (view == null) {
			holder = new ScoreRankHolder(this);
			view = inflater.inflate(R.layout.score_rank_item, null);
			holder.headImage = (ImageView) view
					.findViewById(R.id.score_rank_item_head);
			holder.rankIcon = (ImageView) view
					.findViewById(R.id.score_rank_item_count);
			holder.nameText = (TextView) view
					.findViewById(R.id.score_rank_item_name);
			holder.genderIcon = (ImageView) view
					.findViewById(R.id.score_rank_item_gender);
			holder.scoreText = (TextView) view
					.findViewById(R.id.score_rank_item_count_txt);
			holder.myselfIcon = (ImageView) view
					.findViewById(R.id.score_rank_item_myself);
			holder.numberFrame = (RelativeLayout) view
					.findViewById(R.id.score_rank_item_frame);
			holder.numberText = (TextView) view
					.findViewById(R.id.score_rank_item_number);
			// The holder keeps whatever view setBoldText returns, replacing the reference found
			// above.
			holder.scoreText = GameDataUtil.setBoldText(holder.scoreText);
			holder.numberText = GameDataUtil.setBoldText(holder.numberText);
			view.setTag(holder);
		} else {
			holder = (ScoreRankHolder) view.getTag();
		}
		// The marker is hidden first, so a recycled row that showed the user does not keep it on
		// another player's row.
		holder.myselfIcon.setVisibility(View.GONE);
		if (((SeatInfo) items.get(position)).getSeatIndex() == ApplicationContext.userId) {
			holder.myselfIcon.setVisibility(View.VISIBLE);
		}
		// 绘制更新子项的属性
		if (position == 0) {
			// Rows 0 to 2 show a rank image and hide the number frame. Other rows show position +
			// 1; for example, position 7 shows "8".
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.rankIcon.setBackgroundResource(R.drawable.score_rank_first);
			holder.numberFrame.setVisibility(View.GONE);
		} else if (position == 1) {
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.rankIcon.setBackgroundResource(R.drawable.score_rank_second);
			holder.numberFrame.setVisibility(View.GONE);
		} else if (position == 2) {
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.rankIcon.setBackgroundResource(R.drawable.score_rank_third);
			holder.numberFrame.setVisibility(View.GONE);
		} else {
			holder.rankIcon.setVisibility(View.GONE);
			holder.numberFrame.setVisibility(View.VISIBLE);
			holder.numberText.setText((position + 1) + "");
		}
		// While no avatar is attached, each bind requests it again and shows the default head.
		if (((SeatInfo) items.get(position)).getSeatAvatar() == null) {
			if (loadHighRes) {
				imageLoader.loadImage(((SeatInfo) items.get(position))
						.getSeatAvatarText(), false);
			} else {
				imageLoader.loadImage(((SeatInfo) items.get(position))
						.getSeatAvatarText(), true);
			}
			holder.headImage.setImageBitmap(ApplicationContext.getDefaultHeadBitmap());
		} else {
			holder.headImage.setImageBitmap(((SeatInfo) items.get(position))
					.getSeatAvatar());
		}
		holder.nameText.setText(((SeatInfo) items.get(position)).getSeatName());
		holder.scoreText.setText(((SeatInfo) items.get(position)).getSeatScore() + "");
		// Wind values 0, 1 and 2 pick the male, female and no-gender backgrounds; other values
		// leave the previous background.
		if (((SeatInfo) items.get(position)).getSeatWind() == 0) {
			holder.genderIcon.setBackgroundResource(R.drawable.app_male);
		} else if (((SeatInfo) items.get(position)).getSeatWind() == 1) {
			holder.genderIcon.setBackgroundResource(R.drawable.app_female);
		} else if (((SeatInfo) items.get(position)).getSeatWind() == 2) {
			holder.genderIcon.setBackgroundResource(R.drawable.app_no_gender);
		}
		
		//位置51   无排行
		if (position == 50 && ((SeatInfo) items.get(position)).getSeatIndex() == ApplicationContext.userId) {
			// Runs only when the user's own entry sits at index 50, the 51st row. That row then
			// shows the no-rank image instead of the number 51. It comes after the position branch
			// so it overrides that branch.
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.rankIcon.setBackgroundResource(R.drawable.score_no_rank_txt);
			holder.numberFrame.setVisibility(View.GONE);
		}
		//无排行
		if (itemCount < 50 && ((SeatInfo) items.get(position)).getSeatIndex() == ApplicationContext.userId 
				&& ((SeatInfo) items.get(position)).getSeatScore() == 0) {
			// Also applies when the list held fewer than 50 entries at construction and the user's
			// entry has score 0. For example, in a 30-entry list where the user scored 0, that row
			// shows no-rank at any position, even 0 to 2.
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.rankIcon.setBackgroundResource(R.drawable.score_no_rank_txt);
			holder.numberFrame.setVisibility(View.GONE);
		}
		return view;
	}
}
