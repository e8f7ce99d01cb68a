/*
 * Shows up to twenty referrers, held in ApplicationContext.shownReferrers and taken from
 * ApplicationContext.allReferrers, in a list. onCreate builds the ListView with a header holding
 * the no-referrer notice and, when there are entries, a footer holding the close and change
 * buttons. Click and scroll handling goes to listener classes that are given this activity.
 * refreshCurrentPage refills the shown list for pageIndex and tops short pages up with random
 * referrers. Head images arrive through the shared ImageLoader; each one goes to the adapter and a
 * refresh message is posted to the handler.
 */
package com.jalveren.yqdmj.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.ChooseReferrerAdapter;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.FriendInfo;

import java.util.Random;

/**
 * 选择推荐人界面
 * */
public class ChooseReferrer extends BaseActivity implements ImageListener {

	/** 返回 */
	private Button backButton = null;
	/** 关闭按钮 */
	ImageButton closeButton = null;
	/** 换一批button */
	ImageButton changeButton = null;

	/** 推荐人列表 */
	ListView referrerList = null;
	/**布局*/
	private LinearLayout noReferrerLayout = null;
	/** 推荐人列表Adapter */
	ChooseReferrerAdapter referrerAdapter = null;
	/** 刷新消息ID */
	int refreshWhat = 16;
	/** 消息处理 */
	private Handler handler = new ChooseReferrerHandler(this);
	/**
	 * Size of allReferrers captured in onCreate; refreshCurrentPage uses this count, not the live
	 * list size.
	 */
	int referrerCount = 0;
	/**
	 * Computed by integer division before widening to float, so 45 referrers give 45/20 = 2 and
	 * pageCount 2.0, with no fractional part.
	 */
	float pageCount = 0;
	/**
	 * Zero-based page number; refreshCurrentPage starts copying at index pageIndex * 20.
	 */
	int pageIndex = 0;
	private View headerView = null;
	private View footerView = null;
	boolean firstLoad = true;

	static void setFirstLoadDone(ChooseReferrer activity) {
		activity.firstLoad = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_referrer);// 设置Content View

		// Opening the referrer screen turns club invites on; its close button turns them off.
		ApplicationContext.clubInviteEnabled = true;
		// 给图片加载器加入监听器
		ImageLoader.getInstance(this).addListener(this);

		// Both are inflated with no parent so they can be attached to the list as header and
		// footer views.
		headerView = LayoutInflater.from(this).inflate(R.layout.choose_referrer_head, null);
		footerView = LayoutInflater.from(this).inflate(R.layout.choose_referrer_foot, null);

		this.closeButton = (ImageButton) footerView.findViewById(R.id.choose_referrer_close);
		this.changeButton = (ImageButton) footerView.findViewById(R.id.choose_referrer_change);
		this.noReferrerLayout = (LinearLayout)headerView.findViewById(R.id.choose_friends_no_referrer);
		// 获取NavBar控件
		backButton = (Button) this.findViewById(R.id.btn_back);

		// The notice sits in the header, so it scrolls with the list, and it is shown only when
		// there are no referrers at all.
		if(ApplicationContext.allReferrers.size()==0){
			noReferrerLayout.setVisibility(View.VISIBLE);
		}
		// 初始化ListView
		referrerList = (ListView) this.findViewById(R.id.choose_referrer_list);
		referrerList.setDividerHeight(0);
		
		ViewGroup.LayoutParams params = referrerList.getLayoutParams();
		referrerCount = ApplicationContext.allReferrers.size();
		pageCount = referrerCount/20;
		// 初始化Adapter
		referrerAdapter = new ChooseReferrerAdapter(this, ApplicationContext.shownReferrers);
		// The header is added before setAdapter, which older ListView versions require for header
		// and footer views.
		referrerList.addHeaderView(headerView);
		if(ApplicationContext.shownReferrers != null){
			// With entries, the list wraps its content and gets the footer with the close and
			// change buttons. With none, the list fills the screen and has no footer, so those
			// buttons never appear. If shownReferrers is null, neither branch runs.
			if(ApplicationContext.shownReferrers.size()>0){
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.width  = ViewGroup.LayoutParams.FILL_PARENT;
				referrerList.setLayoutParams(params);
				referrerList.addFooterView(footerView);
			}else{
				params.height = ViewGroup.LayoutParams.FILL_PARENT;
				params.width =  ViewGroup.LayoutParams.FILL_PARENT;
				referrerList.setLayoutParams(params);
			}
		}
		referrerList.setAdapter(referrerAdapter);
		// Each button gets its own listener instance, and every instance is bound to this
		// activity.
		backButton.setOnClickListener(new ChooseReferrerClickListener(this));
		closeButton.setOnClickListener(new ChooseReferrerClickListener(this));
		changeButton.setOnClickListener(new ChooseReferrerClickListener(this));
		// 初始化ListView事件监听器
		referrerList.setOnScrollListener(new ChooseReferrerScrollListener(this));
	}

	/** 按当前页填充显示的推荐人，不足20个时从全部推荐人中随机补齐（不重复） */
	static void refreshCurrentPage(ChooseReferrer activity) {
		// Cleared first, so afterwards the adapter's list holds only the rebuilt page.
		ApplicationContext.shownReferrers.clear();
		// Twenty or fewer referrers fit on one page, so all of them are copied in order and no
		// random top-up is needed; a count of 0 leaves the list empty.
		if (activity.referrerCount < 21) {
			for (int i = 0; i < activity.referrerCount; i++) {
				FriendInfo item = (FriendInfo) ApplicationContext.allReferrers.get(i);
				ApplicationContext.shownReferrers.add(item);
			}
			return;
		}
		// Copies from the start of the page until 20 are taken or the list ends; for example, 45
		// referrers with pageIndex 2 copy indices 40 to 44, five items.
		for (int i = activity.pageIndex * 20; i < activity.referrerCount && ApplicationContext.shownReferrers.size() != 20; i++) {
			FriendInfo item = (FriendInfo) ApplicationContext.allReferrers.get(i);
			ApplicationContext.shownReferrers.add(item);
		}
		// In that example the five items leave 15 slots, which are filled by random picks from the
		// whole referrer list.
		if (ApplicationContext.shownReferrers.size() < 20) {
			// The loop runs until 20 items are shown, and i restarts at 0 after every add. A
			// draw is added only when its id matches no shown item, so duplicates are skipped.
			for (int i = 0; ApplicationContext.shownReferrers.size() < 20; i++) {
				int randomIndex = new Random().nextInt(activity.referrerCount);
				FriendInfo item = (FriendInfo) ApplicationContext.allReferrers.get(randomIndex);
				int index = 0;
				int diffCount = 0;
				while (index < ApplicationContext.shownReferrers.size()) {
					if (((FriendInfo) ApplicationContext.shownReferrers.get(index)).getFriendId() != item.getFriendId()) {
						diffCount++;
					}
					index++;
				}
				// Every shown entry had a different id, so the picked referrer is not on the page
				// yet.
				if (diffCount == ApplicationContext.shownReferrers.size()) {
					ApplicationContext.shownReferrers.add(item);
					i = 0;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onImageLoaded(String url, Bitmap bitmap) {

		// The listener is registered before the adapter is built, so this check covers images that
		// arrive in between.
		if (referrerAdapter != null) {
			referrerAdapter.updateHeadBitmap(url, bitmap);
			// 发送刷新消息
			Message msg = new Message();
			msg.what = refreshWhat;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared loader from calling back into this destroyed activity.
		ImageLoader.getInstance(this).removeListener(this);

	}

}
