/*
 * Shows ApplicationContext.concernedList, with an empty-state view when the list has no entries.
 * onCreate binds the list to ConcernAdapter, hands click, item-click and scroll handling to
 * listener classes, and then marks the stored list read through LocalDataManager. Leaving by the
 * back key, or coming back through onRestart unless keepConcernUnread is set, writes "true" into
 * every entry's clubRegion. Head images come from the shared ImageLoader and are redrawn through
 * the handler, and onDestroy drops each entry's badge bitmap.
 */
package com.jalveren.yqdmj.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.ConcernAdapter;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.ClubInfo;
import com.jalveren.mahjong.util.LocalDataManager;

public class ConcernMe extends BaseActivity implements ImageListener {

	/** 返回 */
	private Button backButton = null;

	private ListView concernList = null;

	/** 关注列表Adapter */
	ConcernAdapter concernAdapter = null;

	/** person对象 */
	private ClubInfo person = null;

	private LinearLayout emptyView = null;

	/** 刷新消息ID */
	int refreshWhat = 69925;
	/** 消息处理 */
	private Handler handler = new ConcernMeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.concern_me_list);// 设置Content View
		// 给图片加载器加入监听器
		ImageLoader.getInstance(this).addListener(this);
		// 获取NavBar控件
		backButton = (Button) this.findViewById(R.id.btn_back);

		emptyView = (LinearLayout) this
				.findViewById(R.id.concern_me_no_person);
		// 初始化ListView
		concernList = (ListView) this.findViewById(R.id.concern_me_list);
		// Visibility is set in both cases, so the layout's default state does not matter.
		if (ApplicationContext.concernedList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		// 初始化Adapter
		concernAdapter = new ConcernAdapter(this, ApplicationContext.concernedList);

		concernList.setAdapter(concernAdapter);

		backButton.setOnClickListener(new ConcernMeClickListener(this));
		concernList.setOnItemClickListener(new ConcernMeItemClickListener(this));
		concernList.setOnScrollListener(new ConcernMeScrollListener(this));

		// Called with the current userId right before the LocalDataManager call, the same order
		// DemandMessage follows.
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		LocalDataManager.markConcernedRead();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When keepConcernUnread is set, coming back to this screen leaves the entries unchanged.
		if (!ApplicationContext.keepConcernUnread)
			markAllRead();
		}

	/**
	 * Static, so it works on the shared list without an instance; it writes "true" into each
	 * entry's clubRegion and does nothing on an empty list.
	 */
	static void markAllRead() {
		for (int i = 0; i < ApplicationContext.concernedList.size(); i++) {
			((ClubInfo) ApplicationContext.concernedList.get(i)).setClubRegion("true");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			markAllRead();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases each cached badge bitmap so the shared list does not keep images after this
		// screen closes.
		for (int i = 0; i < ApplicationContext.concernedList.size(); i++) {
			((ClubInfo) ApplicationContext.concernedList.get(i)).setClubBadge(
					(Bitmap) null);
		}
		ImageLoader.getInstance(this).removeListener(this);
	}

	@Override
	public final void onImageLoaded(String url, Bitmap bitmap) {

		// The listener is registered before the adapter is built, so this check covers callbacks
		// that arrive in between.
		if (concernAdapter != null) {
			concernAdapter.updateHeadBitmap(url, bitmap);
			// 发送刷新消息
			Message msg = new Message();
			msg.what = refreshWhat;
			handler.sendMessage(msg);
		}
	}

}
