/*
 * Shows two swipeable pages, a friend list and a concern list, built from the shared card
 * collections in ApplicationContext, and keeps them current while the screen is open. onCreate
 * fills both lists in rank order 1, 2, 0 and attaches their adapters and listeners. It also queues
 * server requests on ApplicationContext.sendQueue, starts a repeating status task and registers a
 * receiver for the com.jalveren.findAndGoodFriend action. onImageLoaded passes each loaded avatar
 * to the adapter of the visible tab and then broadcasts that same action with a per-tab code.
 * currentTab decides which adapter onResume and onImageLoaded touch, and onDestroy stops the
 * timer, drops card images and removes the image listener and receiver.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.GoodFriendsAdapter;
import com.jalveren.yqdmj.adapter.GoodFriendsConcernAdapter;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.mahjong.util.DismissLoadingTask;
import com.jalveren.mahjong.util.PullToRefreshListView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class GoodFriends extends BaseActivity implements ImageListener
{
	private Button backButton = null;
	private Button openButton = null;
	ImageView friendChooseButton = null;
	ImageView concernChooseButton = null;
	LinearLayout noPersonLayout = null;
	TextView noPersonText = null;
	ViewPager viewPager = null;
	PullToRefreshListView friendListView = null;
	private ListView concernListView = null;
	
	GoodFriendsAdapter friendAdapter = null;
	GoodFriendsConcernAdapter concernAdapter = null;
	
	/**
	 * Index of the visible tab: 0 for friends and 1 for concerns, matching the page order and the
	 * tab listeners wired in onCreate; any other value makes onResume and onImageLoaded skip both
	 * adapters.
	 */
	int currentTab = 0;
	
	/**
	 * Raw lists that must hold only CardInfo, because recycleBitmaps casts every element.
	 */
	private List friendList = new ArrayList();
	private List concernList = new ArrayList();
	
	private AlertDialog dialog = null;
	
	private Handler handler = new Handler();
	private DismissLoadingTask loadingDialog = null;
	private GoodFriendsReceiver receiver = null;
	
	RelativeLayout breaklineLayout = null;
	
	ImageButton reconnectButton = null;
	ImageButton lookBreaklineButton = null;
	ProgressBar breaklineBar = null;
	
	/**
	 * Runs GoodFriendsStatusTask 100 ms after onCreate and then every 3000 ms until onDestroy
	 * cancels it.
	 */
	private Timer timer = new Timer();
	Handler refreshHandler = new GoodFriendsHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.good_friends);
		
		ImageLoader.getInstance(this).addListener(this);
		
		backButton = (Button) findViewById(R.id.btn_back);
		openButton = (Button) findViewById(R.id.btn_open);
		friendChooseButton = (ImageView) findViewById(R.id.friend_choose);
		concernChooseButton = (ImageView) findViewById(R.id.concern_choose);
		noPersonLayout = (LinearLayout) findViewById(R.id.good_friends_no_person);
		viewPager = (ViewPager) findViewById(R.id.page_good_friends);
		noPersonText = (TextView) findViewById(R.id.good_friends_no_person_txt);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View friendView = inflater.inflate(R.layout.good_friends_list, null);
		View concernView = inflater.inflate(R.layout.concern_list, null);
	    // Page views in pager order: index 0 is the friend page and index 1 the concern page, the
	    // same indices given to the scroll and tab listeners below.
	    ArrayList list = new ArrayList();
		list.add(friendView);
		list.add(concernView);
		
		friendListView = (PullToRefreshListView) friendView.findViewById(R.id.good_friends_list);
		concernListView = (ListView) concernView.findViewById(R.id.concern_list);
		
		friendListView.setDividerHeight(0);
		concernListView.setDividerHeight(0);
		
		viewPager.setOnPageChangeListener(new GoodFriendsPageChangeListener(this));
		
		GoodFriendsPagerAdapter adapter = new GoodFriendsPagerAdapter(this, list);
		viewPager.setAdapter(adapter);
		
	    // friendList is filled before the adapter is built from it, so the first draw already
	    // shows the cached friends.
	    refreshFriendList();
		friendAdapter = new GoodFriendsAdapter(this, friendList);
		friendListView.setAdapter(friendAdapter);
		
		// The empty-state panel checks the cached map, not friendList, so a card whose rank is not
		// 0, 1 or 2 still counts here although it is not listed.
		if(ApplicationContext.friendCards.size() == 0)
		{
			noPersonLayout.setVisibility(LinearLayout.VISIBLE);
			noPersonText.setText(getResources().getString(R.string.app_no_person_friend));
		}
		else
		{
			noPersonLayout.setVisibility(LinearLayout.GONE);
		}

		reloadConcernList();
		concernAdapter = new GoodFriendsConcernAdapter(getApplicationContext(), concernList);
		concernListView.setAdapter(concernAdapter);
		
		backButton.setOnClickListener(new GoodFriendsClickListener(this));
		openButton.setOnClickListener(new GoodFriendsClickListener(this));
		
		friendListView.setOnItemClickListener(new GoodFriendsItemClickListener(this));
		friendListView.setOnScrollListener(new GoodFriendsScrollListener(this, 0));
		friendListView.setOnRefreshListener(new GoodFriendsCallback(this));
	
		concernListView.setOnItemClickListener(new GoodFriendsItemClickListener(this));
		concernListView.setOnScrollListener(new GoodFriendsScrollListener(this, 1));

		friendChooseButton.setOnClickListener(new GoodFriendsTabClickListener(this, 0));
		concernChooseButton.setOnClickListener(new GoodFriendsTabClickListener(this, 1));
		
		breaklineLayout = (RelativeLayout) findViewById(R.id.network_breakline_prompt);
		reconnectButton = (ImageButton) findViewById(R.id.network_reconnected);
		lookBreaklineButton = (ImageButton) findViewById(R.id.network_look_breakline);
		breaklineBar = (ProgressBar) findViewById(R.id.breakline_bar);
		
		reconnectButton.setOnClickListener(new GoodFriendsClickListener(this));
		lookBreaklineButton.setOnClickListener(new GoodFriendsClickListener(this));
		
		timer.schedule(new GoodFriendsStatusTask(this), 100, 3000);
		
         // Request type 1 is queued when no friend is cached, or when friendListNeedsReload is
         // set; either way the flag is cleared and the pull-to-refresh spinner is started. Only
         // the reload branch also sets friendListReloading.
         if(ApplicationContext.friendCards.size() == 0)
         {
     		ByteBuffer buf = PacketCodec.buildIntRequestA(1);
    		ApplicationContext.sendQueue.add(buf);
    		
    		ApplicationContext.friendListNeedsReload = false;
    		friendListView.startRefresh();
         }
         else
         {
        	 if(ApplicationContext.friendListNeedsReload)
        	 {
        		 ApplicationContext.friendListReloading = true;
        	 
        		 ByteBuffer buf = PacketCodec.buildIntRequestA(1);
        		 ApplicationContext.sendQueue.add(buf);
        		
        		 ApplicationContext.friendListNeedsReload = false;
        		 friendListView.startRefresh();
        	 }
         }
		
		// Request type 2 is queued on every open, whatever the cached state.
		ByteBuffer buff = PacketCodec.buildIntRequestA(2);
		ApplicationContext.sendQueue.add(buff);
		
		receiver = new GoodFriendsReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalveren.findAndGoodFriend");
		registerReceiver(receiver, intentFilter);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		
		if( timer != null )
		{
			timer.cancel();
			timer = null;
		}
		
		// The CardInfo objects in both lists are the same objects held in the shared
		// ApplicationContext collections, so clearing their images here also clears them there.
		recycleBitmaps(concernList);
		recycleBitmaps(friendList);
		
		ImageLoader.getInstance(this).removeListener(this);
		unregisterReceiver(receiver);
	}

	private static void recycleBitmaps(List list)
	{
		for(int index = 0; index < list.size(); index++)
		{
			CardInfo info = (CardInfo)list.get(index);
			info.setCardImage(null);
		}
	}

	/**
	 * Back finishes the activity and returns true, so the key is consumed and the default handling
	 * does not run as well.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Rebuilds friendList from the shared friendCards map grouped by rank: all rank 1 cards, then
	 * rank 2, then rank 0, with any other rank left out. Example: ranks {A:0, B:2, C:1} give [C,
	 * B, A]; within one rank the order is the map's key iteration order.
	 */
	public final void refreshFriendList()
	{
		friendList.clear();
		collectFriendsByType(friendList, ApplicationContext.friendCards, 1);
		collectFriendsByType(friendList, ApplicationContext.friendCards, 2);
		collectFriendsByType(friendList, ApplicationContext.friendCards, 0);
	}
	
	/**
	 * Appends to boarder every value of map whose rank equals type, scanning the whole map on each
	 * call. Keys must be Integer and values CardInfo, or the casts throw ClassCastException.
	 */
	private static void collectFriendsByType(final List boarder, final Map map, final int type)
	{
		Set keys = map.keySet();
		Iterator objector = keys.iterator();	
		while(objector.hasNext())
		{  	
			Integer key = (Integer)objector.next();
			CardInfo info =(CardInfo) map.get(key.intValue());
			if ( info.getCardRank() == type )
			{
				boarder.add(info);
			}
		}
	}
	
	/**
	 * Same rank order as refreshFriendList (1, then 2, then 0), but over the concernCards list, so
	 * each rank keeps the list's own order; other ranks are dropped.
	 */
	public final void reloadConcernList()
	{
		concernList.clear();
		
		for( int index0 = 0; index0 < ApplicationContext.concernCards.size(); index0++ )
     	{
			CardInfo tmp = (CardInfo)ApplicationContext.concernCards.get(index0);
			if( tmp.getCardRank() == 1 )
				concernList.add(tmp);
     	}
     	
		for( int index0 = 0; index0 < ApplicationContext.concernCards.size(); index0++ )
     	{
			CardInfo tmp = (CardInfo)ApplicationContext.concernCards.get(index0);
			if( tmp.getCardRank() == 2 )
				concernList.add(tmp);
     	}
     	
     	for( int index0 = 0; index0 < ApplicationContext.concernCards.size(); index0++ )
     	{
     		CardInfo tmp = (CardInfo)ApplicationContext.concernCards.get(index0);
			if( tmp.getCardRank() == 0 )
				concernList.add(tmp);
     	}
	}

	protected void onResume()
	{
		super.onResume();
		
		// Only the adapter of the visible tab re-reads the user's own info and redraws.
		if(currentTab ==0)
		{
			friendAdapter.refreshSelfInfo();
			friendAdapter.notifyDataSetChanged();
		}
		else if(currentTab ==1)
		{
			concernAdapter.refreshSelfInfo();
			concernAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Sends the bitmap to the adapter of the visible tab, then broadcasts
	 * com.jalveren.findAndGoodFriend with code 69911 for the friend tab or 69912 for the concern
	 * tab; if currentTab is neither, the broadcast goes out with no extra.
	 */
	@Override
	public final void onImageLoaded(String url, Bitmap bitmap)
	{
		Intent intent = new Intent();
		intent.setAction("com.jalveren.findAndGoodFriend");
		if(currentTab ==0)
		{
			friendAdapter.setBitmapByUrl(url, bitmap);
			intent.putExtra("com.jalveren.findAndGoodFriend", 69911);
		}
		else if(currentTab ==1)
		{
			concernAdapter.updateHeadBitmap(url, bitmap);
			intent.putExtra("com.jalveren.findAndGoodFriend", 69912);
		}
		
		ApplicationContext.instance.sendBroadcast(intent);
	}
}
