package com.jalveren.mahjong;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalveren.backstage.BindService;
import com.jalveren.mahjong.game.SceneAdapter;
import com.jalveren.yqdmj.model.GameSetting;
import com.jalveren.yqdmj.model.RoomInfo;
import com.jalveren.yqdmj.model.UserInfo;
import com.jalveren.mahjong.util.BitmapLoader;
import com.jalveren.mahjong.util.ConfigLoader;
import com.jalveren.mahjong.util.CrashHandler;
import com.jalveren.mahjong.util.LocalDataManager;
import com.yy.sdk.ClientListener;
import com.yy.sdk.SdkClient;
import com.yy.sdk.SdkEnvironmentChecker;
import com.yy.sdk.LoginType;
import com.yy.sdk.ErrorCode;
import com.yy.sdk.ClientType;
import com.yy.sdk.ResultCode;
import com.yy.sdk.UserStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Application subclass that keeps process-wide state in static fields. Static helpers that touch
 * instance work only after onCreate has run, because instance stays null until then.
 */
public class ApplicationContext extends Application
  implements ClientListener
{
  private static final String TAG = ApplicationContext.class.getSimpleName();
  public static ApplicationContext instance = null;
  public static LocalDataManager utilInstance = null;
  public static BindService bindService = null;

  public static String db;

  public static int userType = 0;
  public static String accountName = "";
  public static String token = "";
  public static String sessionKey = "";
  public static String deviceCode = "";
  public static String appVersion = "";
  public static String channelId = "";

  public static float density = 0.0F;
  public static float scaleX = 0.0F;
  public static float scaleY = 0.0F;
  public static float fontScale = 0.0F;

  public static boolean debugMode = false;
  public static boolean loggedIn = false;
  public static String lastRoomCode = "";
  public static int reconnectCount = 0;
  public static String lastError = "";

  public static int gameState = 0;
  public static int roomType = 0;

  public static final String systemVersion = Build.VERSION.RELEASE;
  public static String shareText = "";
  public static Bitmap shareBitmap = null;
  public static Bitmap headBitmap = null;
  public static String lastMessage = "";
  public static long lastTime = 0L;
  public static String headUrl = "";
  public static String nickName = "";

  public static int bottomMode = 1;
  public static int maxPlayers = 3;

  public static String[] betLabels = { "1万底", "5万底", "20万底", "100万底" };

  public static List friendList = new ArrayList();

  public static List blackList = new ArrayList();

  public static List giftList = new ArrayList();

  public static List chatList = new ArrayList();

  public static List demandList = new ArrayList();

  public static String roomId = "";

  public static boolean isPlaying = false;

  public static boolean soundEnabled = true;

  public static float tileScaleX = 0.0F;
  public static float tileScaleY = 0.0F;

  public static int tileWidth = 0;

  public static int tileHeight = 0;
  public static Matrix tileMatrix = null;

  public static boolean vibrateEnabled = true;

  public static int seatCount = 0;

  public static long startTime = 0L;

  public static int handTileCount = 0;

  public static int discardCount = 0;

  public static boolean inGame = false;

  public static Bitmap shareImage = null;

  public static String shareFilePath = "/com.jalveren/files/share.jpg.yjy";

  public static boolean cacheReady = false;
  public static boolean networkReady = false;
  public static boolean firstLaunch = false;

  public static int[] pointLevels = { 10001, 10002, 10003, 10004, 10005, 10006, 10007 };

  public static String agentCode = "";

  public static List messageList = new ArrayList();

  public static int[] pointArray = null;

  public static boolean loginSuccess = false;

  public static List recommendList = new ArrayList();

  public static List letterList = new ArrayList();

  public static boolean hasUpdate = false;
  public static int updateVersion = 0;
  public static String updateUrl = "";
  public static String updateDesc = "";
  public static String updateTitle = "";

  public static boolean autoLogin = true;
  public static boolean soundOn = true;
  public static boolean showRedDot = false;
  public static boolean showBadge = false;
  public static boolean inviteEnabled = false;
  public static boolean giftEnabled = false;
  public static boolean chatEnabled = false;
  public static boolean tipsShown = false;
  public static boolean guideShown = false;
  public static boolean rechargeShown = false;
  public static boolean vipShown = false;
  public static boolean ratingShown = false;
  public static boolean adShown = false;
  public static boolean adClicked = false;
  public static boolean pushEnabled = false;
  public static boolean cloudSync = false;
  public static boolean animationEnabled = true;
  public static boolean vibrationFeedback = true;

  public static int coinCount = 0;
  public static int goldCount = 0;
  public static int diamondCount = 0;
  public static int ticketCount = 0;
  public static boolean isLocked = false;
  public static int specialUserId = 100008;
  public static int lastRank = 0;
  public static int lastLevel = 0;
  public static boolean tournamentOpen = false;

  public static int systemUserId = 100009;
  public static Set blockedIds = new HashSet();
  public static Bitmap avatarBitmap = null;
  public static Uri photoUri = null;
  public static boolean photoSelected = false;
  public static boolean cropEnabled = false;
  public static boolean flashOn = false;
  public static int cameraId = 0;
  public static int photoCount = 0;
  public static List photoList = new ArrayList();

  public static Bitmap cardBitmap = null;
  public static Bitmap tileBitmap = null;
  public static Bitmap bgBitmap = null;
  public static Bitmap iconBitmap = null;
  public static Bitmap bannerBitmap = null;
  public static Bitmap buttonBitmap = null;
  public static Bitmap frameBitmap = null;
  public static Bitmap emojiBitmap = null;
  public static Bitmap avatarFrameBitmap = null;
  public static Bitmap badgeBitmap = null;
  public static Bitmap rankBitmap = null;
  public static Bitmap levelBitmap = null;
  public static Bitmap coinBitmap = null;

  public static float handLeftX = 225.0F;

  public static float handTopY = 665.0F;

  public static int handOffsetX = 142;
  public static int handOffsetY = 269;

  public static int handIndex = 0;

  public static int discardIndex = 0;

  public static Bitmap handBitmap = null;

  public static int tileSpacing = 49;

  public static int meldStartX = 369;

  public static int meldCount = 0;

  public static int flowerCount = 0;

  public static Bitmap flowerBitmap = null;

  public static int discardStartX = 144;
  public static int discardStartY = 570;

  public static int discardRow = 0;

  public static int discardCol = 0;

  public static Bitmap discardBitmap = null;

  public static int seatLeftX = 180;

  public static int seatTopY = 359;

  public static int seatIndex = 0;

  public static int seatOffset = 0;

  public static Bitmap seatBitmap = null;

  public static List seatList = new ArrayList();

  public static List playerList = new ArrayList();

  public static List waitList = new ArrayList();

  public static List resultList = new ArrayList();

  public static int appId = 40000001;
  public static boolean needKick = false;
  public static boolean shakeEnabled = true;
  public static boolean soundFxEnabled = true;
  public static boolean musicEnabled = true;
  public static boolean notifyEnabled = true;
  public static boolean badgeEnabled = true;
  public static boolean voiceEnabled = true;
  public static long loginTime = 0L;
  public static long heartbeatInterval = 0L;

  public static List noticeList = new ArrayList();

  public static List activityList = new ArrayList();

  public static List rankList = new ArrayList();

  public static List mailList = new ArrayList();

  public static boolean reconnecting = false;
  public static boolean isBackground = false;
  public static boolean exitRequested = false;

  // shorter side of the display
  public static int screenWidth = 0;

  // longer side of the display
  public static int screenHeight = 0;

  private static Bitmap sDefaultHeadBitmap = null;

  public static boolean serviceStarted = false;

  /**
   * The synchronized wrappers lock single calls only. Code that iterates pendingMessages,
   * incomingMessages, outgoingMessages or voiceQueue must hold the list's own lock while it loops.
   */
  public static List pendingMessages = Collections.synchronizedList(new ArrayList());

  private static MediaPlayer notificationPlayer = null;

  private static WindowManager windowManager = null;

  private static WindowManager.LayoutParams layoutParams = null;

  public static String notificationService = "notification";
  public static int notificationCount = 0;

  public static List incomingMessages = Collections.synchronizedList(new ArrayList());
  public static List outgoingMessages = Collections.synchronizedList(new ArrayList());

  public static List shopList = new ArrayList();
  public static List goodsList = new ArrayList();
  public static List orderList = new ArrayList();
  public static Map configMap = new HashMap();
  public static List dailyTaskList = new ArrayList();
  public static List achievementList = new ArrayList();
  public static List propList = new ArrayList();
  public static List rewardList = new ArrayList();
  public static List signInList = new ArrayList();
  public static List announcementList = new ArrayList();
  public static List matchList = new ArrayList();
  public static List matchRewardList = new ArrayList();
  public static List matchRankList = new ArrayList();
  public static List historyList = new ArrayList();
  public static List replayList = new ArrayList();
  public static List friendRequestList = new ArrayList();
  public static List onlineFriendList = new ArrayList();
  public static List recentPlayerList = new ArrayList();
  public static List privateMessageList = new ArrayList();
  public static List systemMessageList = new ArrayList();
  public static List tableList = new ArrayList();
  public static List roomList = new ArrayList();
  public static List hallList = new ArrayList();

  public static UserInfo userInfo = new UserInfo();
  public static GameSetting gameSetting = new GameSetting();

  public static boolean reconnectPending = false;
  public static boolean kickedOut = false;
  public static boolean autoReconnect = true;

  public static List broadcastList = new ArrayList();

  public static int unreadMessageCount = 0;
  public static int unreadMailCount = 0;
  public static boolean hasNewMail = false;

  public static RoomInfo roomInfo = new RoomInfo();

  public static TextView tipsView = null;
  public static boolean tipsShowing = false;
  public static boolean tipsEnabled = true;
  public static int tipsCount = 0;

  public static boolean matchJoined = false;
  public static int matchId = 0;
  public static int matchRound = 0;
  public static int matchRank = 0;
  public static boolean matchStarted = false;
  public static boolean matchFinished = false;
  public static boolean matchEliminated = false;
  public static int matchScore = 0;
  public static String matchName = "";
  public static String matchReward = "";

  public static boolean rechargePending = false;
  public static int rechargeAmount = 0;
  public static int rechargeType = 0;
  public static List rechargeList = new ArrayList();

  public static boolean payInProgress = false;
  public static boolean paySuccess = false;
  public static int payResult = 0;

  public static List voiceQueue = Collections.synchronizedList(new ArrayList());

  public static ReentrantLock sendLock = new ReentrantLock();
  public static ReentrantLock receiveLock = new ReentrantLock();

  // 0 selects the SDK test environment, anything else the published one
  public static int environmentType = 1;

  public static String appKey = "YOUR_APP_KEY";
  public static String appSecret = "YOUR_APP_SECRET";

  public static final LoginType loginType = LoginType.TYPE_USERNAME;

  public static String sdkUserId = "";
  public static String sdkToken = "";
  public static String sdkNickName = "";
  public static int sdkState = 0;

  public static String shareTitle = "";
  public static String shareContent = "";
  public static String shareUrl = "";
  public static String shareIconUrl = "";
  public static String downloadUrl = "";
  public static String serviceQQ = "";
  public static String servicePhone = "";
  public static String serviceWeChat = "";
  public static String noticeTitle = "";
  public static String noticeContent = "";
  public static String activityTitle = "";
  public static String activityContent = "";

  public static int shareType = 0;

  public static List shareChannelList = new ArrayList();
  public static List activityInfoList = new ArrayList();

  public static String channelName = "";

  public static String packageName = "";

  public static String versionName = "";

  public static int versionCode = 0;

  public SdkClient mSdkClient;

  /**
   * A HashSet, so registering the same callback twice leaves one entry and it is notified once.
   */
  private HashSet<SdkCallback> listeners = new HashSet<SdkCallback>();

  /**
   * The action string is also used as the extra's key, so receivers read the int under the action
   * name. Needs instance, so it must not be called before onCreate.
   */
  public static void sendIntentWithExtra(String paramString, int paramInt) {
    Intent localIntent = new Intent();
    localIntent.setAction(paramString);
    localIntent.putExtra(paramString, paramInt);
    instance.sendBroadcast(localIntent);
  }

  /**
   * Runs the display query only while either dimension is still 0; later calls reuse the stored
   * values.
   */
  public static void initScreenSize()
  {
    if ((screenHeight == 0) || (screenWidth == 0)) {
      DisplayMetrics localDisplayMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
      // Sorts the sides so screenWidth is always the shorter one, whatever the current
      // orientation. A 1920x1080 landscape reading gives screenWidth 1080 and screenHeight 1920.
      if (localDisplayMetrics.widthPixels <= localDisplayMetrics.heightPixels) {
        screenWidth = localDisplayMetrics.widthPixels;
        screenHeight = localDisplayMetrics.heightPixels;
      } else {
        screenHeight = localDisplayMetrics.widthPixels;
        screenWidth = localDisplayMetrics.heightPixels;
      }
    }
    // Runs on every call, even when the cached size is reused, so the layout is re-adapted each
    // time.
    SceneAdapter.adapt(screenWidth, screenHeight);
  }

  /**
   * Decoded on first use and cached. If the decode gives null, the field stays null and the next
   * call tries again.
   */
  public static Bitmap getDefaultHeadBitmap() {
    if (sDefaultHeadBitmap == null) {
      BitmapLoader.getInstance();
      sDefaultHeadBitmap = BitmapLoader.loadBitmap(instance, R.drawable.app_default_head, null);
    }
    return sDefaultHeadBitmap;
  }

  /**
   * Each call creates a new player and overwrites the stored reference. MediaPlayer.create returns
   * null when it cannot create the player, so callers must check for null.
   */
  public static MediaPlayer getNotificationPlayer() {
    notificationPlayer = MediaPlayer.create(instance, R.raw.notificationsound);
    if (notificationPlayer != null) {
      notificationPlayer.setOnCompletionListener(new SoundCompletionListener());
    }
    return notificationPlayer;
  }
  /**
   * Cached after the first lookup. Needs instance to be set, so it cannot run before onCreate.
   */
  public static WindowManager getWindowManager() {
    if (windowManager == null) {
      windowManager = (WindowManager)instance.getSystemService("window");
    }
    return windowManager;
  }

  /**
   * The object is built once and shared by every caller. A caller that changes it affects later
   * callers too.
   */
  public static WindowManager.LayoutParams getLayoutParams() {
    if (layoutParams == null) {
      layoutParams = new WindowManager.LayoutParams(-1, 4);
      layoutParams.windowAnimations = 0;
      // -3 is PixelFormat.TRANSLUCENT, 8 is FLAG_NOT_FOCUSABLE and 48 is Gravity.TOP, so the
      // window sits at the top and does not take input focus.
      layoutParams.format = -3;
      layoutParams.flags = 8;
      layoutParams.gravity = 48;
    }
    // Width and height are reset on every call (MATCH_PARENT and WRAP_CONTENT), so sizes a
    // previous caller changed do not carry over.
    layoutParams.width = -1;

    layoutParams.height = -2;
    return layoutParams;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();


    // Must be assigned first: the static helpers and the broadcast sender read instance.
    instance = this;

    // A missing or bad config file only prints a stack trace, so startup always goes on to the SDK
    // setup.
    loadResourceData(); 

    mSdkClient = SdkEnvironmentChecker.getInstance(this);

    // The environment is chosen before this object is registered as the SDK's listener.
    if(environmentType == 0) {
      mSdkClient.setClientType(ClientType.TYPE_TEST);
      Log.i(TAG, "EnvironmentType.TYPE_TEST");
    }else {
      mSdkClient.setClientType(ClientType.TYPE_PUSHLISHED);
      Log.i(TAG, "EnvironmentType.TYPE_PUSHLISHED");
    }
    // From here on the SDK calls back into the ClientListener methods below.
    mSdkClient.setListener(this);
    Log.i(TAG, "Load mMobileSdk!");

   
    // Installed last, so an exception thrown earlier in onCreate does not reach this handler.
    CrashHandler crashHandler = CrashHandler.getInstance(getApplicationContext());
    Thread.setDefaultUncaughtExceptionHandler(crashHandler);
  }

  public static void loadResourceData()
  {
    // When external storage is not mounted, the parent path is empty and the file is not looked up
    // under the account folder.
    String str = Environment.getExternalStorageState().equals("mounted")
        ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.jalveren/account/"
        : "";

    try
    {
      File localFile = new File(str, "resourcedata.xml");
      FileInputStream localFileInputStream = new FileInputStream(localFile);

      ConfigLoader localConfigLoader = new ConfigLoader();
      localConfigLoader.loadConfig(localFileInputStream);
    } catch (FileNotFoundException localFileNotFoundException) {
      localFileNotFoundException.printStackTrace();
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  /**
   * The argument is used only on the first call. Later calls return the existing manager whatever
   * value they pass.
   */
  public static LocalDataManager getUtilInstance(int paramInt)
  {
    if (utilInstance == null) {
      utilInstance = LocalDataManager.init(instance, paramInt);
    }
    return utilInstance;
  }

  public final void addListener(SdkCallback callback) {
    // Locks the same set that the notify methods iterate, so a registration from another thread
    // waits until a notification round has finished.
    synchronized (listeners) {
      listeners.add(callback);
    }
  }

  @Override
  public final void onLoggedIn() {
    // Callbacks run while the set is locked. A callback must not call addListener from inside the
    // loop: it would change the HashSet during iteration, and the iterator throws
    // ConcurrentModificationException.
    synchronized (listeners) {
      for (SdkCallback ob : this.listeners) {
        ob.onSdkStarted();
      }
    }
  }

  @Override
  public final void onDisconnected() {
    synchronized (listeners) {
      for (SdkCallback ob : this.listeners)
        ob.onSdkReconnecting();
    }
  }

  /**
   * Passes null as the error, so every onSdkFailed implementation must accept a null code.
   */
  @Override
  public final void onReconnecting()
  {
    synchronized (listeners) {
      for (SdkCallback ob : this.listeners)
        ob.onSdkFailed(null);
    }
  }

  @Override
  public final void onError(ErrorCode paramErrorCode)
  {
    synchronized (listeners) {
      for (SdkCallback ob : this.listeners)
        ob.onSdkFailed(paramErrorCode);
    }
  }

  @Override
  public final void onStopped() {
    Log.i(TAG, "Client->onIncomingCall...");
  }

  @Override
  public final void onResult(int paramInt, ResultCode paramResultCode) {
    // Calls a() on the result code directly, so a null result code throws here before the lock is
    // taken.
    Log.i("onClientTrasmitMessageRes", "msgid=" + paramInt + ", res=" + paramResultCode.getCode());
    synchronized (listeners) {
      for (Object object : this.listeners) {
      }
    }
  }

  @Override
  public final void onNotify(String paramString1, String paramString2) {
    Log.i("onClientTrasmitMessageRes", "userId=" + paramString1 + ", msg=" + paramString2);
    synchronized (listeners) {
      Iterator localIterator = this.listeners.iterator();
      while (localIterator.hasNext()) {
        Object ob = localIterator.next();
      }
    }
  }

  @Override
  public final void onUserStatus(String paramString, UserStatus paramUserStatus)
  {
    String str = "onUserQueryResult, user:" + paramString + ",state:" + paramUserStatus;
    Log.i(TAG, str);
  }
}
