/*
 * Runs a sticky background service that keeps the connection to the logon and gate servers and the
 * login data it needs. onCreate registers the screen receiver, starts the monitor thread and the
 * location client, and onDestroy undoes each of them. checkSocketState is the periodic step: it
 * counts heartbeats for the socket thread and walks the static state through the logon and gate
 * phases, building packets with PacketCodec and adding them to ApplicationContext.sendQueue. Most
 * data, such as the server list, account, location and caches, is shared through static
 * ApplicationContext fields. Static helpers reload level and config lists from resources and
 * rebuild message notices from local tables.
 */
package com.jalveren.backstage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.LevelInfo;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.yqdmj.model.GameNotice;
import com.jalveren.yqdmj.model.TileInfo;
import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.yqdmj.model.UserProfile;
import com.jalveren.mahjong.util.ConfigLoader;
import com.jalveren.mahjong.util.CrashLogger;
import com.jalveren.mahjong.util.IniReader;
import com.jalveren.mahjong.util.LocalDataManager;
import com.jalveren.mahjong.util.MacAddressReader;
import com.jalveren.mahjong.util.Md5Hasher;
import com.jalveren.mahjong.util.MessageParser;
import com.jalveren.mahjong.util.PreferenceStore;
import com.jalveren.yqdmj.share.NetworkUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class BindService extends Service
{
	/**
	 * Static so reconnect and resetConnection can change it without an instance; in init
	 * checkSocketState only logs, so nothing connects until something moves the state to
	 * LsConnect.
	 */
	public static ConnectionState state = ConnectionState.init;
	// handle screen on/off events
	private ScreenStateReceiver screenReceiver;
	// thread for monitoring system heartbeat
	private ForegroundMonitorThread heartbeatTimer = null;
	// network connection to gate server, thread-1
	Thread connectThread = null;
	// network connection to gate server, thread-2
	SocketClientThread socketClient = null;
	// true if we have connected to gate server
	boolean connected = false;
	// IP string of gate server
	String logonIp = "";
	// port number to connect gate server
	int logonPort = 0;
	// auto reconnect to gate server after being disconnected.
	private boolean autoReconnect = true;
	// true for first packet after we have connected to server
	private boolean firstRun = true;
	// package information
	PackageInfo packageInfo = null;
	// ticks counted while gate server is working
	int gsWorkTicks = 0;
	// a counter to determine when we need to reset the TCP connection
	int heartbeatCount = 0;
	// time of the last login packet sent without account
	private long lastSendTime = 0;
	// baidu location client
	public LocationClient locationClient = null;
	// handler passed to the socket client
	Handler handler = new ServiceHandler(this);

	// switch back to connecting the logon server
	public static void reconnect()
	{
		Log.d("BindService", "Reconn");
		// Only the state changes here; the next checkSocketState call in LsConnect picks a random
		// server and connects.
		state = ConnectionState.LsConnect;
	}

	// reset connection unless still in initial state
	public static void resetConnection()
	{
		// init is left alone, so a reset never starts connecting before loadResourceConfig or
		// another caller of reconnect has moved the state on.
		if (state != ConnectionState.init)
		{
			Log.d("BindService", "ResetConn");
			state = ConnectionState.LsConnect;
		}
	}

	// returns null binder object
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients can start this service but cannot bind to it.
		return null;
	}

	// register screen on/off receiver and start monitoring background threads
	@Override
	public void onCreate()
	{
		super.onCreate();
		// only handle screen-on/off events in this receiver
		screenReceiver = new ScreenStateReceiver(this);
		// Screen on and off broadcasts are only delivered to receivers registered at runtime,
		// which is why the filter is built here rather than declared.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_ON");
		filter.addAction("android.intent.action.SCREEN_OFF");
		// register this instance for broadcasting
		registerReceiver(screenReceiver, filter);
		// keep reference to the running service
		ApplicationContext.bindService = this;
		// identifier of the monitor thread
		ApplicationContext.monitorSessionId = System.nanoTime();
		// The thread gets the same id that is stored globally; onDestroy replaces the global id
		// before interrupting the thread, so the two values no longer match.
		heartbeatTimer = new ForegroundMonitorThread(this, ApplicationContext.monitorSessionId);
		heartbeatTimer.start();
		// kick off LBS call
		try
		{
			// Any failure while setting up the location client is swallowed, so onCreate still
			// finishes; locationClient may then be null or unstarted, which onDestroy allows for
			// with its null check.
			locationClient = new LocationClient(getApplicationContext());
			locationClient.registerLocationListener(new LocationReceiver(this));

			LocationClientOption option = new LocationClientOption();
			option.setAddrType("all");
			option.setCoorType("bd0911");
			option.setProdName("一起打麻将");
			// Scan span is in milliseconds: 1800000 ms asks for a location fix every 30 minutes.
			option.setScanSpan(1800000);
			option.disableCache(true);
			locationClient.setLocOption(option);
			locationClient.start();
		} catch (Exception e)
		{
		}

		System.out.println("Service is Created");
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true asks the system to call onRebind when clients bind again later.
		return true;
	}

	// stop socket thread and unregister receiver
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stopping the socket first blocks until its thread ends, before the monitor thread is
		// interrupted and the receiver is unregistered.
		stopSocket();
		if (locationClient != null)
		{
			locationClient.stop();
		}
		if (heartbeatTimer != null)
		{
			ApplicationContext.monitorSessionId = System.nanoTime();
			heartbeatTimer.interrupt();
			heartbeatTimer = null;
		}
		unregisterReceiver(screenReceiver);
		System.out.println("Service is Destroyed");
	}

	@Override
	public void onRebind(Intent intent)
	{
		super.onRebind(intent);
	}

	// kill thread
	final void stopSocket()
	{
		// Does nothing unless a socket thread exists. stop() asks the runnable to end and join()
		// blocks the caller until the thread exits, so connectThread is only cleared once the old
		// thread is gone, after which connectSocket will start a new one.
		if (connectThread != null)
		{
			if (socketClient != null)
			{
				socketClient.stop();
				socketClient = null;
			}
			try
			{
				connectThread.join();
			} catch (Exception e)
			{
				// A failed or interrupted join is only printed; connectThread is still cleared
				// below.
				e.printStackTrace();
			}
			connectThread = null;
		}
	}

	// start thread
	final boolean connectSocket()
	{
		// A new thread is only created when none is running; otherwise the existing socketClient
		// is reused as it is.
		if (connectThread == null)
		{
			try
			{
				// Each new thread gets a fresh clientSessionId, and heartbeatCount is reset so the
				// new connection gets the full 20 ticks before checkSocketState drops it.
				ApplicationContext.clientSessionId = System.nanoTime();
				// socket unique identifier
				socketClient = new SocketClientThread(ApplicationContext.clientSessionId);
				// create Thread-1
				connectThread = new Thread(socketClient);
				// start Thread-1
				connectThread.start();
				// reset
				heartbeatCount = 0;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// setup connection
		socketClient.connect(logonIp, logonPort, true, handler);
		return true;
	}

	// 发送带有账号、设备和位置信息的登录包
	final void sendLoginPackets()
	{
		// Chooses one of three requests. Online without an account it sends a login request of
		// type 0x02 at most once per 3 seconds. Online with an account it reloads the stored
		// account and sends the account request with flag 0, only when userId is above 0. Offline
		// it sends the account request with flag 1. In each case the live longitude, latitude and
		// city are used only when both coordinates are above 0 and city is non-null; otherwise the
		// cached values loaded from preferences are used.
		ByteBuffer sendPacket = null;

		if (!ApplicationContext.offlineMode)
		{
			if (!ApplicationContext.hasAccount)
			{
				// 至少3秒之后才能重新发送一次
				long t2 = System.currentTimeMillis();
				long t1 = lastSendTime;
				// Example: last send at 10000 ms, now 12500 ms, difference 2500 is under 3000, so
				// the call returns with nothing queued; lastSendTime starts at 0, so the first
				// call always passes, and it is updated only when a packet is about to be built.
				if (t2 - t1 < 3000)
				{
					return;
				}
				lastSendTime = t2;
				// get device for first
				String deviceIdString = getDeviceIdOrMac();
				// calculate and cache device MD5 for later
				new Md5Hasher();
				// The hash is stored globally; the account and offline requests read
				// ApplicationContext.deviceHash rather than hashing the device id again.
				ApplicationContext.deviceHash = Md5Hasher.md5(deviceIdString);
				// latitude, longitude, city string
				if (ApplicationContext.longitude > 0 && ApplicationContext.latitude > 0 && ApplicationContext.city != null)
				{
					// combine longitude and latitude together as string
					ApplicationContext.locationText = ApplicationContext.longitude + "," + ApplicationContext.latitude;
					
					// Example: longitude 116.4 and latitude 39.9 give locationText "116.4,39.9",
					// which is also kept in ApplicationContext.locationText for later use.
					sendPacket = buildPacket(ApplicationContext.accountName, 
											 (byte)0x02, 
											 ApplicationContext.sourceId, 
											 deviceIdString, 
											 ApplicationContext.deviceHash, 
											 ApplicationContext.locationText, 
											 "default", 
											 ApplicationContext.city, 
											 ApplicationContext.versionCode);
				} else
				{
					// combine longitude and latitude together as string
					ApplicationContext.locationText = ApplicationContext.cachedLongitude + "," + ApplicationContext.cachedLatitude;
					
					sendPacket = buildPacket(ApplicationContext.accountName, 
											 (byte)0x02, 
											 ApplicationContext.sourceId,
											 deviceIdString, 
											 ApplicationContext.deviceHash, 
											 ApplicationContext.locationText, 
											 "default", 
											 ApplicationContext.cachedCity, 
											 ApplicationContext.versionCode);
				}
				// Packets are added to the shared send queue rather than written to the socket
				// here.
				ApplicationContext.sendQueue.add(sendPacket);
			} else
			{
				// the packet include key poperties that identify an account
				// userId and deviceHash
				PreferenceStore.loadAccount(ApplicationContext.instance);
				if (ApplicationContext.userId > 0)
				{
					if (ApplicationContext.longitude > 0 && ApplicationContext.latitude > 0 && ApplicationContext.city != null)
					{
						// combine longitude and latitude together as string
						ApplicationContext.locationText = ApplicationContext.longitude + "," + ApplicationContext.latitude;
						
						sendPacket = buildPacket(ApplicationContext.userId, 
												 ApplicationContext.deviceHash, 
												 ApplicationContext.accountName, 
												 ApplicationContext.password, 
												 ApplicationContext.locationText, 
												 ApplicationContext.city, 0, 
												 getDeviceIdOrMac(), 
												 ApplicationContext.versionCode);
						
						// Only a live fix is saved, so the cached values that loadResourceConfig
						// reads are refreshed from live positions used here.
						PreferenceStore.saveLocation(ApplicationContext.instance, 
													 ApplicationContext.longitude, 
													 ApplicationContext.latitude, 
													 ApplicationContext.city);
					} else
					{
						// combine longitude and latitude together as string
						ApplicationContext.locationText = ApplicationContext.cachedLongitude + "," + ApplicationContext.cachedLatitude;
						
						sendPacket = buildPacket(ApplicationContext.userId, 
												 ApplicationContext.deviceHash, 
												 ApplicationContext.accountName, 
												 ApplicationContext.password, 
												 ApplicationContext.locationText, 
												 ApplicationContext.cachedCity, 0, 
												 getDeviceIdOrMac(), 
												 ApplicationContext.versionCode);
					}
					ApplicationContext.sendQueue.add(sendPacket);
				}
			}
		}
		if(ApplicationContext.offlineMode)
		{
			// 离线模式下，除非userId被锁定，否则清零
			if (!ApplicationContext.userIdLocked)
			{
				// Offline requests carry userId 0 unless userIdLocked keeps the current id.
				ApplicationContext.userId = 0;
			}
			// latitude, longitude, city string
			if (ApplicationContext.longitude > 0 && ApplicationContext.latitude > 0 && ApplicationContext.city != null)
			{
				// combine longitude and latitude together as string
				ApplicationContext.locationText = ApplicationContext.longitude + "," + ApplicationContext.latitude;
				
				sendPacket = buildPacket(ApplicationContext.userId, 
										 ApplicationContext.deviceHash, 
										 ApplicationContext.accountName, 
										 ApplicationContext.password, 
										 ApplicationContext.locationText, 
										 ApplicationContext.city, 1, 
										 getDeviceIdOrMac(), 
										 ApplicationContext.versionCode);
				
				PreferenceStore.saveLocation(ApplicationContext.instance, 
											 ApplicationContext.longitude, 
											 ApplicationContext.latitude, 
											 ApplicationContext.city);
			} else
			{
				// combine longitude and latitude together as string
				ApplicationContext.locationText = ApplicationContext.cachedLongitude + "," + ApplicationContext.cachedLatitude;
				
				sendPacket = buildPacket(ApplicationContext.userId, 
										 ApplicationContext.deviceHash, 
										 ApplicationContext.accountName, 
										 ApplicationContext.password, 
										 ApplicationContext.locationText, 
										 ApplicationContext.cachedCity, 1, 
										 getDeviceIdOrMac(), 
										 ApplicationContext.versionCode);
			}
			// the packet include key poperties that identify an account: userId and deviceHash
			ApplicationContext.sendQueue.add(sendPacket);
		}
	}
	// build packet encoding
	private static ByteBuffer buildPacket(int userId, 
										  String deviceHash, 
										  String accountName, 
										  String token,
										  String geoInfo, 
										  String locationString, int flag, String imei, int clientVersion)
	{
		// Account request: flag is 0 when called from the online path and 1 from the offline path
		// in sendLoginPackets.
		ByteBuffer packet = PacketCodec.buildRoomCreateRequest(userId, 
															   deviceHash, 
															   accountName, 
															   token, 
															   geoInfo, 
															   locationString, 
															   flag, imei, 
															   clientVersion);
		return packet;
	}
	// build packet encoding
	private static ByteBuffer buildPacket(String accountName, Byte type, int source, String imei, String imeiHash, String locationString, String channel, String city, int revision)
	{
		// Login request used when there is no account; this overload is picked because its first
		// argument is a String rather than an int.
		ByteBuffer packet = PacketCodec.buildLoginRequest(accountName, type, source, imei, imeiHash, locationString, channel, city, revision);
		return packet;
	}
	// IMEI using exist function API
	private String getDeviceIdOrMac()
	{
		// Tries the telephony device id first; a SecurityException from a missing permission is
		// ignored and a null result falls through to the MAC address reader. The final
		// empty-string fallback means callers and the MD5 step never receive null.
		String imeiString = null;
		try
		{
			imeiString = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException ex)
		{
		}
		// IMEI using another way
		if (imeiString == null)
		{
			MacAddressReader macReader = new MacAddressReader();
			imeiString = macReader.readMacAddress();
		}
		// permission denial or null string
		if (imeiString == null)
		{
			imeiString = "";
		}
		// return IMEI string
		return imeiString;
	}

	// send packet for session ID request
	static void sendInitPacket()
	{
		// Called once on entering GsConnecting and again on the 4th tick of GsConnected.
		ByteBuffer packet = PacketCodec.buildSessionRequest(ApplicationContext.sessionKey);
		// append packet into send buffer
		ApplicationContext.sendQueue.add(packet);
	}

	// the socket thread reported in: restart the count that resets a silent connection
	final void notifyStateChanged()
	{
		heartbeatCount = 0;
	}

	// periodic check: heartbeat and connection state machine
	final void checkSocketState()
	{
		// heartbeatCount grows once per call while a socket exists and is reset only when
		// connectSocket creates a thread or notifyStateChanged runs. Even counts send a heartbeat,
		// so counts 2, 4 up to 20 send ten of them; at 21 the socket is stopped, while the state
		// switch below still runs in the same tick.
		if (connectThread != null && socketClient != null)
		{
			heartbeatCount++;
			if (heartbeatCount % 2 == 0)
			{
				socketClient.heartbeat();
			}
			if (heartbeatCount > 20)
			{
				Log.d("BindService", "heart beat destory client!");
				stopSocket();
			}
		}
		switch (state)
		{
		case init:
			if (ApplicationContext.debugEnabled)
			{
				System.out.println("kevin debug Sock_check init");
			}
			break;
		case LsConnect:
			// Without network the socket is stopped and the state stays LsConnect, so every tick
			// retries; with network but an empty server list the state also stays LsConnect.
			if (NetworkUtil.isNetworkAvailable(ApplicationContext.instance))
			{
				if (ApplicationContext.serverList != null && ApplicationContext.serverList.size() > 0)
				{
					// pick a random logon server
					int index = new Random().nextInt(ApplicationContext.serverList.size());
					GameNotice server = (GameNotice) ApplicationContext.serverList.get(index);
					if (server != null)
					{
						// GameNotice entries serve as server records here: the notice body is used
						// as the IP and the notice type as the port.
						logonIp = server.getNoticeBody();
						logonPort = server.getNoticeType();
						Log.d("BindService", "logonIp:" + logonIp + " logonPort:" + logonPort);
						connectSocket();
						// LsConnecting is only entered after connectSocket has been called; a null
						// entry leaves the state at LsConnect for the next tick.
						state = ConnectionState.LsConnecting;
					}
				}
			} else
			{
				stopSocket();
			}
			if (ApplicationContext.debugEnabled)
			{
				System.out.println("kevin debug Sock_check LsConnect");
			}
			break;
		case LsConnecting:
			if (ApplicationContext.debugEnabled)
			{
				System.out.println("kevin debug Sock_check LsConnecting");
			}
			break;
		case LsConnected:
			if (ApplicationContext.debugEnabled)
			{
				System.out.println("kevin debug Sock_check LsConnected");
			}
			// lsCheckTicks is a shared counter: the 8th tick in LsConnected sends the login
			// packets and the 16th resets it and returns to LsConnect, so a new random server is
			// tried if the state has not moved on by then.
			if (++ApplicationContext.lsCheckTicks == 8)
			{
				sendLoginPackets();
				break;
			}
			if (ApplicationContext.lsCheckTicks == 16)
			{
				ApplicationContext.lsCheckTicks = 0;
				state = ConnectionState.LsConnect;
			}
			break;
		case GsConnecting:
			// The session request goes out on the first tick here and the state moves straight to
			// GsConnected, where it is retried.
			sendInitPacket();
			state = ConnectionState.GsConnected;
			if (ApplicationContext.debugEnabled)
			{
				System.out.println("kevin debug Sock_check GsConnecting");
			}
			break;
		case GsConnected:
			if (ApplicationContext.debugEnabled)
			{
				System.out.println("kevin debug Sock_check GsConnected");
			}
			// Same pattern with gsCheckTicks: the 4th tick resends the session request, the 8th
			// resets the counter and falls back to the logon server through reconnect.
			if (++ApplicationContext.gsCheckTicks == 4)
			{
				sendInitPacket();
				break;
			}
			if (ApplicationContext.gsCheckTicks == 8)
			{
				ApplicationContext.gsCheckTicks = 0;
				reconnect();
			}
			break;
		case GsWorking:
			if (ApplicationContext.debugEnabled)
			{
				System.out.println("kevin debug Sock_check GsWorking");
			}
			// gsWorkTicks is never reset in this class, so a keep-alive is queued on ticks 240,
			// 480, 720 and so on, counted across every GsWorking period.
			gsWorkTicks++;
			if (gsWorkTicks % 240 == 0)
			{
				ByteBuffer packet = PacketCodec.buildKeepAliveRequest();
				ApplicationContext.sendQueue.add(packet);
			}
			break;
		default:
			break;
		}
	}

	// load level list from xml resource and the other configuration lists
	static void loadLevelList()
	{
		// Parses R.xml.levellist into LevelInfo objects: a level tag starts one and takes its
		// first attribute as the name, min and max tags set the integer bounds from their text,
		// and the closing level tag adds it to the list. Example: a level whose first attribute is
		// "a", with min 0 and max 100, yields name a, min 0, max 100.
		new ConfigLoader();
		try
		{
			// Each list is cleared before being replaced; if anything in the try throws, such as a
			// non-numeric min, the lists not yet replaced keep their old contents and levelList
			// stays empty after its clear.
			ApplicationContext.levelList.clear();
			XmlResourceParser xml = ApplicationContext.instance.getResources().getXml(R.xml.levellist);
			int eventType = xml.getEventType();
			List<LevelInfo> list = null;
			LevelInfo level = null;
			for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next())
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					// The list is created at START_DOCUMENT, which the loop sees first because
					// eventType starts at the parser's current event.
					list = new ArrayList<LevelInfo>();
					break;
				case XmlPullParser.START_TAG:
					if ("level".equals(xml.getName()))
					{
						level = new LevelInfo();
						// getAttributeValue(0) takes the first attribute whatever its name is.
						level.setName(xml.getAttributeValue(0));
					}
					if (level != null)
					{
						if ("min".equals(xml.getName()))
						{
							level.setMin(Integer.parseInt(xml.nextText()));
							break;
						}
						if ("max".equals(xml.getName()))
						{
							level.setMax(Integer.parseInt(xml.nextText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("level".equals(xml.getName()))
					{
						list.add(level);
						level = null;
					}
					break;
				default:
					break;
				}
			}
			xml.close();
			ApplicationContext.levelList = list;
			ApplicationContext.rankList.clear();
			ApplicationContext.rankList = ConfigLoader.loadDanGrades(ApplicationContext.instance);
			ApplicationContext.roomMinGold = ConfigLoader.loadLeastGolds(ApplicationContext.instance);
			ApplicationContext.giftList.clear();
			ApplicationContext.giftList = ConfigLoader.loadGiftList(ApplicationContext.instance);
			ApplicationContext.goodsList.clear();
			ApplicationContext.goodsList = ConfigLoader.loadDefaultChats(ApplicationContext.instance);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// reload local cached data into memory
	public static void loadLocalData()
	{
		/* 删除游戏过程中新增缓存后重新加载全部本地数据到内存 */
		ApplicationContext.friendCards.clear();
		// Every LocalDataManager call below is preceded by getUtilInstance with the current
		// userId; friend cards, concern cards, the concerned list and the demanded list are
		// cleared and then replaced from local storage.
		ApplicationContext.concernCards.clear();
		ApplicationContext.letters.clear();
		ApplicationContext.demands.clear();
		ApplicationContext.recommends.clear();
		ApplicationContext.concernedList.clear();
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		ApplicationContext.friendCards = LocalDataManager.getTypeOneFriendMap();
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		ApplicationContext.concernCards = LocalDataManager.getTypeTwoFriends();
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		ApplicationContext.concernedList = LocalDataManager.getConcernedList();
		ApplicationContext.beDemandedList.clear();
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		ApplicationContext.beDemandedList = LocalDataManager.getBeDemandedList();
		// 检查demand表的最后一个时间，如果是以前的就清空数据表
		if (ApplicationContext.beDemandedList.size() > 0)
		{
			// The last entry's tile name is read as a timestamp in the same yyyy-MM-dd HH:mm:ss
			// form as nowtime, with substrings 0-4, 5-7 and 8-10 as year, month and day; a shorter
			// or non-numeric string makes substring or parseInt throw, which is not caught here.
			TileInfo tileInfo = ApplicationContext.beDemandedList.get(ApplicationContext.beDemandedList.size() - 1);
			String oldtime = tileInfo.getTileName();
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			boolean isValid = true;
			String nowtime = timeFormat.format(date);
			int oldYear = Integer.parseInt(oldtime.substring(0, 4));
			int newYear = Integer.parseInt(nowtime.substring(0, 4));
			int oldMonth = Integer.parseInt(oldtime.substring(5, 7));
			int newMonth = Integer.parseInt(nowtime.substring(5, 7));
			int oldDay = Integer.parseInt(oldtime.substring(8, 10));
			int newDay = Integer.parseInt(nowtime.substring(8, 10));
			// isValid turns false when the current year is greater, otherwise when the current
			// month is greater, otherwise when the current day is greater. Example: same year and
			// month, stored day 5 and current day 6 gives false, so the demanded table and list
			// are cleared.
			if (newYear > oldYear)
			{
				isValid = false;
			} else if (newMonth > oldMonth)
			{
				isValid = false;
			} else if (newDay > oldDay)
			{
				isValid = false;
			}
			// 不是当天日期,更新数据表
			if (isValid == false)
			{
				// 缓存过期，清空
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				LocalDataManager.clearBeDemanded();
				ApplicationContext.beDemandedList.clear();
			}
		}
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		// With no recommendations, type-1 letters and the message cache are removed;
		// sendStatusPackets below only rebuilds notices when LocalDataManager reports no message
		// cache.
		if (!LocalDataManager.hasRecommend())
		{
			// 没有推荐时删除信件
			ApplicationContext.getUtilInstance(ApplicationContext.userId);
			LocalDataManager.deleteType1Letters();
			/* 清空消息通告缓存 */
			ApplicationContext.getUtilInstance(ApplicationContext.userId);
			LocalDataManager.clearMessageCache();
		}
		// 重新生成消息通告
		sendStatusPackets();
	}

	// 没有消息通告缓存时，根据本地数据重新生成消息通告
	public static void sendStatusPackets()
	{
		ApplicationContext.getUtilInstance(ApplicationContext.userId);
		// No packet is queued here; for each local table that has an entry, its latest entry and
		// its unread count, passed as newFlag, go to MessageParser.saveNotice, whose last argument
		// is a different constant per table. The order is type-2 gifts, type-3 gifts, demands,
		// recommends, then one notice per letter box id.
		if(!LocalDataManager.hasMessageCache()){
			//  互赠签名表	type=2	
			PlayerInfo giftPlayer2 = null;
			ApplicationContext.getUtilInstance(ApplicationContext.userId);
			giftPlayer2 = LocalDataManager.getLatestTypeTwoGiftPraise();
			if (giftPlayer2 != null)
			{
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				int newFlag = LocalDataManager.countUnreadGiftPraise(2);
				MessageParser mp = MessageParser.getInstance();
				mp.saveNotice(giftPlayer2.getPlayerLevel(),
							  giftPlayer2.getPlayerId(),
							  giftPlayer2.getPlayerName(),
							  giftPlayer2.getPlayerTitle(),
							  "",
							  giftPlayer2.getPlayerRegion(),
							  newFlag,
							  2236416);
			}
			//  告白签名表	type=3
			PlayerInfo giftPlayer3 = null;
			ApplicationContext.getUtilInstance(ApplicationContext.userId);
			giftPlayer3 = LocalDataManager.getLatestTypeThreeGiftPraise();
			if (giftPlayer3 != null)
			{
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				int newFlag = LocalDataManager.countUnreadGiftPraise(3);
				MessageParser mp = MessageParser.getInstance();
				mp.saveNotice(giftPlayer3.getPlayerLevel(),
						      giftPlayer3.getPlayerId(), 
						      giftPlayer3.getPlayerName(), 
						      giftPlayer3.getPlayerTitle(),
						      giftPlayer3.getPlayerSign(),
						      giftPlayer3.getPlayerRegion(),
						      newFlag, 
						      2236417);
			}
			//  需求表
			UserProfile demandProfile = null;
			ApplicationContext.getUtilInstance(ApplicationContext.userId);
			demandProfile = LocalDataManager.getLatestDemand();
			if (demandProfile != null)
			{
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				int newFlag = LocalDataManager.countUnreadDemands();
				MessageParser mp = MessageParser.getInstance();
				mp.saveNotice(demandProfile.getVipLevel(),
						      demandProfile.getAge(),
						      demandProfile.getCity(),
							  demandProfile.getProvince(),
							  "",
							  demandProfile.getMotto(),
							  newFlag,
							  2236418);
			}
			//  推荐表
			MessageInfo recommendTable = null;
			ApplicationContext.getUtilInstance(ApplicationContext.userId);
			recommendTable = LocalDataManager.getLatestRecommend();
			if (recommendTable != null)
			{
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				int newFlag = LocalDataManager.countUnreadRecommends();
				MessageParser mp = MessageParser.getInstance();
				mp.saveNotice(recommendTable.getTableSize(),
						      0,
					          recommendTable.getTableName(), 
					          recommendTable.getTableOwner(), 
					          recommendTable.getTableHost(),
					          recommendTable.getTableTag(), 
					          newFlag, 
					          2236420);
			}
			//  信件表
			List<Integer> boxIds = new ArrayList<Integer>();
			ApplicationContext.getUtilInstance(ApplicationContext.userId);
			boxIds = LocalDataManager.getLetterIds();
			// Letters are grouped by box id: each id gets its latest letter and its own unread
			// count, and an id with no latest letter is skipped.
			for (int i = 0; i < boxIds.size(); i++)
			{
				MessageInfo letterTable = null;
				int postId = boxIds.get(i);
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				letterTable = LocalDataManager.getLatestLetter(postId);
				if (letterTable != null)
				{
					ApplicationContext.getUtilInstance(ApplicationContext.userId);
					int newFlag = LocalDataManager.countUnreadLetters(postId);
					MessageParser mp = MessageParser.getInstance();
					mp.saveNotice(letterTable.getTableSize(),
							      letterTable.getTableRule(),
							      letterTable.getTableName(),
							      letterTable.getTableOwner(),
							      letterTable.getTableHost(), 
							      letterTable.getTableTag(), 
							      newFlag, 
							      2236419);
				}
			}
		}
	}

	// 判断资源服务器是否就绪
	static boolean isReady()
	{
		// Ready needs a non-empty resource IP and a non-zero port, then an available network, and
		// finally whatever CrashLogger.isEnabled() returns; the first two checks return false
		// straight away.
		boolean isOK = false;
		if (ApplicationContext.resourceIp.length() > 0 && ApplicationContext.resourcePort != 0)
		{
			isOK = true;
		}else{
			return false;
		}
		// check network
		if(!NetworkUtil.isNetworkAvailable(ApplicationContext.instance)){
			return false;
		}
		isOK = CrashLogger.isEnabled();
		return isOK;
	}
	/**
	 * Recomputed on every pass of the loadResourceConfig loop and cleared by clearResourceFlag.
	 */
	public static boolean resourceReady = false;
	// clear resource flag
	public static void clearResourceFlag()
	{
		resourceReady = false;
	}

	// read resource.ini, then wait for logon servers and load version, location and account
	final void loadResourceConfig()
	{
		// Each key is read with its own IniReader; an IOException skips the remaining keys but the
		// wait loop still runs, while a non-numeric port or source throws NumberFormatException,
		// which this catch does not handle.
		try
		{
			ApplicationContext.resourceIp = new IniReader("resource.ini", this)
					.getValue("ResourceServer", "ResourceIp");
			ApplicationContext.resourcePort = Integer.parseInt(new IniReader("resource.ini", this)
					.getValue("ResourceServer", "ResourcePort"));
			ApplicationContext.sourceId = Integer.parseInt(new IniReader("resource.ini", this)
					.getValue("RegisterSource", "Source"));
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Blocks the calling thread, polling once per second until loadResourceData has filled
		// serverList; each pass refreshes resourceReady.
		while (true)
		{
			resourceReady = isReady();
			ApplicationContext.loadResourceData();
			if (ApplicationContext.serverList != null && ApplicationContext.serverList.size() > 0)
			{
				try
				{
					packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					ApplicationContext.versionCode = packageInfo.versionCode;
					ApplicationContext.versionName = packageInfo.versionName;
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				SharedPreferences sharedPreferences = ApplicationContext.instance.getSharedPreferences("location",
						ApplicationContext.preferenceMode);
				// The cached location defaults to 0.0 coordinates and a fixed city string when
				// nothing was saved; sendLoginPackets falls back to these values when no live fix
				// is available.
				ApplicationContext.cachedLongitude = sharedPreferences.getFloat("longitude", 0.0F);
				ApplicationContext.cachedLatitude = sharedPreferences.getFloat("latitude", 0.0F);
				ApplicationContext.cachedCity = sharedPreferences.getString("city", "\u56db\u5ddd");
				PreferenceStore.loadAccount(ApplicationContext.instance);
				// Only a stored account moves the state to LsConnect here and sets hasAccount,
				// which sends sendLoginPackets down its account path; without one the state is
				// left unchanged.
				if (ApplicationContext.userId > 0)
				{
					reconnect();
					ApplicationContext.hasAccount = true;
				}
				return;
			}
			try
			{
				Thread.sleep(1000L);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}
}
