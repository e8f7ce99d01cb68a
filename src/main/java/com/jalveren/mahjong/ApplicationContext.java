/*
 * Holds the game client's process-wide state in static fields that screens, parsers and the
 * backstage service read and write directly. It also bridges the SDK client to a set of
 * SdkCallback listeners. onCreate publishes the instance, reads the resource configuration file,
 * creates the SDK client with this object as its listener and then installs the crash handler.
 * sendIntentWithExtra, initScreenSize, getDefaultHeadBitmap, getNotificationPlayer,
 * getWindowManager and getUtilInstance all dereference instance, so they can only run after
 * onCreate has assigned it. SDK events arrive through the ClientListener methods and are passed on
 * to the registered callbacks while the listener set's monitor is held. Apart from a few
 * synchronized list wrappers and exposed ReentrantLocks, the statics have no synchronization of
 * their own, so callers on different threads must coordinate themselves.
 */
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
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.ClubInfo;
import com.jalveren.yqdmj.model.GameSetting;
import com.jalveren.yqdmj.model.HandInfo;
import com.jalveren.yqdmj.model.LoginReward;
import com.jalveren.yqdmj.model.SeatPlayerInfo;
import com.jalveren.yqdmj.model.PointInfo;
import com.jalveren.yqdmj.model.TaskAward;
import com.jalveren.yqdmj.model.TableInfo;
import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.yqdmj.model.TaskStats;
import com.jalveren.yqdmj.model.TileInfo;
import com.jalveren.yqdmj.model.RoomInfo;
import com.jalveren.yqdmj.model.UserInfo;
import com.jalveren.yqdmj.model.UserProfile;
import com.jalveren.yqdmj.model.WinStreakRecorder;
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
import java.io.IOException;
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
 * The framework creates one Application object per process and calls its onCreate before any
 * activity, service or receiver object exists. Every static helper that reads instance depends on
 * that ordering.
 */
