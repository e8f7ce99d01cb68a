/*
 * Binds a list of TableInfo items to message rows, reusing each row's widgets through a
 * MessageDetailHolder kept in the row's tag. The value of getTableIndex picks how a row is filled.
 * Code 2236419 shows the item's own name, text and avatar. The other handled codes show a title
 * from string resources and a fixed drawable icon. When an avatar is missing, getView asks the
 * shared ImageLoader to fetch it by key and shows a default head meanwhile. attachBitmap stores a
 * bitmap on matching items so a later getView draws it, and setLoadHighRes sets the flag that
 * getView passes to the loader.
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
import com.jalveren.yqdmj.model.TableInfo;
import com.jalveren.mahjong.util.BitmapLoader;
import com.jalveren.mahjong.util.DateFormatter;

import java.util.List;

/**
 * 在消息列表适配器中，使用Holder
 * 
 */
public final class MessageDetailAdapter extends BaseAdapter {
	// 界面物理填充器
	private LayoutInflater inflater = null;
	// 子项列表
	private List messages = null;
	// 设备上下文
	private Context context = null;
	// 图片Key
	private String currentImageKey = "";
	// 未读消息个数
	private int unreadCount = 0;
	// 图片加载标志
	private boolean loadHighRes = false;
	// 圖片加載處理器
	private ImageLoader imageLoader = null;

