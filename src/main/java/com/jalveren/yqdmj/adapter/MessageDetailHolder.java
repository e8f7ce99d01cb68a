/*
 * Holds the widget references of one message row, so MessageDetailAdapter.getView can look them up
 * once per inflated row and reuse them through the row tag. It also keeps a reference to its
 * owning adapter.
 */
package com.jalveren.yqdmj.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 消息列表子项的视图缓存
 * 
 */
public final class MessageDetailHolder {
	// 子项图像
	ImageView headImage;
	// 子项名称
	TextView nameText;
	// 子项消息时间
	TextView timeText;
	// 子项消息内容
	TextView messageText;
	// 子项未读数
	TextView unreadText;
	// 群组未读图标
	ImageView groupUnreadIcon;
	// 外部适配器
	final MessageDetailAdapter adapter;

	/**
	 * 消息子项缓存构造方法
	 * 
	 * @param adp
	 *            外部适配器
	 */
	public MessageDetailHolder(final MessageDetailAdapter adp) {
		super();
		this.adapter = adp;
		headImage = null;
		nameText = null;
		timeText = null;
		messageText = null;
		unreadText = null;
		groupUnreadIcon = null;
	}

}
