/*
 * Shows the score ranking held in ApplicationContext.seatInfoList. onCreate sets the scoring mode
 * from the "number" extra, builds the adapter, and scrolls to the current user when entries
 * already exist. It also queues a seat request on sendQueue and registers ScoreRankReceiver for
 * the "com.jalveren.lobbyAndMessageAndMycard" action. Loaded avatars come back through
 * onImageLoaded, which hands them to the adapter and broadcasts on that same action. onDestroy
 * undoes the mode flag, the image listener, the cached avatars and the receiver.
 */
package com.jalveren.yqdmj.widget;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.adapter.ScoreRankAdapter;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.image.ImageListener;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.SeatInfo;
import com.jalveren.yqdmj.model.VersionInfo;
import com.jalveren.yqdmj.ui.BaseActivity;
import com.jalveren.yqdmj.ui.MyselfCard;
import com.jalveren.yqdmj.ui.ObjectCards;
import com.jalveren.mahjong.util.GameDataUtil;

import java.nio.ByteBuffer;
import java.util.List;

public class ScoreRankActivity extends BaseActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener, ImageListener
{
	
	private ScoreRankReceiver rankReceiver;
	
	private ImageButton closeButton = null;
	
	ListView rankList = null;
	
	ScoreRankAdapter adapter = null;
	
	/**
	 * Sent as the int extra of the avatar broadcast in onImageLoaded; this screen's own receiver
	 * listens on the same action, so it gets the broadcast too.
	 */
	int broadcastValue = 625024;
	