	/**
	 * 消息列表适配器
	 * 
	 * @param cxt
	 *            设备上下文
	 * @param lists
	 *            消息子项列表
	 */
	public MessageDetailAdapter(Context cxt, List lists) {
		super();
		this.context = cxt;
		// The list is kept by reference, not copied, so later changes to it show up in getCount
		// and getView.
		this.inflater = LayoutInflater.from(cxt);
		this.messages = lists;
		// 創建圖片加載器
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * 设置图片加载标志
	 * 
	 * @param flag
	 *            载入标志
	 */
	public final void setLoadHighRes(final boolean flag) {
		// getView passes the inverse of this flag to ImageLoader.loadImage: true here sends false,
		// and false sends true.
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
		// Scans the whole list instead of stopping at the first hit, so every 2236419 item with
		// the same key gets the bitmap. Items of other codes are never changed, and a null
		// subtitle never matches. Every element is cast to TableInfo, so any other element type
		// throws ClassCastException.
		for (int i = 0; i < messages.size(); i++) {
			TableInfo item = (TableInfo) messages.get(i);
			if (item.getTableIndex() == 2236419) {
				if (item.getTableSubtitle() != null
						&& item.getTableSubtitle().equals(key)) {
					item.setTableImage(bitmap);
				}
			}
		}
	}

	/**
	 * 返回子项个数
	 */
	@Override
	public final int getCount() {
		return messages.size();
	}

	/**
	 * 返回列表子项
	 */
	@Override
	public final Object getItem(int position) {
		return messages.get(position);
	}

	/**
	 * 获取子项ID
	 */
	@Override
	public final long getItemId(int position) {
		// The position doubles as the ID, so an item's ID changes if the list is reordered.
		return position;
	}

	/**
	 * 绘制子项
	 */
	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		MessageDetailHolder mHolder = null;
		View view = convertView;
		// 创建更新子项
		if (view == null) {
			// A row is inflated only when the list view offers no recycled row. Its widgets are
			// looked up once and stored in the holder set as the tag, so recycled rows skip
			// findViewById.
			mHolder = new MessageDetailHolder(this);
			// With a null root, the layout root's own layout parameters are not applied against
			// the parent.
			view = inflater.inflate(R.layout.message_detail_item, null);
			mHolder.headImage = (ImageView) view
					.findViewById(R.id.message_detail_item_head);
			mHolder.nameText = (TextView) view
					.findViewById(R.id.message_detail_item_name);
			mHolder.timeText = (TextView) view
					.findViewById(R.id.message_detail_item_time);
			mHolder.messageText = (TextView) view
					.findViewById(R.id.message_detail_item_message);
			mHolder.unreadText = (TextView) view
					.findViewById(R.id.message_detail_item_unread_count);
			mHolder.groupUnreadIcon = (ImageView) view
					.findViewById(R.id.message_detail_item_group_unread);
			view.setTag(mHolder);
		} else {
			// The tag is cast straight to MessageDetailHolder, so any recycled row must have been
			// created by the branch above.
			mHolder = (MessageDetailHolder) view.getTag();
		}
		// 隐藏未读群组MSG
		mHolder.groupUnreadIcon.setVisibility(View.GONE);

		// 绘制消息子项的属性
		TableInfo item = (TableInfo) messages.get(position);
		// The codes 2236416, 2236417, 2236418 and 2236420 each pair a resource title with a fixed
		// icon, and 2236421 uses the group icon and unread marker. A code matching none of the
		// branches leaves the recycled row's previous texts and image as they were.
		if (item.getTableIndex() == 2236419) {
			mHolder.nameText.setText(item.getTableStatusCode());
			mHolder.messageText.setText(item.getTableStatus());
			// getTableHostName supplies the time value that DateFormatter turns into relative
			// time; every branch reads the time this way.
			mHolder.timeText.setText(DateFormatter.formatRelativeTime(item
					.getTableHostName()));
			// The subtitle is the image key, the same value attachBitmap compares against.
			currentImageKey = item.getTableSubtitle();
			unreadCount = item.getTableStake();
			// Until a bitmap is attached, each bind of this row issues another loadImage request
			// and shows the default head.
			if (item.getTableImage() == null) {
				if (loadHighRes) {
					imageLoader.loadImage(currentImageKey, false);
				} else {
					imageLoader.loadImage(currentImageKey, true);
				}
				mHolder.headImage.setImageBitmap(ApplicationContext
						.getDefaultHeadBitmap());
			} else {
				mHolder.headImage.setImageBitmap(item.getTableImage());
			}
		} else if (item.getTableIndex() == 2236416) {
			mHolder.nameText.setText(context.getResources().getString(
					R.string.message_friend));
			mHolder.messageText.setText(item.getTableStatusCode()
					+ context.getResources().getString(
							R.string.message_friend_action));
			mHolder.timeText.setText(DateFormatter.formatRelativeTime(item
					.getTableHostName()));
			unreadCount = item.getTableStake();
			// The returned instance is discarded; the icon comes from the static loadBitmap call
			// with the drawable id.
			BitmapLoader.getInstance();
			Bitmap defaultIcon = BitmapLoader.loadBitmap(context,
					R.drawable.app_message_friend_icon, null);
			mHolder.headImage.setImageBitmap(defaultIcon);
		} else if (item.getTableIndex() == 2236417) {
			mHolder.nameText.setText(context.getResources().getString(
					R.string.message_gift));
			// The text is built as status code, then the gift action string, then getTableStatus,
			// then "!".
			mHolder.messageText.setText(item.getTableStatusCode()
					+ context.getResources().getString(
							R.string.message_gift_action)
					+ item.getTableStatus() + "!");
			mHolder.timeText.setText(DateFormatter.formatRelativeTime(item
					.getTableHostName()));
			unreadCount = item.getTableStake();
			BitmapLoader.getInstance();
			Bitmap defaultIcon = BitmapLoader.loadBitmap(context,
					R.drawable.app_message_gift_icon, null);
			mHolder.headImage.setImageBitmap(defaultIcon);
		} else if (item.getTableIndex() == 2236418) {
			mHolder.nameText.setText(context.getResources().getString(
					R.string.message_demand));
			mHolder.messageText.setText(item.getTableStatusCode()
					+ context.getResources().getString(
							R.string.message_demand_action));
			mHolder.timeText.setText(DateFormatter.formatRelativeTime(item
					.getTableHostName()));
			unreadCount = item.getTableStake();
			BitmapLoader.getInstance();
			Bitmap defaultIcon = BitmapLoader.loadBitmap(context,
					R.drawable.app_message_demand_icon, null);
			mHolder.headImage.setImageBitmap(defaultIcon);
		} else if (item.getTableIndex() == 2236420) {
			mHolder.nameText.setText(context.getResources().getString(
					R.string.message_table));
			mHolder.messageText.setText(item.getTableStatus());
			mHolder.timeText.setText(DateFormatter.formatRelativeTime(item
					.getTableHostName()));
			BitmapLoader.getInstance();
			Bitmap defaultIcon = BitmapLoader.loadBitmap(context,
					R.drawable.app_message_table_icon, null);
			mHolder.headImage.setImageBitmap(defaultIcon);
			unreadCount = item.getTableStake();
		} else if (item.getTableIndex() == 2236421) {
			BitmapLoader.getInstance();
			Bitmap defaultIcon = BitmapLoader.loadBitmap(context,
					R.drawable.app_message_group_icon, null);
			mHolder.headImage.setImageBitmap(defaultIcon);
			mHolder.nameText.setText(item.getTableStatusCode());
			mHolder.messageText.setText(item.getTableStatus());
			mHolder.timeText.setText(DateFormatter.formatRelativeTime(item
					.getTableHostName()));
			unreadCount = item.getTableStake();
			// Group rows signal unread messages with this icon instead of the numeric badge.
			if (unreadCount > 0) {
				mHolder.groupUnreadIcon.setVisibility(View.VISIBLE);
			}
		}

		// 显示消息数量
		if (unreadCount > 0 && item.getTableIndex() != 2236421) {
			mHolder.unreadText.setVisibility(View.VISIBLE);
			mHolder.unreadText.setText(unreadCount + "");
		} else {
			mHolder.unreadText.setVisibility(View.GONE);
		}

		return view;
	}

}
