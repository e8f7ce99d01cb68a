/*
 * An Android lobby screen that sets up shared scale factors, room-tile bitmaps, views, click
 * listeners, a periodic refresh timer, a broadcast receiver and queued startup packets, mostly
 * through static fields of ApplicationContext. Positions are written for a 480 by 854 reference
 * screen and scaled to the real display in onCreate. drawLobby polls in a loop and repaints the
 * SurfaceView only when needsRedraw is set, ordering the four room tiles by frameIndex modulo 4
 * and by reverseOrder. onTouchEvent marks a pressed tile on down and, on a short tap, checks gold
 * and enters a room or turns the carousel, while a longer vertical drag turns it by the drag
 * distance. onResume, onRestart and onPause refresh score, rank, gold, charm and unread badges,
 * and may open the message screen.
 */
package com.jalveren.yqdmj.ui;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.IrcStateController;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.model.RoomInfo;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.mahjong.util.AppUpdater;
import com.jalveren.mahjong.util.LobbyFieldCarousel;
import com.jalveren.mahjong.util.DateFormatter;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.mahjong.util.LocalDataManager;
import com.jalveren.mahjong.util.PacketQueue;
import com.jalveren.mahjong.util.PreferenceStore;
import com.jalveren.yqdmj.widget.InGamingProgress;
import com.jalveren.yqdmj.widget.IsExitApp;
import com.jalveren.yqdmj.widget.KickedOffline;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class GameLobby extends BaseActivity {
    private static final String LOG_TAG = null;

	/**
	 * Set to the live lobby in onCreate and cleared in onDestroy, so it is null whenever no lobby
	 * exists.
	 */
	public static GameLobby instance = null;
	SurfaceHolder surfaceHolder = null;
	private SurfaceView surfaceView = null;
	/**
	 * drawLobby keeps polling while this is true.
	 */
	boolean running = true;
	private Canvas canvas = null;

	/**
	 * Holds the Y of the finger at ACTION_UP in the drag check.
	 */
	private float dragY = 0;
	private float baseX = 0;
	/**
	 * Set on ACTION_DOWN and compared with the ACTION_UP point, both to tell a tap from a drag and
	 * to test the hit zones.
	 */
	private float downX = 0;
	private float downY = 0;
	/**
	 * Top-left corners of the hit zones in screen pixels, scaled in onCreate from reference
	 * values. For example, areaLeft is 49 on the reference screen, which becomes 73.5 at a scaleX
	 * of 1.5.
	 */
	private float areaLeft = 0;
	private float areaTop = 0;
	private float rankLeft = 0;
	private float rankTop = 0;
	private float listLeft = 0;
	private float listTop = 0;
	private ImageView lanternRight = null;
	private ImageView lanternLeft = null;
	/**
	 * At most one of these four is set on ACTION_DOWN, because they are chosen in an if-else
	 * chain: 1 for the primary tile, 2 for intermediate, 3 for high, 4 for vip. ACTION_UP reads
	 * the flag to pick a room and then clears it.
	 */
	private boolean pressedSlot1 = false;
	private boolean pressedSlot2 = false;
	private boolean pressedSlot3 = false;
	private boolean pressedSlot4 = false;
	/**
	 * Set on ACTION_DOWN in the rank or list zone, each clearing the other. A tap consumes them as
	 * applyDirection(90) or applyDirection(-90).
	 */
	private boolean turnLeftPending = false;
	private boolean turnRightPending = false;
	/**
	 * onRestart sets this after opening MessageDetail for a gift. The onResume that follows then
	 * keeps lobbyShown false and clears the flag.
	 */
	private boolean giftScreenPending = false;

	private ImageView headImage = null;
	private TextView nameText = null;
	TextView goldText = null;
	TextView charmText = null;
	private Button addGoldButton = null;

	ImageView scoreAnimView = null;
	AnimationDrawable scoreAnim = null;

	private ImageButton goldButton = null;
	private ImageButton findButton = null;
	private ImageButton messageButton = null;
	private ImageButton friendButton = null;
	private ImageButton settingsButton = null;

	private ActivityManager activityManager = null;
	/**
	 * Runs LobbyRefreshTask every 3000 ms after a first delay of 3000 ms. onDestroy cancels it and
	 * sets it to null.
	 */
	private Timer timer = new Timer();
	private ImageLoader lobbyData = null;
	/**
	 * Guards against starting a second room entry before the lobby resumes. onResume resets it.
	 */
	private boolean enteringRoom = false;
	boolean lobbyActive = true;
	private AppUpdater upgradeDialog = null;

	RelativeLayout breaklinePrompt = null;
	ImageButton reconnectButton = null;
	ImageButton lookBreaklineButton = null;
	ProgressBar breaklineBar = null;

	Handler handler = new GameLobbyHandler(this);
	private RelativeLayout rankBackground = null;
    private LinearLayout rankLayout = null;
    private ImageView rankNumber1 = null;
    private ImageView rankNumber2 = null;
    private ImageView noRankView = null;
    private TextView scoreText = null;

    /**
     * The score seen at the last onResume or onPause. onResume plays the score animation only when
     * the current score is higher.
     */
    private int lastScore = 0;

    ImageButton activeGiftButton = null;
	RelativeLayout dueLayout = null;
	TextView dueText = null;
	ImageButton horseGiftButton = null;
	RelativeLayout horseDueLayout = null;
	TextView horseDueText = null;
	private LobbyBroadcastReceiver lobbyReceiver;
	/**
	 * Read from the "isPushComing" extra, defaulting to 0. A value of 100 stops onResume from
	 * clearing the new gift, demand and message flags.
	 */
	private int pushType = 0;
	private ImageView groupUnreadView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext.lobbyCreated = true;
		ApplicationContext.initScreenSize();
		setContentView(R.layout.game_lobby);
		Intent i = getIntent();
		// getIntExtra returns 0 when the extra is absent, so a plain launch behaves as a non-push
		// entry.
		pushType = i.getIntExtra("isPushComing", 0);

		instance = this;
		// 40000001 modulo 4 is 1, so drawLobby starts from its remainder-1 draw order unless
		// carousel calls below change frameIndex.
		ApplicationContext.frameIndex = 40000001;
		ApplicationContext.reverseOrder = false;

		ApplicationContext.swipeEnabled = true;
		// The drag band is given in reference pixels here and scaled by scaleY further down.
		ApplicationContext.dragMinY = 225;
		ApplicationContext.dragMaxY = 665;
		Display display = this.getWindowManager().getDefaultDisplay();
		ApplicationContext.screenHeight = display.getHeight();
		ApplicationContext.screenWidth = display.getWidth();

		// The scales are truncated to two decimals. For a 1280-pixel height, 1280 / 854 = 1.4988,
		// times 100 is 149.88, cast to 149, giving 1.49. For a 720-pixel width, the scale is
		// exactly 1.5.
		ApplicationContext.scaleY = (int) (display.getHeight() / 854f * 100) / 100f;
		ApplicationContext.scaleX = (int) (display.getWidth() / 480f * 100) / 100f;

		areaLeft = 49 * ApplicationContext.scaleX;
		areaTop = 359 * ApplicationContext.scaleY;
		rankLeft = 144 * ApplicationContext.scaleX;
		rankTop = 259 * ApplicationContext.scaleY;
		listLeft = 144 * ApplicationContext.scaleX;
		listTop = 560 * ApplicationContext.scaleY;
		// This must run before the slot image sizes are read below, because those reads
		// dereference primaryFieldLarge through vipFieldLarge.
		LobbyFieldCarousel.loadBitmaps(this);

		// With scaleY 1.49, the band 225..665 becomes 335.25..990.85 screen pixels, which
		// onTouchEvent compares against downY.
		ApplicationContext.dragMinY *= ApplicationContext.scaleY;
		ApplicationContext.dragMaxY *= ApplicationContext.scaleY;
		// The C and D values take the large bitmaps' pixel size, which drawScaledBitmap uses
		// unscaled as the drawn width and height. Each tile starts with its unpressed image.
		ApplicationContext.primaryPointC = ApplicationContext.primaryFieldLarge.getWidth();
		ApplicationContext.primaryPointD = ApplicationContext.primaryFieldLarge.getHeight();
		ApplicationContext.primaryImage = ApplicationContext.primaryFieldLarge;
		ApplicationContext.intermediatePointC = ApplicationContext.intermediateFieldLarge.getWidth();
		ApplicationContext.intermediatePointD = ApplicationContext.intermediateFieldLarge.getHeight();
		ApplicationContext.intermediateImage = ApplicationContext.intermediateFieldLarge;
		ApplicationContext.highPointC = ApplicationContext.highFieldLarge.getWidth();
		ApplicationContext.highPointD = ApplicationContext.highFieldLarge.getHeight();
		ApplicationContext.highImage = ApplicationContext.highFieldLarge;
		ApplicationContext.vipPointC = ApplicationContext.vipFieldLarge.getWidth();
		ApplicationContext.vipPointD = ApplicationContext.vipFieldLarge.getHeight();
		ApplicationContext.vipImage = ApplicationContext.vipFieldLarge;
		// The four frame lists are emptied before buildLayouts and loadFrame(9) run, so a
		// recreated lobby does not keep entries from a previous one.
		ApplicationContext.primaryFrames.clear();
		ApplicationContext.intermediateFrames.clear();
		ApplicationContext.highFrames.clear();
		ApplicationContext.vipFrames.clear();
		LobbyFieldCarousel.buildLayouts();
		LobbyFieldCarousel.loadFrame(9);

		surfaceView = (SurfaceView) findViewById(R.id.game_lobby_surface);

		surfaceHolder = surfaceView.getHolder();
		// The callback receives this activity, so surface events can reach drawLobby and the
		// running flag.
		surfaceHolder.addCallback(new LobbySurfaceCallback(this));
		ApplicationContext.lobbyVisible = true;
		headImage = (ImageView) findViewById(R.id.lobby_head);
		nameText = (TextView) findViewById(R.id.lobby_name);
		goldText = (TextView) findViewById(R.id.lobby_gold);
		charmText = (TextView) findViewById(R.id.lobby_charm);
		addGoldButton = (Button) findViewById(R.id.lobby_add_gold);
		// Stored statically so the static refreshUnreadCount can update the badge. That method
		// fails until this assignment has run.
		ApplicationContext.roundTextView = (TextView) findViewById(R.id.lobby_unread);

		rankBackground = (RelativeLayout) findViewById(R.id.lobby_rank_bkg);
		rankLayout = (LinearLayout) findViewById(R.id.lobby_rank);
		rankNumber1 = (ImageView) findViewById(R.id.lobby_rank_number_1);
		rankNumber2 = (ImageView) findViewById(R.id.lobby_rank_number_2);
		noRankView = (ImageView) findViewById(R.id.lobby_no_rank);
		scoreText = (TextView) findViewById(R.id.lobby_my_score);

		// setBoldText returns the view to keep, so its result replaces the field.
		scoreText = GameDataUtil.setBoldText(scoreText);
		//设置积分动画
		scoreAnimView = (ImageView) findViewById(R.id.lobby_score_anim);
		// The cast requires the layout to give this view an animation-list background; otherwise
		// onCreate throws ClassCastException.
		scoreAnim = (AnimationDrawable) scoreAnimView.getBackground();

		goldButton = (ImageButton) findViewById(R.id.lobby_gold_btn);
		findButton = (ImageButton) findViewById(R.id.lobby_find_btn);
		messageButton = (ImageButton) findViewById(R.id.lobby_message_btn);
        friendButton = (ImageButton) findViewById(R.id.lobby_friend_btn);
		settingsButton = (ImageButton) findViewById(R.id.lobby_set_btn);
		lanternRight = (ImageView) findViewById(R.id.btn_lobby_lantern_right);
		lanternLeft = (ImageView) findViewById(R.id.btn_lobby_lantern_left);
		
		activeGiftButton = (ImageButton) findViewById(R.id.lobby_active_gift);
		dueLayout = (RelativeLayout) findViewById(R.id.lobby_due);
		dueText = (TextView) findViewById(R.id.lobby_due_txt);
		groupUnreadView = (ImageView) findViewById(R.id.lobby_group_unread);
		// State 1 shows the gift button, and states 2 and 3 show the due layout instead. Any other
		// value leaves both views as the layout declares them.
		if(ApplicationContext.activeGiftState == 1){
			activeGiftButton.setVisibility(View.VISIBLE);
			dueLayout.setVisibility(View.GONE);
		}else if(ApplicationContext.activeGiftState == 2 || ApplicationContext.activeGiftState == 3){
			activeGiftButton.setVisibility(View.GONE);
			dueLayout.setVisibility(View.VISIBLE);
		}
		
		horseGiftButton = (ImageButton) findViewById(R.id.lobby_horse_gift);
		horseDueLayout = (RelativeLayout) findViewById(R.id.lobby_horse_due);
		horseDueText = (TextView) findViewById(R.id.lobby_horse_due_txt);
		// The same three-state rule as the active gift applies to the horse gift views.
		if(ApplicationContext.horseGiftState == 1){
			horseGiftButton.setVisibility(View.VISIBLE);
			horseDueLayout.setVisibility(View.GONE);
		}else if(ApplicationContext.horseGiftState == 2 || ApplicationContext.horseGiftState == 3){
			horseGiftButton.setVisibility(View.GONE);
			horseDueLayout.setVisibility(View.VISIBLE);
		}
		
		// Every clickable view gets its own LobbyClickListener bound to this activity.
		headImage.setOnClickListener(new LobbyClickListener(this));
		addGoldButton.setOnClickListener(new LobbyClickListener(this));
		goldButton.setOnClickListener(new LobbyClickListener(this));
		findButton.setOnClickListener(new LobbyClickListener(this));
		messageButton.setOnClickListener(new LobbyClickListener(this));
        friendButton.setOnClickListener(new LobbyClickListener(this));
		settingsButton.setOnClickListener(new LobbyClickListener(this));
		lanternRight.setOnClickListener(new LobbyClickListener(this));
		lanternLeft.setOnClickListener(new LobbyClickListener(this));
		rankBackground.setOnClickListener(new LobbyClickListener(this));
		activeGiftButton.setOnClickListener(new LobbyClickListener(this));
		dueLayout.setOnClickListener(new LobbyClickListener(this));
		horseGiftButton.setOnClickListener(new LobbyClickListener(this));
		horseDueLayout.setOnClickListener(new LobbyClickListener(this));
		// Set so the first onResume may open MessageDetail for pending letters, friend
		// applications or table invites. onResume clears it again.
		ApplicationContext.needRefresh = true;
		// Each cache is checked for null before clearing, because any of them may not exist yet.
		if(ApplicationContext.cachedRooms!=null)
			ApplicationContext.cachedRooms.clear();
		if(ApplicationContext.cachedFriends!=null)
			ApplicationContext.cachedFriends.clear();
		if(ApplicationContext.cachedLetters!=null)
			ApplicationContext.cachedLetters.clear();
		if(ApplicationContext.cachedGifts!=null)
			ApplicationContext.cachedGifts.clear();
		if(ApplicationContext.cachedDemands!=null)
			ApplicationContext.cachedDemands.clear();
		// Queues a timed-action packet with code 13 for the current user. onRestart queues the
		// same packet again when the stored login day is not today.
		ByteBuffer bb6_26 = PacketCodec.buildTimedAction(ApplicationContext.userId, 13);
		ApplicationContext.sendQueue.add(bb6_26);//放入发送队列
		lobbyData = ImageLoader.getInstance(getApplicationContext());
		breaklinePrompt = (RelativeLayout) findViewById(R.id.network_breakline_prompt);
		reconnectButton = (ImageButton) findViewById(R.id.network_reconnected);
		lookBreaklineButton = (ImageButton) findViewById(R.id.network_look_breakline);
		breaklineBar = (ProgressBar) findViewById(R.id.breakline_bar);
		reconnectButton.setOnClickListener(new LobbyClickListener(this));
		lookBreaklineButton.setOnClickListener(new LobbyClickListener(this));
		lobbyActive = true;
		// Scheduled only after lobbyActive is true and the breakline views are bound, so the first
		// run at 3000 ms finds them set.
		timer.schedule(new LobbyRefreshTask(this), 3000, 3000);

		// Registered here and unregistered in onDestroy. Both calls must stay paired, or Android
		// reports a leaked receiver or throws on an unknown one.
		lobbyReceiver = new LobbyBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.lobbyAndMessageAndMycard");
		registerReceiver(lobbyReceiver, filter);

		// LobbyTimeSyncTask runs on a plain background thread, off the UI thread, and nothing here
		// joins or stops it.
		new Thread(new LobbyTimeSyncTask(this)).start();
		Log.d(LOG_TAG, "onCreate");
	}

    /**
     * Formats the current time in the default time zone, for example "2020-03-07" style output. A
     * new SimpleDateFormat is built on each call because instances of that class are not
     * thread-safe to share.
     */
    public static String getTodayDate() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * The update dialog appears only when a nonzero versionCode is below configVersion. A level of 0
     * never prompts.
     */
    public final void showUpgradePrompt(){
		if (ApplicationContext.versionCode != 0
				&& ApplicationContext.versionCode < ApplicationContext.configVersion) {
			// The dialog object is kept in a field so it stays reachable while shown.
			this.upgradeDialog = new AppUpdater(this);
			upgradeDialog.showUpdateDialog();
		}
    }

	@Override
	protected void onDestroy() {
		// Cancelling stops further LobbyRefreshTask runs once the lobby is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		ApplicationContext.lobbyShown = false;
		ApplicationContext.lobbyVisible = false;
		instance = null;
		// Pending requests are dropped so nothing queued for this lobby is handled after it is
		// destroyed.
		ApplicationContext.pendingRequests.clear();
		unregisterReceiver(lobbyReceiver);
        // After this, the tile bitmaps are recycled, and drawing with them would throw.
        LobbyFieldCarousel.recycleBitmaps();
        System.out.println("Lobby onDestroy");
		super.onDestroy();
	}

	/**
	 * Returns the unread message sum and updates the shared badge. Above 10 it shows "10+", from 1
	 * to 10 it shows the exact count, and at 0 or below it hides the badge. For example, 10 shows
	 * "10" and 11 shows "10+". getUtilInstance is called with the user id before the sum is read.
	 */
	public static int refreshUnreadCount() {
        ApplicationContext.getUtilInstance(ApplicationContext.userId);
        int count = LocalDataManager.getUnreadMessageSum();
        if (count > 0) {
            if (count > 10) {
                ApplicationContext.roundTextView.setVisibility(View.VISIBLE);
                ApplicationContext.roundTextView.setText("10+");
            } else {
                ApplicationContext.roundTextView.setVisibility(View.VISIBLE);
                ApplicationContext.roundTextView.setText(count + "");
            }
        } else {
            ApplicationContext.roundTextView.setVisibility(View.GONE);
        }
        return count;
    }

    /**
     * A positive count always hides the dot. With no unread messages, the dot shows only if some
     * room in roomList has a status string equal to "false". The scan stops at the first such
     * room.
     */
    final void updateGroupUnreadDot(int count) {
        if (count <= 0) {
            boolean hasUnread = false;
            // roomList is read while holding dataLock so other code that takes the same lock
            // cannot change it during the scan.
            ApplicationContext.dataLock.lock();
            if (ApplicationContext.roomList != null &&
                    ApplicationContext.roomList.size() > 0) {
                int n = ApplicationContext.roomList.size();
                for (int i = 0; i < n; i++) {
                    RoomInfo info = (RoomInfo) ApplicationContext.roomList.get(i);
                    String status = info.getRoomStatus();
                    if (!TextUtils.isEmpty(status) && status.equals("false")) {
                        hasUnread = true;
                        break;
                    }
                }
            }
            ApplicationContext.dataLock.unlock();

            if (hasUnread) {
                this.groupUnreadView.setVisibility(View.VISIBLE);
                return;
            }
        }
        this.groupUnreadView.setVisibility(View.GONE);
    }

	@Override
	protected void onResume() {
		super.onResume();
		//刚从详情界面返回，跳过onResume的界面重置
		if(ApplicationContext.skipResumeReset){
			ApplicationContext.skipResumeReset = false;
		}else{
			// A push entry (pushType 100) keeps the new-item flags so they survive this resume.
			if(pushType != 100){
				ApplicationContext.hasNewGift = false;
				ApplicationContext.hasNewDemand = false;
				ApplicationContext.hasNewMessage = false;
			}
		}
		IrcStateController.startConnecting();
		System.out.println("onResume");

		ByteBuffer buffer = PacketCodec.buildRequest6_7();
		ApplicationContext.sendQueue.add(buffer);
		// The animation view is shown, started, and hidden by LobbyHideTask after 2380 ms.
		// lastScore is then updated so the same increase does not replay.
		if(lastScore < ApplicationContext.userInfo.getScore()){
			scoreAnimView.setVisibility(View.VISIBLE);
			scoreAnim.start();
			scoreAnimView.postDelayed(new LobbyHideTask(this), 2380);
		}
		lastScore = ApplicationContext.userInfo.getScore();
		//刷新排行信息
		GameDataUtil.refreshRankEntries();
        int rank = ApplicationContext.userInfo.getRank();
        int score = ApplicationContext.userInfo.getScore();
        // Integer division drops the remainder. For example, 12,345,678 is shown as the prefix
        // followed by 1234.
        if(score>10000000){//大于一千万时显示“积分”加上score除以10000
        	scoreText.setText("\u79ef\u5206"+score/10000);
        }else{
            scoreText.setText("\u79ef\u5206"+score);
        }
        if(score==0 || rank>=51 || rank <=0){//积分为0、排名大于50或不大于0时不显示排行
        	rankLayout.setVisibility(View.GONE);
        	noRankView.setVisibility(View.VISIBLE);
        }else{
        	rankLayout.setVisibility(View.VISIBLE);
        	noRankView.setVisibility(View.GONE);
        	ImageView iv10 = rankNumber1;
        	ImageView iv1 = rankNumber2;
        	// Ranks 10 to 50 use two digit images: rank 37 sets 3 on the first and 7 on the
        	// second. Ranks 1 to 9 use only the first image.
        	if(rank>=10){
        		iv10.setVisibility(View.VISIBLE);
        		iv1.setVisibility(View.VISIBLE);
        		GameDataUtil.setNumberBackground(iv10,rank/10);
        		GameDataUtil.setNumberBackground(iv1,rank%10);
        	}else{
        		iv10.setVisibility(View.VISIBLE);
        		iv1.setVisibility(View.GONE);
        		GameDataUtil.setNumberBackground(iv10,rank);
        	}
        }
		// This opens MessageDetail only while needRefresh is still true, which onCreate sets.
		// Every later resume sees it cleared a few lines below.
		if((ApplicationContext.hasNewLetter || ApplicationContext.hasNewFriendApply || ApplicationContext.hasNewTableInvite)&& ApplicationContext.needRefresh){
			Intent intent = new Intent(this, MessageDetail.class);
			startActivity(intent);
			ApplicationContext.lobbyShown = false;
			pushType = 0;
		}else{			
			// lobbyShown stays false when onRestart has just opened the gift screen.
			ApplicationContext.lobbyShown = !giftScreenPending;
		}
		giftScreenPending = false;
    	ApplicationContext.needRefresh = false;
		
		if (ApplicationContext.userInfo.getHeadBitmap() == null) {
			ApplicationContext.userInfo.setHeadBitmap(ApplicationContext.getDefaultHeadBitmap());
		}
		headImage.setImageBitmap(ApplicationContext.userInfo.getHeadBitmap());
		nameText.setText(ApplicationContext.userInfo.getNickname());
		// Values above 100000 are shown in units of 10,000 with a suffix: 123456 becomes 12, and
		// exactly 100000 is shown in full.
		if(ApplicationContext.userInfo.getGold()>100000){
			goldText.setText(ApplicationContext.userInfo.getGold()/10000 + "万");
		}else{
			goldText.setText("" + ApplicationContext.userInfo.getGold());
		}
		if(ApplicationContext.userInfo.getCharm()>100000){
			charmText.setText(ApplicationContext.userInfo.getCharm()/10000 + "万");
		}else{
			charmText.setText(ApplicationContext.userInfo.getCharm() + "");
		}
        // refreshUnreadCount must run first, because the dot depends on its count.
        final int unreadCount = refreshUnreadCount();
        updateGroupUnreadDot(unreadCount);

		// Cleared on every resume, so returning from a room or from the VIP chooser allows a new
		// entry.
		enteringRoom = false;
		// 被踢下线
		if (PreferenceStore.getKickedOfflineMark(getApplicationContext()).equals("true")) {
			Intent intent = new Intent(GameLobby.this, KickedOffline.class);
			startActivity(intent);
		}
		// 播放TV关闭效果
		if (ApplicationContext.playTvOff) {
			// Replacing the content view detaches the game_lobby views, so the view fields bound
			// in onCreate no longer appear on screen. The flag is cleared so the effect plays
			// once.
			setContentView(R.layout.off_tv_screen);
			View tvView = findViewById(R.id.tvScreen);
			Animation tvOff = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tv_off);
			tvOff.setAnimationListener(new LobbyAnimationListener(this, tvView));
			tvView.startAnimation(tvOff);
			ApplicationContext.playTvOff = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart");
		// The gift screen opens only when needRefresh is false. Android calls onRestart before
		// onResume, so giftScreenPending is set before onResume reads it.
		if(ApplicationContext.hasNewGift && !ApplicationContext.needRefresh){
			Intent intent = new Intent(this, MessageDetail.class);
			startActivity(intent);
			ApplicationContext.lobbyShown = false;
			giftScreenPending = true;
		}else{			
			ApplicationContext.lobbyShown = true;
		}
		// This resends the code-13 packet when the lobby returns on a different day from the
		// stored login day.
		if (DateFormatter.isNotToday(PreferenceStore.getCurrentLoginDay(this))) {
			ByteBuffer bb6_26 = PacketCodec.buildTimedAction(ApplicationContext.userId, 13);
			ApplicationContext.sendQueue.add(bb6_26);// 放入发送队列
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the IsExitApp screen instead of finishing the lobby. Returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, IsExitApp.class);
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 刷新头像、昵称、金币与魅力
	final void syncLobbyState() {
		// A missing head bitmap is replaced by the default, so setImageBitmap below always
		// receives the user's stored bitmap.
		if (ApplicationContext.userInfo.getHeadBitmap() == null) {
			ApplicationContext.userInfo.setHeadBitmap(ApplicationContext.getDefaultHeadBitmap());
		}
		headImage.setImageBitmap(ApplicationContext.userInfo.getHeadBitmap());
		nameText.setText(ApplicationContext.userInfo.getNickname());
		// The same rule as onResume applies: above 100000, the value is shown in units of 10,000
		// with a suffix.
		if(ApplicationContext.userInfo.getGold()>100000){
			goldText.setText(ApplicationContext.userInfo.getGold()/10000 + "万");
		}else{
			goldText.setText("" + ApplicationContext.userInfo.getGold());
		}
		if(ApplicationContext.userInfo.getCharm()>100000){
			charmText.setText(ApplicationContext.userInfo.getCharm()/10000 + "万");
		}else{
			charmText.setText(ApplicationContext.userInfo.getCharm() + "");
		}
	}

	/**
	 * Shows the not-enough-gold message in a dialog through DialogHelper, not as a toast.
	 */
	private void showNoGoldToast() {
		String value = this.getResources().getString(R.string.toast_no_gold);
		DialogHelper.showLackGoldDialog(this, value);
	}

	// 绘制循环：按 frameIndex 与 reverseOrder 决定四个房间图块的绘制顺序
	void drawLobby() {
		Canvas canvas = null;
		while (running) {
			if (ApplicationContext.needsRedraw) {
				try {
					// lockCanvas can return null when the surface is not ready, in which case this
					// pass draws nothing and needsRedraw stays set.
					canvas = surfaceHolder.lockCanvas();
					if (canvas != null) {
						// The background bitmap is stretched to the full screen size, whatever its
						// own dimensions.
						RectF background = new RectF(0, 0, ApplicationContext.screenWidth, ApplicationContext.screenHeight);
						canvas.drawBitmap(ApplicationContext.lobbyBackground, null, background, null);
						// A negative frameIndex uses its absolute value, so -5 takes the
						// remainder-1 order just like 5.
						if (!ApplicationContext.reverseOrder) {
							if (Math.abs(ApplicationContext.frameIndex) % 4 == 0) {
								drawScaledBitmap(canvas, ApplicationContext.vipImage, ApplicationContext.vipPointA,
										ApplicationContext.vipPointB, ApplicationContext.vipPointC, ApplicationContext.vipPointD);
								drawScaledBitmap(canvas, ApplicationContext.highImage, ApplicationContext.highPointA,
										ApplicationContext.highPointB, ApplicationContext.highPointC, ApplicationContext.highPointD);
								drawScaledBitmap(canvas, ApplicationContext.intermediateImage, ApplicationContext.intermediatePointA,
										ApplicationContext.intermediatePointB, ApplicationContext.intermediatePointC, ApplicationContext.intermediatePointD);
								drawScaledBitmap(canvas, ApplicationContext.primaryImage, ApplicationContext.primaryPointA,
										ApplicationContext.primaryPointB, ApplicationContext.primaryPointC, ApplicationContext.primaryPointD);
							} else if (Math.abs(ApplicationContext.frameIndex) % 4 == 1) {
								drawScaledBitmap(canvas, ApplicationContext.highImage, ApplicationContext.highPointA,
										ApplicationContext.highPointB, ApplicationContext.highPointC, ApplicationContext.highPointD);
								drawScaledBitmap(canvas, ApplicationContext.intermediateImage, ApplicationContext.intermediatePointA,
										ApplicationContext.intermediatePointB, ApplicationContext.intermediatePointC, ApplicationContext.intermediatePointD);
								drawScaledBitmap(canvas, ApplicationContext.vipImage, ApplicationContext.vipPointA,
										ApplicationContext.vipPointB, ApplicationContext.vipPointC, ApplicationContext.vipPointD);
								drawScaledBitmap(canvas, ApplicationContext.primaryImage, ApplicationContext.primaryPointA,
										ApplicationContext.primaryPointB, ApplicationContext.primaryPointC, ApplicationContext.primaryPointD);
							} else if (Math.abs(ApplicationContext.frameIndex) % 4 == 2) {
								drawScaledBitmap(canvas, ApplicationContext.intermediateImage, ApplicationContext.intermediatePointA,
										ApplicationContext.intermediatePointB, ApplicationContext.intermediatePointC, ApplicationContext.intermediatePointD);
								drawScaledBitmap(canvas, ApplicationContext.primaryImage, ApplicationContext.primaryPointA,
										ApplicationContext.primaryPointB, ApplicationContext.primaryPointC, ApplicationContext.primaryPointD);
								drawScaledBitmap(canvas, ApplicationContext.vipImage, ApplicationContext.vipPointA,
										ApplicationContext.vipPointB, ApplicationContext.vipPointC, ApplicationContext.vipPointD);
								drawScaledBitmap(canvas, ApplicationContext.highImage, ApplicationContext.highPointA,
										ApplicationContext.highPointB, ApplicationContext.highPointC, ApplicationContext.highPointD);
							} else if (Math.abs(ApplicationContext.frameIndex) % 4 == 3) {
								drawScaledBitmap(canvas, ApplicationContext.primaryImage, ApplicationContext.primaryPointA,
										ApplicationContext.primaryPointB, ApplicationContext.primaryPointC, ApplicationContext.primaryPointD);
								drawScaledBitmap(canvas, ApplicationContext.vipImage, ApplicationContext.vipPointA,
										ApplicationContext.vipPointB, ApplicationContext.vipPointC, ApplicationContext.vipPointD);
								drawScaledBitmap(canvas, ApplicationContext.highImage, ApplicationContext.highPointA,
										ApplicationContext.highPointB, ApplicationContext.highPointC, ApplicationContext.highPointD);
								drawScaledBitmap(canvas, ApplicationContext.intermediateImage, ApplicationContext.intermediatePointA,
										ApplicationContext.intermediatePointB, ApplicationContext.intermediatePointC, ApplicationContext.intermediatePointD);
							}
						} else if (Math.abs(ApplicationContext.frameIndex) % 4 == 0) {
							drawScaledBitmap(canvas, ApplicationContext.vipImage, ApplicationContext.vipPointA,
									ApplicationContext.vipPointB, ApplicationContext.vipPointC, ApplicationContext.vipPointD);
							drawScaledBitmap(canvas, ApplicationContext.primaryImage, ApplicationContext.primaryPointA,
									ApplicationContext.primaryPointB, ApplicationContext.primaryPointC, ApplicationContext.primaryPointD);
							drawScaledBitmap(canvas, ApplicationContext.intermediateImage, ApplicationContext.intermediatePointA,
									ApplicationContext.intermediatePointB, ApplicationContext.intermediatePointC, ApplicationContext.intermediatePointD);
							drawScaledBitmap(canvas, ApplicationContext.highImage, ApplicationContext.highPointA,
									ApplicationContext.highPointB, ApplicationContext.highPointC, ApplicationContext.highPointD);
						} else if (Math.abs(ApplicationContext.frameIndex) % 4 == 1) {
							drawScaledBitmap(canvas, ApplicationContext.highImage, ApplicationContext.highPointA,
									ApplicationContext.highPointB, ApplicationContext.highPointC, ApplicationContext.highPointD);
							drawScaledBitmap(canvas, ApplicationContext.vipImage, ApplicationContext.vipPointA,
									ApplicationContext.vipPointB, ApplicationContext.vipPointC, ApplicationContext.vipPointD);
							drawScaledBitmap(canvas, ApplicationContext.primaryImage, ApplicationContext.primaryPointA,
									ApplicationContext.primaryPointB, ApplicationContext.primaryPointC, ApplicationContext.primaryPointD);
							drawScaledBitmap(canvas, ApplicationContext.intermediateImage, ApplicationContext.intermediatePointA,
									ApplicationContext.intermediatePointB, ApplicationContext.intermediatePointC, ApplicationContext.intermediatePointD);
						} else if (Math.abs(ApplicationContext.frameIndex) % 4 == 2) {
							drawScaledBitmap(canvas, ApplicationContext.intermediateImage, ApplicationContext.intermediatePointA,
									ApplicationContext.intermediatePointB, ApplicationContext.intermediatePointC, ApplicationContext.intermediatePointD);
							drawScaledBitmap(canvas, ApplicationContext.highImage, ApplicationContext.highPointA,
									ApplicationContext.highPointB, ApplicationContext.highPointC, ApplicationContext.highPointD);
							drawScaledBitmap(canvas, ApplicationContext.vipImage, ApplicationContext.vipPointA,
									ApplicationContext.vipPointB, ApplicationContext.vipPointC, ApplicationContext.vipPointD);
							drawScaledBitmap(canvas, ApplicationContext.primaryImage, ApplicationContext.primaryPointA,
									ApplicationContext.primaryPointB, ApplicationContext.primaryPointC, ApplicationContext.primaryPointD);
						} else if (Math.abs(ApplicationContext.frameIndex) % 4 == 3) {
							drawScaledBitmap(canvas, ApplicationContext.primaryImage, ApplicationContext.primaryPointA,
									ApplicationContext.primaryPointB, ApplicationContext.primaryPointC, ApplicationContext.primaryPointD);
							drawScaledBitmap(canvas, ApplicationContext.intermediateImage, ApplicationContext.intermediatePointA,
									ApplicationContext.intermediatePointB, ApplicationContext.intermediatePointC, ApplicationContext.intermediatePointD);
							drawScaledBitmap(canvas, ApplicationContext.highImage, ApplicationContext.highPointA,
									ApplicationContext.highPointB, ApplicationContext.highPointC, ApplicationContext.highPointD);
							drawScaledBitmap(canvas, ApplicationContext.vipImage, ApplicationContext.vipPointA,
									ApplicationContext.vipPointB, ApplicationContext.vipPointC, ApplicationContext.vipPointD);
						}
						// The flag is cleared only after a full draw. If drawing throws, it stays
						// set and the next pass retries.
						ApplicationContext.needsRedraw = false;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any drawing failure recycles and reloads all tile bitmaps before the retry.
					LobbyFieldCarousel.recycleBitmaps();
					LobbyFieldCarousel.loadBitmaps(this);
				} finally {
					// The canvas is posted only when lockCanvas returned one, as SurfaceHolder
					// requires after a successful lock.
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
			try {
				// The 10 ms sleep limits polling to about a hundred checks per second.
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * top is scaled by screen height / 854 and left by screen width / 480. Callers pass pointA as
	 * top and pointB as left. The drawn size is bmWidth by bmHeight pixels without further
	 * scaling. For example, left 100 on a 720-pixel-wide screen gives x 150. A draw exception is
	 * caught here so one failing tile does not stop the others from drawing.
	 */
	static void drawScaledBitmap(Canvas canvas, Bitmap img, float top, float left, int bmWidth, int bmHeight) {
		float tx = ApplicationContext.screenWidth / 480f * left;
		float ty = ApplicationContext.screenHeight / 854f * top;
		RectF rectF = new RectF(tx, ty, tx + bmWidth, ty + bmHeight);
		try {
			canvas.drawBitmap(img, null, rectF, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only the first call after a resume does anything. A VIP entry opens ChooseVIPRoom without
	 * queuing a packet. The other rooms store the three selection flags (callers set exactly one),
	 * queue packet 6 and open InGamingProgress.
	 */
	private void enterRoomEntry(boolean sender, boolean isViV, boolean thirdRoom, boolean vipRoom) {
		if (!enteringRoom) {
			enteringRoom = true;
            if(vipRoom) {
                Intent entryIntent = new Intent(this, ChooseVIPRoom.class);
                startActivity(entryIntent);
            } else {
                ApplicationContext.firstRoomSelected = sender;
                ApplicationContext.secondRoomSelected = isViV;
                ApplicationContext.thirdRoomSelected = thirdRoom;
                PacketQueue.queuePacket(6);
                Intent entryIntent = new Intent(this, InGamingProgress.class);
                startActivity(entryIntent);
            }
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x, y; // 当前位置
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// The shared tile area is sized by the unpressed primary bitmap. The tile to press is
			// chosen by how its pointA compares with the other three. For example, with primary
			// 100, intermediate 200, high 300 and vip 50, intermediate is above 100 and 50 and
			// below 300, so it is pressed. If no ordering matches, no tile is pressed.
			if (areaLeft <= downX && downX <= areaLeft + ApplicationContext.primaryFieldLarge.getWidth() && areaTop <= downY
					&& downY <= areaTop + ApplicationContext.primaryFieldLarge.getHeight()) {
				// one-by-one compare
				if (ApplicationContext.intermediatePointA > ApplicationContext.primaryPointA && ApplicationContext.intermediatePointA < ApplicationContext.highPointA
						&& ApplicationContext.intermediatePointA > ApplicationContext.vipPointA) {
					ApplicationContext.intermediateImage = ApplicationContext.intermediateFieldLargePress;
					pressedSlot2 = true;
				} else if (ApplicationContext.primaryPointA < ApplicationContext.intermediatePointA && ApplicationContext.primaryPointA > ApplicationContext.highPointA
						&& ApplicationContext.primaryPointA > ApplicationContext.vipPointA) {
					ApplicationContext.primaryImage = ApplicationContext.primaryFieldLargePress;
					pressedSlot1 = true;
				} else if (ApplicationContext.highPointA > ApplicationContext.intermediatePointA && ApplicationContext.highPointA > ApplicationContext.primaryPointA
						&& ApplicationContext.highPointA < ApplicationContext.vipPointA) {
					ApplicationContext.highImage = ApplicationContext.highFieldLargePress;
					pressedSlot3 = true;
				} else if (ApplicationContext.vipPointA > ApplicationContext.intermediatePointA && ApplicationContext.vipPointA < ApplicationContext.primaryPointA
						&& ApplicationContext.vipPointA > ApplicationContext.highPointA) {
					ApplicationContext.vipImage = ApplicationContext.vipFieldLargePress;
					pressedSlot4 = true;
				}
			}
			// The rank and list zones are half the tile size. If a point falls in both, the list
			// zone wins, because it is checked last.
			if (rankLeft <= downX && downX <= rankLeft + ApplicationContext.primaryFieldLarge.getWidth() / 2 && rankTop <= downY && downY <= rankTop
					+ ApplicationContext.primaryFieldLarge.getHeight() / 2) {
				turnLeftPending = true;
				turnRightPending = false;
			}
			if (listLeft <= downX && downX <= listLeft + ApplicationContext.primaryFieldLarge.getWidth() / 2 && listTop <= downY && downY <= listTop
					+ ApplicationContext.primaryFieldLarge.getHeight() / 2) {
				turnLeftPending = false;
				turnRightPending = true;
			}
			// A redraw is requested so the pressed image appears at once.
			ApplicationContext.needsRedraw = true;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			x = event.getX();
			y = event.getY();
			// 未滑动时，判断点击坐标是否落在区域内
			if (Math.abs(x - downX) < 30 && Math.abs(y - downY) < 30) {
				// Each slot needs at least its own roomMinGold entry (indexes 0 to 3). Nothing
				// happens if the user or the minimums are still null.
				if (ApplicationContext.userInfo != null && ApplicationContext.roomMinGold != null) {
					if (pressedSlot1) {
						if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[0]) {
							enterRoomEntry(true, false, false, false);
						} else {
							showNoGoldToast();
						}
					} else if (pressedSlot2) {
						if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[1]) {
							enterRoomEntry(false, true, false, false);
						} else {
							showNoGoldToast();
						}
					} else if (pressedSlot3) {
						if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[2]) {
							enterRoomEntry(false, false, true, false);
						} else {
							showNoGoldToast();
						}
					} else if (pressedSlot4) {
						if (ApplicationContext.userInfo.getGold() >= ApplicationContext.roomMinGold[3]) {
							enterRoomEntry(false, false, false, true);
						} else {
							showNoGoldToast();
						}
					}
				}
				// Turns from the rank and list zones run only on a tap and only while swiping is
				// enabled. Both flags are cleared either way.
				if (turnLeftPending) {
					if (ApplicationContext.swipeEnabled) {
						LobbyFieldCarousel.applyDirection(90);
					}
					turnLeftPending = false;
					turnRightPending = false;
				} else if (turnRightPending) {
					if (ApplicationContext.swipeEnabled) {
						LobbyFieldCarousel.applyDirection(-90);
					}
					turnLeftPending = false;
					turnRightPending = false;
				}
			}

			// This restores the unpressed image of the pressed tile, after a tap or a drag.
			if (pressedSlot1) {
				ApplicationContext.primaryImage = ApplicationContext.primaryFieldLarge;
				pressedSlot1 = false;
			} else if (pressedSlot2) {
				ApplicationContext.intermediateImage = ApplicationContext.intermediateFieldLarge;
				pressedSlot2 = false;
			} else if (pressedSlot3) {
				ApplicationContext.highImage = ApplicationContext.highFieldLarge;
				pressedSlot3 = false;
			} else if (pressedSlot4) {
				ApplicationContext.vipImage = ApplicationContext.vipFieldLarge;
				pressedSlot4 = false;
			}

			// 判断按下位置是否在滑动区域
			if (downY >= ApplicationContext.dragMinY && downY <= ApplicationContext.dragMaxY && ApplicationContext.swipeEnabled) {
				dragY = event.getY();
				float tempDragY = dragY - downY;
				if (Math.abs(tempDragY) > 30) {
					LobbyFieldCarousel.applyDirection(tempDragY);
				}
			}
			ApplicationContext.needsRedraw = true;
			break;
		}
		return false;
	}
	@Override
	protected void onPause(){
		super.onPause();
		// Recording the score here means the next onResume animates only a gain made while the
		// lobby was paused.
		lastScore = ApplicationContext.userInfo.getScore();
	}
}