public class ApplicationContext extends Application
  implements ClientListener
{
  private static final String TAG = ApplicationContext.class.getSimpleName();
  /**
   * Assigned once in onCreate and never cleared. Until then it is null, and any helper that
   * dereferences it would throw a NullPointerException.
   */
  public static ApplicationContext instance = null;
  /**
   * Created on the first getUtilInstance call and reused afterwards, so it reflects only the user
   * id passed on that first call.
   */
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

  /**
   * Read from Build.VERSION.RELEASE once, during class initialization, and final after that.
   */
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

  public static List<HandInfo> giftList = new ArrayList<HandInfo>();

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

  /**
   * Has seven entries, the same length as roomTypes, seatIds, ruleLimits, roomMinGold and
   * roomTileTotals, so a valid index runs from 0 to 6 in each of them.
   */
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

  /**
   * Filled lazily by getDefaultHeadBitmap; once set, the same bitmap object is handed to every
   * caller, so no caller may recycle it.
   */
  private static Bitmap sDefaultHeadBitmap = null;

  public static boolean serviceStarted = false;

  /**
   * Collections.synchronizedList makes each single call atomic. Iterating, or checking the size
   * and then removing, still needs a synchronized block on the list object itself.
   */
  public static List pendingMessages = Collections.synchronizedList(new ArrayList());

  /**
   * Overwritten by every getNotificationPlayer call, so it refers only to the most recently
   * created player.
   */
  private static MediaPlayer notificationPlayer = null;

  /**
   * Null until getWindowManager first runs; after that it holds the cached service.
   */
  private static WindowManager windowManager = null;

  /**
   * Null until getLayoutParams first builds the shared object.
   */
  private static WindowManager.LayoutParams layoutParams = null;

  public static String notificationService = "notification";
  public static int notificationCount = 0;

  /**
   * Follows the same rule as pendingMessages: single calls are atomic, but compound steps and
   * iteration need the list's own monitor.
   */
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

  /**
   * Wrapped like pendingMessages, so producers and consumers on different threads can add and
   * remove entries one call at a time.
   */
  public static List voiceQueue = Collections.synchronizedList(new ArrayList());

  public static ReentrantLock sendLock = new ReentrantLock();
  public static ReentrantLock receiveLock = new ReentrantLock();

  // 0 selects the SDK test environment, anything else the published one
  public static int environmentType = 1;

  public static String appKey = "YOUR_APP_KEY";
  public static String appSecret = "YOUR_APP_SECRET";

  /**
   * Fixed when the class loads; username login is the only login type this class exposes.
   */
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

  /**
   * Outgoing packets, queued by every screen and the backstage threads and drained by the socket
   * thread in SocketClientThread (head first).
   */
  public static List sendQueue = Collections.synchronizedList(new ArrayList());

  // profile card of the player last looked up (ObjectCards); the own profile is userInfo
  public static UserInfo cardInfo = new UserInfo();

  // server messages (MessageParser)
  public static int acceptedFriendId = 0;
  public static List actionRecords = new ArrayList();
  public static List applyList = new ArrayList();
  public static List<CardInfo> attentionList = new ArrayList<CardInfo>();
  public static boolean autoEnter = false;
  public static boolean autoThanks = false;
  public static boolean awardSucceeded = false;
  public static String bindAccount = "";
  public static boolean canEditNickname = false;
  public static Map cardInfoMap = new HashMap();
  public static List cardInfos = new ArrayList();
  public static List chatCache = new ArrayList();
  public static int chatUserId = 0;
  public static TaskAward currentTask = new TaskAward();
  public static List firstTablePositions = new ArrayList();
  public static List friendApplyList = new ArrayList();
  public static boolean friendApplyMuted = false;
  public static List friendCache = new ArrayList();
  public static boolean friendFlag = false;
  public static List friendIds = new ArrayList();
  public static Map friendMap = new HashMap();
  public static List giftCache = new ArrayList();
  public static List giftMessages = new ArrayList();
  public static boolean giftNoticeRead = false;
  public static List giftRequestList = new ArrayList();
  public static String gradeContent = "";
  public static String gradeTitle = "";
  public static boolean hasNewFriendApply = false;
  public static boolean hasNewLetter = false;
  public static boolean hasNewTableInvite = false;
  public static boolean isReconnect = false;
  public static boolean isVipMember = false;
  public static long lastActiveTime = 0L;
  public static int lastSenderId = 0;
  public static String lastSenderName = "";
  public static String lastSenderSignature = "";
  public static boolean letterMuted = false;
  public static ReentrantLock listLock = new ReentrantLock();
  public static String loginMessage = "";
  public static String loginRemark = "";
  public static int monthCardRestDays = 0;
  public static int monthCardShopId = 0;
  public static int monthCardStatus = 0;
  public static boolean needRefresh = false;
  public static List noticeCache = new ArrayList();
  public static boolean noticeEnabled = false;
  public static String password = "";
  public static List pendingFriendApplies = new ArrayList();
  public static List pendingLetters = new ArrayList();
  public static List pendingTableInvites = new ArrayList();
  public static ReentrantLock playerMapLock = new ReentrantLock();
  public static List praiseCache = new ArrayList();
  public static List primarySeatViews = new ArrayList();
  public static List rankList1 = new ArrayList();
  public static List rankList2 = new ArrayList();
  public static List rankList3 = new ArrayList();
  public static List rankList4 = new ArrayList();
  public static long referrerId = 0L;
  public static long referrerNumber = 0L;
  public static int refusedUserId = 0;
  public static int regType = 0;
  public static List<CardInfo> relationList = new ArrayList<CardInfo>();
  public static List requestMessages = new ArrayList();
  public static boolean requestNoticeRead = false;
  public static boolean resetAccountFile = false;
  /**
   * Seven zero-filled slots until something writes them; valid indices are 0 through 6.
   */
  public static int[] roomTypes = new int[7];
  public static List roundCache = new ArrayList();
  public static int roundCounter = 0;
  public static List roundRecords = new ArrayList();
  public static boolean saveAccountPending = false;
  /**
   * Has the same seven-slot shape as roomTypes and starts at zero in every slot.
   */
  public static int[] seatIds = new int[7];
  public static List secondTablePositions = new ArrayList();
  public static List secondarySeatViews = new ArrayList();
  public static int superMonthCardRestDays = 0;
  public static int superMonthCardShopId = 0;
  public static int superMonthCardStatus = 0;
  public static List tableInviteList = new ArrayList();
  public static boolean tableInviteMuted = false;
  public static ReentrantLock tableLock = new ReentrantLock();
  public static TaskStats taskStats = new TaskStats();
  public static List tertiarySeatViews = new ArrayList();
  public static List thirdTablePositions = new ArrayList();
  public static int totalCount = 0;
  public static boolean useIdAsAccount = false;
  public static List userCache = new ArrayList();
  public static int userId = 0;
  public static int userLevel = 0;
  public static int winCount = 0;
  public static WinStreakRecorder winStreakRecorder = new WinStreakRecorder();

  // table screens (game)
  public static List chatMessages = new ArrayList();
  public static int currentPlayerId = 0;
  public static SeatPlayerInfo currentPlayerInfo = null;
  public static int fullPageInviteCount = 0;
  public static boolean giftEnabled0 = false;
  public static boolean giftEnabled1 = false;
  public static boolean giftEnabled2 = false;
  public static boolean giftEnabled3 = false;
  public static boolean giftEnabled4 = false;
  public static boolean giftEnabled5 = false;
  public static boolean giftSendSucceeded = false;
  public static int giftTargetId = 0;
  public static boolean inTable = false;
  public static int invitePageIndex = 0;
  public static List invitedIds = new ArrayList();
  public static boolean isObtainGoldRequested = false;
  public static boolean isTipEnabled = false;
  public static boolean microphoneOn = false;
  public static boolean mobileConnected = false;
  public static boolean musicOn = true;
  public static List onlineFriendStates = new ArrayList();
  public static List onlineFriends = new ArrayList();
  public static int pendingExit = 0;
  public static List roundResults = new ArrayList();
  /**
   * Another seven-slot array, all zero until written.
   */
  public static int[] ruleLimits = new int[7];
  public static Matrix scaleMatrix = null;
  public static ReentrantLock sceneLock = new ReentrantLock();
  public static Bitmap screenBitmap = null;
  public static boolean sdkOnline = false;
  public static Map seatMap = new HashMap();
  public static boolean speakerOn = false;
  public static ReentrantLock stateLock = new ReentrantLock();
  public static int tableCounter = 0;
  public static int tableId = 0;
  public static boolean tableJoined = false;
  public static List tableMessages = new ArrayList();
  public static boolean tableStarted = false;
  public static List topUpItems = new ArrayList();
  public static String userName = "";
  public static boolean yyPhone = false;
  public static boolean yySpeaker = false;

  // lobby carousel (LobbyFieldCarousel)
  public static Bitmap highFieldLarge = null;
  public static Bitmap highFieldLargeNo = null;
  public static Bitmap highFieldLargePress = null;
  public static List<PointInfo> highFrames = new ArrayList<PointInfo>();
  public static Bitmap highImage = null;
  public static int highPointA = 0;
  public static int highPointB = 0;
  public static int highPointC = 0;
  public static int highPointD = 0;
  public static Bitmap intermediateFieldLarge = null;
  public static Bitmap intermediateFieldLargeNo = null;
  public static Bitmap intermediateFieldLargePress = null;
  public static List<PointInfo> intermediateFrames = new ArrayList<PointInfo>();
  public static Bitmap intermediateImage = null;
  public static int intermediatePointA = 0;
  public static int intermediatePointB = 0;
  public static int intermediatePointC = 0;
  public static int intermediatePointD = 0;
  public static Bitmap lobbyBackground = null;
  public static Bitmap primaryFieldLarge = null;
  public static Bitmap primaryFieldLargeNo = null;
  public static Bitmap primaryFieldLargePress = null;
  public static List<PointInfo> primaryFrames = new ArrayList<PointInfo>();
  public static Bitmap primaryImage = null;
  public static int primaryPointA = 0;
  public static int primaryPointB = 0;
  public static int primaryPointC = 0;
  public static int primaryPointD = 0;
  public static boolean sequenceDone = false;
  public static Bitmap vipFieldLarge = null;
  public static Bitmap vipFieldLargeNo = null;
  public static Bitmap vipFieldLargePress = null;
  public static List<PointInfo> vipFrames = new ArrayList<PointInfo>();
  public static Bitmap vipImage = null;
  public static int vipPointA = 0;
  public static int vipPointB = 0;
  public static int vipPointC = 0;
  public static int vipPointD = 0;

  // start, lobby and dialogs
  public static int activeTableRule = 0;
  public static List avatarList = new ArrayList();
  public static List boxList = new ArrayList();
  public static String chatConfigHost = "";
  public static String chatConfigPath = "";
  public static int chatConfigPort = 0;
  public static List chatParamList = new ArrayList();
  public static List chatServerList = new ArrayList();
  public static int configVersion = 0;
  public static boolean connectionReady = false;
  public static boolean exitConfirmed = false;
  public static boolean firstRoomSelected = false;
  public static boolean goldDialogFlag = false;
  public static boolean homePageCreated = false;
  public static boolean homePageShown = false;
  public static int horseGiftType = 0;
  public static String lastAccount = "";
  public static float latitude = 0.0F;
  public static boolean launchedFromPush = false;
  public static boolean lobbyStarted = false;
  public static String loginAccount = "";
  public static LoginReward loginReward = new LoginReward();
  public static float longitude = 0.0F;
  public static List moneyList = new ArrayList();
  public static int newYearGiftType = 0;
  public static String payServerIp = "";
  public static String payServerPort = "";
  public static List playerMessageList = new ArrayList();
  public static boolean pushOpened = false;
  public static boolean pushPending = false;
  public static boolean pushReceived = false;
  public static boolean registerAgain = false;
  public static int roomIndex = 0;
  public static boolean secondRoomSelected = false;
  public static List serverList = new ArrayList();
  public static List<MessageInfo> tableInfo2List = new ArrayList<MessageInfo>();
  public static boolean thirdRoomSelected = false;

  // backstage service and chat
  public static int a = 0;
  public static String accountToken = "";
  /**
   * Kept as text rather than a boolean, so readers must compare strings. Its starting value is the
   * text true.
   */
  public static String autoSelectChannel = "true";
  public static List<TileInfo> beDemandedList = new ArrayList<TileInfo>();
  public static String cachedCity = "";
  public static float cachedLatitude = 0.0F;
  public static float cachedLongitude = 0.0F;
  public static int chatMessageLimit = 0;
  public static String city = "";
  public static long clientSessionId = 0L;
  public static List<ClubInfo> concernedList = new ArrayList<ClubInfo>();
  public static boolean debugEnabled = false;
  public static List demands = new ArrayList();
  public static String deviceHash = "";
  public static int gsCheckTicks = 0;
  public static boolean hasAccount = false;
  public static List letters = new ArrayList();
  public static List levelList = new ArrayList();
  public static boolean limitChatMessages = false;
  public static String locationText = "";
  public static int loginRetries = 0;
  public static int lsCheckTicks = 0;
  public static long monitorSessionId = 0L;
  public static boolean offlineMode = false;
  public static List pendingEvents = new ArrayList();
  public static int preferenceMode = 0;
  public static List recommends = new ArrayList();
  public static String resourceIp = "";
  public static int resourcePort = 0;
  public static boolean screenOn = true;
  public static int sourceId = 0;
  public static boolean userIdLocked = false;

  // lobby and social screens (yqdmj)
  public static int accountIndex = 0;
  /**
   * Has a single slot, which holds null until it is written, so only index 0 is valid while the
   * array keeps this length.
   */
  public static String[] accounts = new String[1];
  public static int activeGiftGold = 0;
  public static int activeGiftId = 0;
  public static boolean activeGiftReceived = false;
  public static int activeGiftState = 0;
  public static List allReferrers = new ArrayList();
  public static int boundReferrerId = 0;
  public static List cachedDemands = new ArrayList();
  public static List cachedFriends = new ArrayList();
  public static List cachedGifts = new ArrayList();
  public static List cachedLetters = new ArrayList();
  public static List cachedRooms = new ArrayList();
  public static Uri cameraPhotoUri = null;
  public static boolean cardInfoReceived = false;
  public static List chatLetters = new ArrayList();
  public static List chooseFriendsList = new ArrayList();
  public static Bitmap clipBitmap = null;
  public static List clubFriends = new ArrayList();
  public static boolean clubInviteEnabled = false;
  public static List<CardInfo> concernCards = new ArrayList<CardInfo>();
  public static String credential = "";
  public static int currentPage = 0;
  public static String currentPassword = "";
  public static int currentRoomId = 0;
  public static List customerList = new ArrayList();
  public static ReentrantLock dataLock = new ReentrantLock();
  public static List demandMessages = new ArrayList();
  public static List demandRecords = new ArrayList();
  public static int dragMaxY = 0;
  public static int dragMinY = 0;
  public static String editedName = "";
  public static String editedSignature = "";
  public static List favoriteIds = new ArrayList();
  public static int frameIndex = 0;
  public static List freeItemList = new ArrayList();
  public static Map<Integer, CardInfo> friendCards = new HashMap<Integer, CardInfo>();
  public static boolean friendListNeedsReload = false;
  public static boolean friendListReloading = false;
  public static List friendMessages = new ArrayList();
  public static boolean friendsMessageOpen = false;
  public static boolean giftMessageOpen = false;
  public static int giftPosition = 0;
  public static String giftReceiver = "";
  public static boolean giftSendSuccess = false;
  public static ReentrantLock groupChatLock = new ReentrantLock();
  public static List groupChatMessages = new ArrayList();
  public static List groupList = new ArrayList();
  public static List handList = new ArrayList();
  public static boolean hasNewDemand = false;
  public static boolean hasNewGift = false;
  public static boolean hasNewMessage = false;
  public static String headImageName = "";
  public static int horseGiftGold = 0;
  public static int horseGiftId = 0;
  public static boolean horseGiftReceived = false;
  public static int horseGiftState = 0;
  public static List inviteEntries = new ArrayList();
  public static int inviteMode = 0;
  public static boolean isChooseReferrerShown = false;
  public static boolean isDemandMessageShown = false;
  public static boolean isFriend = false;
  public static boolean keepConcernUnread = false;
  public static Bitmap largeHead = null;
  public static List letterCache = new ArrayList();
  public static int letterFriendId = 0;
  public static boolean letterMessageOpen = false;
  public static boolean lobbyActive = false;
  public static boolean lobbyCreated = false;
  public static boolean lobbyShown = false;
  public static boolean lobbyVisible = false;
  public static boolean messageActive = false;
  public static List<TableInfo> messageBoxList = new ArrayList<TableInfo>();
  public static boolean messagePageOpen = false;
  public static boolean myCardChanged = false;
  public static boolean myCardUpdated = false;
  /**
   * Static initializers run in source order, so relationList already exists here and both names
   * refer to the same list object. Additions made through either name show through the other.
   * Assigning a new list to relationList later would leave this field pointing at the old one.
   */
  public static List nearbyPlayers = relationList; // the 4/107 list MessageParser fills
  public static boolean needsRedraw = false;
  public static boolean noticeShown = false;
  public static boolean openFriendsPending = false;
  public static boolean openLetterPending = false;
  public static boolean openTablePending = false;
  public static boolean openedFromFriends = false;
  public static boolean passwordSet = false;
  public static List pendingFriendMessages = new ArrayList();
  public static List pendingGroupChatMessages = new ArrayList();
  public static List pendingRequests = new ArrayList();
  public static Bitmap pickedHeadBitmap = null;
  public static boolean playTvOff = false;
  public static boolean popupsEnabled = false;
  public static boolean profileChanged = false;
  public static boolean rankPending = false;
  public static List receivedLetters = new ArrayList();
  public static int referrerTime = 0;
  public static boolean reverseOrder = false;
  public static int roomCount = 0;
  public static int[] roomMinGold = new int[7];
  /**
   * Its first three entries repeat the first three of pointLevels, and the last four start at
   * zero. It has the same seven-slot length as the other per-room arrays.
   */
  public static int[] roomTileTotals = { 10001, 10002, 10003, 0, 0, 0, 0 };
  public static TextView roundTextView = null;
  public static Bitmap scaledHeadBitmap = null;
  public static boolean scoreRankFlag = false;
  public static boolean scoreRankMode = false;
  public static int seatId = 0;
  public static List seatInfoList = new ArrayList();
  public static List selectedClubFriends = new ArrayList();
  public static int selectedId = 0;
  public static String selectedName = "";
  public static boolean showFreePage = false;
  public static String showGroupChatExit = "";
  public static List shownReferrers = new ArrayList();
  public static boolean skipResumeReset = false;
  public static Bitmap smallHead = null;
  public static boolean submitSucceeded = false;
  public static boolean supplyEnabled = false;
  public static List supplyUserCache = new ArrayList();
  public static boolean surfaceReady = false;
  public static boolean swipeEnabled = false;
  public static List systemNotices = new ArrayList();
  public static List tableMessageCache = new ArrayList();
  public static List tableMessageList = new ArrayList();
  public static int targetUserId = 0;
  public static int thanksPlayerId = 0;
  public static List tileWalls = new ArrayList();
  public static List topUpList = new ArrayList();
  public static int topupMinId = 0;
  public static List unreadLetters = new ArrayList();
  public static List unreadTableMessages = new ArrayList();
  public static List<UserProfile> userProfiles = new ArrayList<UserProfile>();
  public static String warnContent = "";
  public static String warnTitle = "";

  /**
   * Assigned in onCreate from SdkEnvironmentChecker.getInstance and null before that. Its
   * environment type and its listener are both set there.
   */
  public SdkClient mSdkClient;

  /**
   * Every method here that touches this set guards it with the set's own monitor. Because it is a
   * HashSet, registering the same callback twice keeps one entry, so that callback is notified
   * once per event.
   */
  private HashSet<SdkCallback> listeners = new HashSet<SdkCallback>();

  /**
   * Uses the action string both as the intent action and as the extra's key. A receiver for action
   * "X" therefore reads the value with getIntExtra using "X" as the key; for example, action "X"
   * with value 3 delivers an intent whose extra "X" is 3. The broadcast is sent through instance,
   * so onCreate must already have run.
   */
  public static void sendIntentWithExtra(String action, int value) {
    Intent intent = new Intent();
    intent.setAction(action);
    intent.putExtra(action, value);
    instance.sendBroadcast(intent);
  }

  /**
   * Measures the display once, caches the size and hands it to SceneAdapter. The window manager
   * comes through instance, so this must run after onCreate.
   */
  public static void initScreenSize()
  {
    // A zero in either field means no measurement has been taken yet. After the first measurement
    // both fields are nonzero and the display is not queried again, so the first reading stays in
    // use for the life of the process.
    if ((screenHeight == 0) || (screenWidth == 0)) {
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // Stores the shorter side as screenWidth and the longer side as screenHeight, whatever the
      // orientation. A 1920 by 1080 landscape reading gives screenWidth 1080 and screenHeight
      // 1920. A square display takes this first branch with both values equal.
      if (metrics.widthPixels <= metrics.heightPixels) {
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
      } else {
        screenHeight = metrics.widthPixels;
        screenWidth = metrics.heightPixels;
      }
    }
    // Runs on every call, including when the cached size is reused, so SceneAdapter is re-adapted
    // each time with the same portrait-ordered pair.
    SceneAdapter.adapt(screenWidth, screenHeight);
  }

  /**
   * Decodes the default head drawable on first use and caches the result. If decoding yields null,
   * the next call tries again, because the cache test checks for null.
   */
  public static Bitmap getDefaultHeadBitmap() {
    if (sDefaultHeadBitmap == null) {
      // The return value of getInstance is discarded; only the static loadBitmap call below
      // produces the bitmap.
      BitmapLoader.getInstance();
      sDefaultHeadBitmap = BitmapLoader.loadBitmap(instance, R.drawable.app_default_head, null);
    }
    return sDefaultHeadBitmap;
  }

  /**
   * Creates a new MediaPlayer on every call instead of reusing the previous one, and records it in
   * notificationPlayer.
   */
  public static MediaPlayer getNotificationPlayer() {
    notificationPlayer = MediaPlayer.create(instance, R.raw.notificationsound);
    // MediaPlayer.create returns null when the sound cannot be prepared. That is why the
    // completion listener is attached only to a real player, and callers must handle a null
    // result.
    if (notificationPlayer != null) {
      notificationPlayer.setOnCompletionListener(new SoundCompletionListener());
    }
    return notificationPlayer;
  }
  /**
   * Looks up the window service through instance only once; later calls return the cached manager
   * without another lookup.
   */
  public static WindowManager getWindowManager() {
    if (windowManager == null) {
      // "window" is the value of Context.WINDOW_SERVICE, which is why the cast to WindowManager
      // holds.
      windowManager = (WindowManager)instance.getSystemService("window");
    }
    return windowManager;
  }

  /**
   * Builds the parameters once and returns the same object every time, resetting only width and
   * height on each call. The animation, format, flag and gravity values are written only when the
   * object is first built. A caller that changes any of them therefore changes them for every
   * later caller.
   */
  public static WindowManager.LayoutParams getLayoutParams() {
    if (layoutParams == null) {
      layoutParams = new WindowManager.LayoutParams(-1, 4);
      layoutParams.windowAnimations = 0;
      // In Android's constants, -3 is PixelFormat.TRANSLUCENT, flag 8 is FLAG_NOT_FOCUSABLE and
      // gravity 48 is Gravity.TOP.
      layoutParams.format = -3;
      layoutParams.flags = 8;
      layoutParams.gravity = 48;
    }
    // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. Rewriting them on each call undoes any size that
    // an earlier caller set on the shared object.
    layoutParams.width = -1;

    layoutParams.height = -2;
    return layoutParams;
  }

  /**
   * instance is published before any other step so that static helpers reached from the later
   * steps can use it. The crash handler is installed last, so an exception thrown earlier in this
   * method goes to whatever default handler was already in place.
   */
  @Override
  public void onCreate()
  {
    super.onCreate();


    instance = this;

    // Runs synchronously on the main thread during startup. A missing or unreadable file is only
    // printed, so startup continues without that configuration.
    loadResourceData(); 

    // The client comes from SdkEnvironmentChecker.getInstance, with this application as its
    // context.
    mSdkClient = SdkEnvironmentChecker.getInstance(this);

    // With the default environmentType of 1, the else branch runs; the field must be changed
    // before onCreate for the test branch to be taken.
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

   
    CrashHandler crashHandler = CrashHandler.getInstance(getApplicationContext());
    // From here on, uncaught exceptions on any thread that has no handler of its own go to the
    // CrashHandler built from the application context.
    Thread.setDefaultUncaughtExceptionHandler(crashHandler);
  }

  /**
   * Reads resourcedata.xml from the account folder on external storage and passes the stream to
   * ConfigLoader. Nothing is returned, so the whole effect depends on what loadConfig does with
   * the data.
   */
  public static void loadResourceData()
  {
    // The account folder is used only when the storage state equals "mounted", the value of
    // Environment.MEDIA_MOUNTED. In any other state the directory string is empty.
    String accountDir = Environment.getExternalStorageState().equals("mounted")
        ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.jalveren/account/"
        : "";

    FileInputStream configStream = null;
    try
    {
      // FileInputStream throws FileNotFoundException when the file is absent or cannot be opened.
      // The first catch below handles that case by printing the trace.
      File configFile = new File(accountDir, "resourcedata.xml");
      configStream = new FileInputStream(configFile);

      ConfigLoader configLoader = new ConfigLoader();
      // Any exception raised while parsing is caught by the general handler. This method therefore
      // never throws, and callers cannot tell whether loading succeeded.
      configLoader.loadConfig(configStream);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // configStream stays null when opening failed, so a close is attempted only on a stream that
      // was actually opened. A failure while closing is printed, not thrown.
      if (configStream != null) {
        try {
          configStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns the single LocalDataManager, creating it on the first call; dbUserId matters only on
   * that first call. For example, a first call with 5 and a later call with 7 both return the
   * manager built for 5.
   */
  public static LocalDataManager getUtilInstance(int dbUserId)
  {
    if (utilInstance == null) {
      utilInstance = LocalDataManager.init(instance, dbUserId);
    }
    return utilInstance;
  }

  /**
   * Empties the demand records (DemandGiftList does this when the stored day has passed); the caller
   * saves the list afterwards.
   */
  public static void resetDemandRecords(ApplicationContext context) {
    giftRequestList.clear();
  }

  /**
   * Registers a callback for the SDK events forwarded below. Synchronizing on the set stops a
   * registration from interleaving with a dispatch loop running on another thread.
   */
  public final void addListener(SdkCallback callback) {
    synchronized (listeners) {
      listeners.add(callback);
    }
  }

  /**
   * Removing a callback that was never added leaves the set unchanged.
   */
  public final void removeListener(SdkCallback callback) {
    synchronized (listeners) {
      listeners.remove(callback);
    }
  }

  /**
   * Reports a completed SDK login to every registered callback as onSdkStarted.
   */
  @Override
  public final void onLoggedIn() {
    // The monitor is held while each callback runs, so a slow callback delays add and remove calls
    // from other threads. Callbacks must not add or remove listeners from inside a dispatch: the
    // monitor is reentrant on the same thread, so the set would change mid-iteration and raise
    // ConcurrentModificationException.
    synchronized (listeners) {
      for (SdkCallback ob : this.listeners) {
        ob.onSdkStarted();
      }
    }
  }

  /**
   * Reaches the callbacks as onSdkReconnecting rather than as a failure. Callbacks are notified in
   * HashSet iteration order, which is unspecified.
   */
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

  /**
   * Hands the SDK's error code to each callback unchanged, under the same lock as the other
   * dispatchers.
   */
  @Override
  public final void onError(ErrorCode errorCode)
  {
    synchronized (listeners) {
      for (SdkCallback ob : this.listeners)
        ob.onSdkFailed(errorCode);
    }
  }

  /**
   * Writes a log entry only; no callback is told that the client stopped.
   */
  @Override
  public final void onStopped() {
    Log.i(TAG, "Client->onIncomingCall...");
  }

  @Override
  public final void onResult(int msgId, ResultCode resultCode) {
    // Calls getCode on resultCode while building the log text, so the SDK must supply a non-null
    // code here.
    Log.i("onClientTrasmitMessageRes", "msgid=" + msgId + ", res=" + resultCode.getCode());
    synchronized (listeners) {
      for (Object object : this.listeners) {
      }
    }
  }

  @Override
  public final void onNotify(String senderId, String message) {
    // String concatenation prints null for a missing sender or message rather than failing.
    Log.i("onClientTrasmitMessageRes", "userId=" + senderId + ", msg=" + message);
    synchronized (listeners) {
      Iterator listenerIterator = this.listeners.iterator();
      while (listenerIterator.hasNext()) {
        Object ob = listenerIterator.next();
      }
    }
  }

  @Override
  public final void onUserStatus(String user, UserStatus status)
  {
    // The status is only logged under TAG; no callback receives user status changes.
    String str = "onUserQueryResult, user:" + user + ",state:" + status;
    Log.i(TAG, str);
  }
}
