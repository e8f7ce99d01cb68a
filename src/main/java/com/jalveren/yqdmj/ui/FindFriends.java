/*
 * Shows a five-page pager of player lists: a pull-to-refresh list of nearby players and four rank
 * lists, each page backed by a static list in ApplicationContext through its own adapter. onCreate
 * wires the tab images and the scroll, item and click listeners to the pages using the tab
 * constants. It also sorts the nearby list and, when no nearby players are cached, queues a start
 * request on ApplicationContext.sendQueue. A Timer runs FindFriendsStatusTask every three seconds.
 * Images from ImageLoader are attached to the current tab's adapter and announced by a broadcast
 * that FindFriendsReceiver listens for. onDestroy undoes the timer, avatars, listeners and
 * receiver set up in onCreate.
 */
package com.jalveren.yqdmj.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.ExperienceRankAdapter;
import com.jalveren.yqdmj.adapter.FollowRankAdapter;
import com.jalveren.yqdmj.adapter.NearbyPlayerAdapter;
import com.jalveren.yqdmj.adapter.RankListAdapter;
import com.jalveren.yqdmj.adapter.CharmRankAdapter;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.SeatView;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.DismissLoadingTask;
import com.jalveren.mahjong.util.PullToRefreshListView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class FindFriends extends BaseActivity implements ImageListener{
	/**
	 * Tab ids; each equals the index of its page in the list handed to FriendsPagerAdapter in
	 * onCreate, so FIND_PERSON is page 0 and BIG_GOLD is page 4.
	 */
	static final int FIND_PERSON = 0;
	static final int ATTENTION = 1;
	static final int CHARM = 2;
	static final int EXPERIENCE = 3;
	static final int BIG_GOLD = 4;
	
	private Button backButton = null;
	ViewPager viewPager = null;
	ImageView nearbyChoose = null;
	ImageView attentionChoose = null;
	ImageView charmChoose = null;
	ImageView experienceChoose = null;
	ImageView bigGoldChoose = null;
	EditText findPersonInput = null;
	ImageButton searchConfirm = null;
	/**
	 * Selected tab, one of the constants above; onResume and onImageLoaded read it to pick the
	 * single adapter they update.
	 */
	int currentTab = 0;
	int lastTab = 0;
	
	PullToRefreshListView nearbyPlayerList = null;
	private ListView rankList1 = null;
	private ListView rankList2 = null;
	private ListView rankList3 = null;
	private ListView rankList4 = null;
	NearbyPlayerAdapter nearbyAdapter = null;
	FollowRankAdapter rankAdapter1 = null;
	CharmRankAdapter rankAdapter2 = null;
	ExperienceRankAdapter rankAdapter3 = null;
	RankListAdapter rankAdapter4 = null;
	private FindFriendsReceiver friendReceiver = null;
	
	AlertDialog loadingDialog = null;
	/**
	 * Plain handler for the loading-dialog timeout: showLoading schedules the timeout on it and
	 * dismissLoading removes it.
	 */
	Handler handler = new Handler();
	DismissLoadingTask loadingTask = null;
	private SearchTextWatcher textWatcher = null;
	
	RelativeLayout networkBreaklinePrompt = null;
	ImageButton networkReconnected = null;
	ImageButton networkLookBreakline = null;
	ProgressBar breaklineBar = null;
	
	/**
	 * Runs FindFriendsStatusTask on the timer's own background thread; onDestroy cancels it and
	 * sets it to null.
	 */
	private Timer refreshTimer = new Timer();
	Handler messageHandler = new FindFriendsHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_friends);
		
		backButton = (Button) findViewById(R.id.btn_back);
		nearbyChoose = (ImageView) findViewById(R.id.nearby_choose);
		attentionChoose = (ImageView) findViewById(R.id.attention_choose);
		charmChoose = (ImageView) findViewById(R.id.charm_choose);
		experienceChoose = (ImageView) findViewById(R.id.experience_choose);
		bigGoldChoose = (ImageView) findViewById(R.id.big_gold_choose);
		viewPager = (ViewPager) findViewById(R.id.page_find_friends);
		findPersonInput = (EditText) findViewById(R.id.find_person_input);
		searchConfirm = (ImageButton) findViewById(R.id.search_confirm);
		
		LayoutInflater li = LayoutInflater.from(this);
		// Each page is inflated without a parent, and the pages are added below in the same order
		// as the tab constants.
		View nearbyView = li.inflate(R.layout.nearby_player_list, null);
		View rankView1 = li.inflate(R.layout.rank_list, null);
		View rankView2 = li.inflate(R.layout.rank_list, null);
		View rankView3 = li.inflate(R.layout.rank_list, null);
		View rankView4 = li.inflate(R.layout.rank_list, null);
		
		ArrayList<View> views = new ArrayList<View>();
		views.add(nearbyView);
		views.add(rankView1);
		views.add(rankView2);
		views.add(rankView3);
		views.add(rankView4);
		
		nearbyPlayerList = (PullToRefreshListView) nearbyView.findViewById(R.id.nearby_player_list);
		rankList1 = (ListView) rankView1.findViewById(R.id.rank_list);
		rankList2 = (ListView) rankView2.findViewById(R.id.rank_list);
		rankList3 = (ListView) rankView3.findViewById(R.id.rank_list);
		rankList4 = (ListView) rankView4.findViewById(R.id.rank_list);
		
		nearbyPlayerList.setDividerHeight(0);
		rankList1.setDividerHeight(0);
		rankList2.setDividerHeight(0);
		rankList3.setDividerHeight(0);
		rankList4.setDividerHeight(0);
		
		nearbyChoose.setOnClickListener(new TabClickListener(this, FIND_PERSON));
		attentionChoose.setOnClickListener(new TabClickListener(this, ATTENTION));
		charmChoose.setOnClickListener(new TabClickListener(this, CHARM));
		experienceChoose.setOnClickListener(new TabClickListener(this, EXPERIENCE));
		bigGoldChoose.setOnClickListener(new TabClickListener(this, BIG_GOLD));
		
		nearbyPlayerList.setOnScrollListener(new TabScrollListener(this, FIND_PERSON));
		rankList1.setOnScrollListener(new TabScrollListener(this, ATTENTION));
		rankList2.setOnScrollListener(new TabScrollListener(this, CHARM));
		rankList3.setOnScrollListener(new TabScrollListener(this, EXPERIENCE));
		rankList4.setOnScrollListener(new TabScrollListener(this, BIG_GOLD));
		
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
		final FriendsPagerAdapter adapter = new FriendsPagerAdapter(this, views);
		viewPager.setAdapter(adapter);
		
		// Sorting happens before the adapter is created, so the first draw already shows the final
		// order.
		sortPlayers();
		
		// Each adapter is given a static list from ApplicationContext, so changes made to that
		// list elsewhere appear here after a notifyDataSetChanged call.
		nearbyAdapter = new NearbyPlayerAdapter(getApplicationContext(), 
				ApplicationContext.nearbyPlayers);
		nearbyPlayerList.setAdapter(nearbyAdapter);
		rankAdapter1 = new FollowRankAdapter(getApplicationContext(),
				ApplicationContext.rankList1);
		rankList1.setAdapter(rankAdapter1);
		rankAdapter2 = new CharmRankAdapter(getApplicationContext(),
				ApplicationContext.rankList2);
		rankList2.setAdapter(rankAdapter2);
		rankAdapter3 = new ExperienceRankAdapter(getApplicationContext(),
				ApplicationContext.rankList3);
		rankList3.setAdapter(rankAdapter3);
		rankAdapter4 = new RankListAdapter(getApplicationContext(),
				ApplicationContext.rankList4);
		rankList4.setAdapter(rankAdapter4);
		
		nearbyPlayerList.setOnItemClickListener(new ListItemClickListener(this, FIND_PERSON));
		nearbyPlayerList.setOnRefreshListener(new DataRefreshListener(this));
		rankList1.setOnItemClickListener(new ListItemClickListener(this, ATTENTION));
		rankList2.setOnItemClickListener(new ListItemClickListener(this, CHARM));
		rankList3.setOnItemClickListener(new ListItemClickListener(this, EXPERIENCE));
		rankList4.setOnItemClickListener(new ListItemClickListener(this, BIG_GOLD));
		
		backButton.setOnClickListener(new FindFriendsClickListener(this));
		searchConfirm.setOnClickListener(new FindFriendsClickListener(this));
		
		textWatcher = new SearchTextWatcher(this);
		findPersonInput.addTextChangedListener(textWatcher);
		
		networkBreaklinePrompt = (RelativeLayout) findViewById(R.id.network_breakline_prompt);
		networkReconnected = (ImageButton) findViewById(R.id.network_reconnected);
		networkLookBreakline = (ImageButton) findViewById(R.id.network_look_breakline);
		breaklineBar = (ProgressBar) findViewById(R.id.breakline_bar);
		
		networkReconnected.setOnClickListener(new FindFriendsClickListener(this));
		networkLookBreakline.setOnClickListener(new FindFriendsClickListener(this));
		
		// Registers this activity for onImageLoaded; this is paired with removeListener in
		// onDestroy.
		ImageLoader.getInstance(this).addListener(this);
		
		//没有缓存的附近玩家时，发送请求并显示刷新状态
		if(0 == ApplicationContext.nearbyPlayers.size())
		{
			ByteBuffer bb = PacketCodec.buildStartRequest(ApplicationContext.userId,
					ApplicationContext.sessionKey);
			ApplicationContext.sendQueue.add(bb);
			nearbyPlayerList.startRefresh();
		}
		
		// First run after 100 ms, then every 3000 ms until onDestroy cancels the timer.
		refreshTimer.schedule(new FindFriendsStatusTask(this), 100, 3000);
		
		// Listens for the same action that onImageLoaded broadcasts.
		friendReceiver = new FindFriendsReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.findAndGoodFriend");
		registerReceiver(friendReceiver, filter);
	}
	
	/**
	 * Sorts the shared nearby list with FriendsSortComparator, then moves the first card whose
	 * getCardX() is 10 to index 0. For example, [A, B, C] with C.getCardX() == 10 becomes [C, A,
	 * B], and a later card with 10 stays where the sort put it. The loop breaks right after the
	 * remove and insert, so the shifted indices are never read.
	 */
	final void sortPlayers()
	{
		Collections.sort(ApplicationContext.nearbyPlayers, new FriendsSortComparator(this));
		for(int i=0;i<ApplicationContext.nearbyPlayers.size();++i)
		{
			CardInfo aci = (CardInfo) ApplicationContext.nearbyPlayers.get(i);
			if(10 == aci.getCardX())
			{
				ApplicationContext.nearbyPlayers.remove(i);
				ApplicationContext.nearbyPlayers.add(0, aci);
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped first, so no further status task is started while the screen is
		// being torn down.
		if(null != refreshTimer)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		
		// Drops the avatar bitmaps held by the entries of the four rank lists; the nearby list is
		// not touched here.
		clearImages(ApplicationContext.rankList2);
		clearImages(ApplicationContext.rankList1);
		clearImages(ApplicationContext.rankList3);
		clearImages(ApplicationContext.rankList4);
		
		dismissLoading();
		findPersonInput.removeTextChangedListener(textWatcher);
		ImageLoader.getInstance(this).removeListener(this);
		
		unregisterReceiver(friendReceiver);
	}
	
	/**
	 * Every element must be a SeatView or the cast throws ClassCastException; an empty list does
	 * nothing.
	 */
	private static void clearImages(List views)
	{
		for(int i=0;i<views.size();++i)
		{
			SeatView first = (SeatView) views.get(i);
			first.setSeatAvatar((Bitmap) null);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
		// Back is consumed after finishing, so super.onKeyDown is reached only for other keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the visible tab's adapter refreshes the current user's entry; BIG_GOLD has no
		// branch, so its list is not refreshed on resume.
		if(currentTab == 0)
		{
			nearbyAdapter.updateSelf();
			nearbyAdapter.notifyDataSetChanged();
		}
		else if(currentTab == 1)
		{
			rankAdapter1.updateCurrentUser();
			rankAdapter1.notifyDataSetChanged();
		}
		else if(currentTab == 2)
		{
			rankAdapter2.refreshSelfInfo();
			rankAdapter2.notifyDataSetChanged();
		}
		else if(currentTab == 3)
		{
			rankAdapter3.updateCurrentUser();
			rankAdapter3.notifyDataSetChanged();
		}
	}
	
	/**
	 * Removing the scheduled DismissLoadingTask first keeps it from running after the dialog is
	 * closed here. The null and isShowing checks make repeated calls harmless.
	 */
	final void dismissLoading()
	{
		handler.removeCallbacks(loadingTask);
		if(null != loadingDialog &&
				loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}
	
	// Shows the loading dialog and hands its dismiss task to the handler
	static void showLoading(FindFriends friends)
	{
		friends.loadingDialog = DialogHelper.showLoadingDialog(
				friends.getResources().getString(R.string.loading_current), friends);
		// The task is kept in the activity so that dismissLoading can remove it from the same
		// handler before it fires.
		friends.loadingTask = new DismissLoadingTask(friends.getApplicationContext(),
				friends.handler, friends.loadingDialog);
		DialogHelper.scheduleTimeout(friends.loadingTask, friends.handler);
	}

	@Override
	public final void onImageLoaded(String imageUrl, Bitmap image) {
		Intent intent = new Intent();
		intent.setAction("com.jalveren.findAndGoodFriend");
		if(currentTab == FIND_PERSON)
		{
			nearbyAdapter.attachBitmap(imageUrl, image);
			intent.putExtra("com.jalveren.findAndGoodFriend", 0x11111);
		}
		else if(currentTab == ATTENTION)
		{
			rankAdapter1.setHeadBitmap(imageUrl, image);
			intent.putExtra("com.jalveren.findAndGoodFriend", 0x11113);
		}
		else if(currentTab == CHARM)
		{
			rankAdapter2.setHeadBitmap(imageUrl, image);
			intent.putExtra("com.jalveren.findAndGoodFriend", 0x11112);
		}
		else if(currentTab == EXPERIENCE)
		{
			rankAdapter3.setHeadBitmap(imageUrl, image);
			intent.putExtra("com.jalveren.findAndGoodFriend", 0x11114);
		}
		else if(currentTab == BIG_GOLD)
		{
			rankAdapter4.attachBitmap(imageUrl, image);
			intent.putExtra("com.jalveren.findAndGoodFriend", 0x11115);
		}
		// Sent through the application context, so it reaches the FindFriendsReceiver registered
		// in onCreate and any other receiver for this action.
		ApplicationContext.instance.sendBroadcast(intent);
	}
}