	private RelativeLayout frame = null;
	
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.score_rank);
        
       Intent intent = getIntent();
  	   int value = intent.getIntExtra("number", 0);
  	   
  	   // Only 10 selects contest scoring; a missing extra reads as 0 and gives normal mode.
  	   if(value == 10)
  	   {
  		   //设定为真 赛制计分
  		   ApplicationContext.scoreRankMode = true;
  	   }
  	   else
  	   {
  		   //设定为假 普通模式
  		   ApplicationContext.scoreRankMode = false;
  	   }
  	   //关闭信函记分模块更新标志
  	   ApplicationContext.scoreRankFlag = false;
  	   
       
        //注册头像接收管理器
        ImageLoader.getInstance(this).addListener(this);
        
        
        closeButton = (ImageButton) this.findViewById(R.id.score_rank_close);
        frame       = (RelativeLayout) this.findViewById(R.id.score_rank_frame);
        
        rankList    = (ListView) this.findViewById(R.id.score_rank_list);
        
        //隐藏列表分界线
        rankList.setDividerHeight(0);
        
        // On an empty list no refresh or scrolling happens; otherwise refreshRankEntries runs
        // first so the adapter and scrollToSelf see the updated entries.
        if(ApplicationContext.seatInfoList.size() == 0)
        {
        	//生成初始记分列表
            adapter = new ScoreRankAdapter(getApplicationContext(), ApplicationContext.seatInfoList);
            rankList.setAdapter(adapter);
        }
        else
        {
        	//刷新记分记录列表
        	GameDataUtil.refreshRankEntries();
        	//重新生成新的列表
            adapter = new ScoreRankAdapter(getApplicationContext(), ApplicationContext.seatInfoList);
            rankList.setAdapter(adapter);
            //滚动到自己的位置并刷新列表
            scrollToSelf();
        }

		
		// The packet is only queued here; sending happens wherever sendQueue is drained.
		ByteBuffer seatRequesrBuffer = PacketCodec.buildSeatRequest(ApplicationContext.userId, ApplicationContext.currentRoomId);
		ApplicationContext.sendQueue.add(seatRequesrBuffer);
      

        //构造记分更新接收器
        rankReceiver = new ScoreRankReceiver(this, (byte) 0);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.jalveren.lobbyAndMessageAndMycard");
        
        this.registerReceiver(rankReceiver, myIntentFilter);
        
        
        rankList.setOnScrollListener(new ScoreRankScrollListener(this));
        
        rankList.setOnItemClickListener(this);
        
        //注册点击事件
        frame.setOnClickListener(this);
        // The frame also routes to onClick, which ignores its id; being clickable, it consumes
        // taps so they never reach onTouchEvent and close the screen.
        closeButton.setOnClickListener(this);
        
        //检测系统公告，若有则弹出系统公告
		if(ApplicationContext.systemNotices == null
				|| value == 10)
		{
			// No notice popup in contest mode or when notices were never loaded.
			return;
		}
		
		// Only the first notice's version name decides whether SystemNotice opens; an empty or
		// null name skips it.
		if(ApplicationContext.systemNotices.size() > 0)
		{
			//直接弹出界面显示系统公告
			if(!TextUtils.isEmpty(((VersionInfo) ApplicationContext.systemNotices.get(0)).getVersionName()))
			{
				Intent jumpLoginIntent = new Intent(this, SystemNotice.class);
				startActivity(jumpLoginIntent);
			}
		}
    }
	
	
	/**
	 * 自动滚动
	 */
	final void scrollToSelf()
	{
		// Only lists of exactly 51 or 50 entries are scrolled; any other size just gets the redraw
		// at the end.
		int listSize = ApplicationContext.seatInfoList.size();
		
		int recordId = -1;
		
		// When the last of 51 entries matches userId the list scrolls straight to it; otherwise
		// that entry is removed from the shared seatInfoList, leaving 50, and the user is searched
		// among them.
		if(listSize == 51)
		{
			//最后一位不是自己
			if(ApplicationContext.userId != ((SeatInfo) ApplicationContext.seatInfoList.get(listSize - 1)).getSeatIndex())
			{
				//删除最后一位
				ApplicationContext.seatInfoList.remove(listSize - 1);
				//找到自己位置
				for(int i = 0; i < ApplicationContext.seatInfoList.size(); i ++)
				{
					if(ApplicationContext.userId == ((SeatInfo) ApplicationContext.seatInfoList.get(i)).getSeatIndex())
					{
						// recordId is the 1-based rank; it stays -1 when the user is not found,
						// and then neither branch below scrolls.
						recordId = i + 1;
						break;
					}
				}
				
				// Ranks 3 to 48 select two rows above, so the user's row sits third from the top:
				// rank 10 (index 9) selects index 7. Ranks 49 and 50 select the row itself, and
				// ranks 1 and 2 leave the list at the top.
				if(recordId > 2 && recordId < 49)
				{
					//移动到中央
					rankList.setSelection(recordId - 3);
				}
				else if(recordId >= 49)
				{
					//移动到底端
					rankList.setSelection(recordId - 1);
				}
				
				
			}
			else
			{
				//移动到对应的位置
				rankList.setSelection(listSize - 1);
			}
		}
		else if(listSize == 50)
		{
			//找到自己位置
			for(int i = 0; i < ApplicationContext.seatInfoList.size(); i ++)
			{
				if(ApplicationContext.userId == ((SeatInfo) ApplicationContext.seatInfoList.get(i)).getSeatIndex())
				{
					recordId = i + 1;
					break;
				}
			}
			
			if(recordId > 2 && recordId < 49)
			{
				//移动到中央
				rankList.setSelection(recordId - 3);
			}
			else if(recordId >= 49)
			{
				//移动到底端
				rankList.setSelection(recordId - 1);
			}
		}
		
		// Runs for every list size, so the list redraws after refreshRankEntries or a removed
		// entry.
		adapter.notifyDataSetChanged();
	}
	
	
	
	@Override
	public boolean onKeyDown(int onKey, KeyEvent keyNum)
	{
		if(onKey == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		
		return super.onKeyDown(onKey, keyNum);
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any touch that no view consumed closes the screen, whatever its action, so even the
		// first down event finishes it.
		finish();
		
		return super.onTouchEvent(event);
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		ApplicationContext.scoreRankMode = false;
		//销毁头像图片接收器
		ImageLoader.getInstance(this).removeListener(this);
		
		//手动销毁座位列表中存储的图片信息
		List<SeatInfo> seatInfos = ApplicationContext.seatInfoList;
		
		for(int i = 0; i < seatInfos.size(); i ++)
		{
			// The seat list outlives this activity, so each avatar bitmap is cleared to stop it
			// holding them.
			seatInfos.get(i).setSeatAvatar(null);
		}
		
		//注销记分更新接收器
		unregisterReceiver(rankReceiver);
	}
	
	
	/**
	 * 头像加载完成后，刷新用户头像信息
	 */
	@Override
	public final void onImageLoaded(String url, Bitmap avatar)
	{
		//刷新界面上的头像信息
		adapter.attachBitmap(url, avatar);
		
		//头像更新广播
        Intent headIntent = new Intent();
        // The avatar is already attached to the adapter; this app-wide broadcast carries
        // broadcastValue on the action this screen's receiver listens to.
        headIntent.setAction("com.jalveren.lobbyAndMessageAndMycard");
        headIntent.putExtra("com.jalveren.lobbyAndMessageAndMycard", broadcastValue);
        ApplicationContext.instance.sendBroadcast(headIntent);
	}


	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.score_rank_close:
				
				finish();
				
				break;
		}
	}


	@Override
	public void onItemClick(AdapterView parent, View view, int postion, long id)
	{
		
		SeatInfo info = (SeatInfo) adapter.getItem(postion);
		
		if(ApplicationContext.userId == info.getSeatIndex())
		{
			Intent intent = new Intent(this, MyselfCard.class);
			startActivity(intent);
		}
		else
		{
			// Stored in ApplicationContext before ObjectCards starts, since the intent itself
			// carries no user.
			ApplicationContext.targetUserId = info.getSeatIndex();
			
			Intent intent = new Intent(this, ObjectCards.class);
			startActivity(intent);
		}
		
	}
	
	
}
