/*
 * Routes incoming voice packets to one AudioPlayer per sender uid, held in a fixed-size slot array
 * whose size comes from SdkConfig at start(). A known sender's player is reused; a codec change
 * replaces it; a new sender takes a free slot, or, when all slots are full, the slot of the player
 * silent longest, but only if that silence reached 5000 ms. Players are reference-counted: each
 * caller acquires a player while holding the array's lock and releases it after use outside the
 * lock. The helper listeners created below are shared by every player; they send resend requests,
 * forward RS statistics and keep the speaker set reported to the SpeakerChangeListener. mPlayers
 * is null until start(), so methods that lock it without checking mIsRunning need start() to have
 * run.
 */
package com.lorlator.mobile.audio.render;

import android.os.SystemClock;

import com.lorlator.mobile.audio.FrameProcessor;
import com.lorlator.mobile.audio.LevelSource;
import com.lorlator.mobile.audio.SpeakerChangeListener;
import com.lorlator.mobile.audio.VoiceDataListener;
import com.lorlator.mobile.audio.rsgen.FloatVector4;
import com.lorlator.mobile.audio.stat.data.PlayerStatSource;
import com.lorlator.mobile.audio.stat.data.VoiceStat;
import com.lorlator.mobile.mediasdk.AudioPlayer;
import com.lorlator.mobile.mediasdk.RingToneCallback;
import com.lorlator.mobile.mediasdk.RingTonePlayer;
import com.lorlator.mobile.mediasdk.SingleValueListener;
import com.lorlator.mobile.mediasdk.StatsCounters;
import com.lorlator.mobile.mediasdk.StatusListener;
import com.lorlator.mobile.mediasdk.VideoFrameListener;
import com.lorlator.mobile.mediasdk.VoiceActivityDetector;
import com.lorlator.mobile.mediasdk.VoiceActivityListener;
import com.lorlator.mobile.mediasdk.VoicePacket;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AudioPlayUnit implements PlayerStatSource, VoiceDataListener {

	private static final String TAG = "yy-audio";

	/**
	 * Caps how many speaker uids one notification carries; uids past the twentieth in iteration
	 * order are left out.
	 */
	private static final int	kSpeakerListMaxSize = 20;
	/**
	 * Gap in milliseconds between packets that counts as a voice break; the same value is the
	 * minimum silence before a player may be evicted.
	 */
	private static final int	kVoiceBrokenThreshold = 5000;

	static final int chunkLength = 640;
	/**
	 * An all-zero chunk of chunkLength bytes, shared by every instance.
	 */
	static final byte[] emptyFrame = new byte[chunkLength];
	byte[][] inChunk;
	byte[] outChunk;
	byte[] mixChunk;

	static final int PLAYER_INACTIVE_TIMEOUT = 5000;
	static final int PLAYER_VOICE_INACTIVE_TIMEOUT = 5000;
	static final int QUERY_PLAY_BUFFER_INTERVAL = 10;

	private int i_stored_sys_delay;
	private String str_stored_sys_delay;

	/**
	 * Reused for every notification; only the first count entries passed to the listener are
	 * current, the rest may hold stale uids.
	 */
	private int[] mSpeakerListCache = new int[kSpeakerListMaxSize];

	int mUid;
	int mSid;

	FrameProcessor mDataSource;
	private SpeakerChangeListener mSpeakerChangeListener;
	private LevelSource mConnStatusRender;
	int maxPlayerCount = 0;
	/**
	 * The array object is the lock for all slot reads and writes, and start() replaces it with a
	 * new one.
	 */
	volatile AudioPlayer[] mPlayers = null;
	private JitterBufConfig mJitterBufConfig = new JitterBufConfig();
	private DelayConfig mVadConfig = new DelayConfig();
	/**
	 * Set by pause() and cleared by resume(); while true, onVoiceData drops every packet.
	 */
	volatile boolean mIsVoiceDiscarded = false;
	private volatile boolean mIsRunning = false;
	private int mVolumeLevel = 0;
	private int mLastCodec = 0;

	private long mLastVoiceRecvTs = 0;
	private boolean mVoiceBrokenChecking = true;
	private int mVoiceBrokenCount = 0;
	private int mVoiceBrokenTime = 0;

	// mix related vars
	byte[] mStereoData;
	/**
	 * Non-null only between the first player being placed with mix play enabled and stop().
	 */
	volatile MixPlayThread mixPlayThread = null;
	volatile boolean mixPlaying = false;
	int bufferSize = 0;

	private void startMixThread() {
		if (mixPlayThread != null) {
			Logger.warn("yy-audio-play", "Mix player is already running");
			return;
		}
		mixPlaying = true;
		mixPlayThread = new MixPlayThread(this);
		mixPlayThread.start();
	}

	/**
	 * Copies the speaker set in its HashSet iteration order; both callers in this document hold
	 * the mSpeakerUids lock while calling.
	 */
	void sendSpeakerList() {
		if (mSpeakerChangeListener != null) {
			int index = 0;
			Iterator<Integer> it = mSpeakerUids.iterator();
			while (it.hasNext() && index < kSpeakerListMaxSize) {
				Integer i = (Integer) it.next();
				mSpeakerListCache[index++] = (int) i;
			}
			mSpeakerChangeListener.onSpeakerLevels(mSpeakerListCache, index);
		}
	}

	public void setUidSid(int uid, int sid) {
		mUid = uid;
		mSid = sid;
	}

	public void init(FrameProcessor dataSource, LevelSource connStatusRender) {
		mDataSource = dataSource;
		mConnStatusRender = connStatusRender;
		mVolumeLevel = 0;
	}

	public void setSpeakerChangeListener(SpeakerChangeListener l) {
		mSpeakerChangeListener = l;
	}

	/**
	 * A second call while running is ignored, so existing players survive.
	 */
	public void start() {
		if (mIsRunning) {
			Logger.info("yy-audio-play", "AudioPlayUnit#start AudioPlayUnit is already running");
			return;
		}

		mLastVoiceRecvTs = 0;
		mVoiceBrokenChecking = true;

		maxPlayerCount = SdkConfig.getInstance().getMaxPlayerCount();
		mPlayers = new AudioPlayer[maxPlayerCount];
		mIsRunning = true;
	}

	/**
	 * mIsRunning is cleared first so onVoiceData returns early while the players are being
	 * released.
	 */
	public void stop() {
		if (!mIsRunning) {
			Logger.info("yy-audio-play", "AudioPlayUnit#stop AudioPlayUnit is not running");
			return;
		}

		mIsRunning = false;
		mVoiceBrokenChecking = false;

		synchronized (mPlayers) {
			for (int i = 0; i < mPlayers.length; ++i) {
				if (mPlayers[i] != null) {
					mPlayers[i].release();
					mPlayers[i] = null;
				}
			}
		}

		if (SdkConfig.getInstance().isMixPlayEnabled()) {
			mixPlaying = false;
			if (mixPlayThread != null) {
				// If the join is interrupted the thread reference is still dropped, so a later
				// first player can start a new mix thread.
				try {
					mixPlayThread.join();
				} catch (InterruptedException e) {
					// ignore
				}
				mixPlayThread = null;
			}
			enableNativeMixAecm(false);
		}

		// Clears speakers, volume and codec so the next start() begins from defaults.
		mSpeakerUids.clear();
		mVolumeLevel = 0;
		mLastCodec = 0;
		mRingtonePlayer = null;
	}

	@Override
	public void onVoiceData(VoicePacket voicePacket, boolean ex) {
		// Dropped packets do not update mLastVoiceRecvTs, so a pause shows up as a break on the
		// next packet.
		if (mIsVoiceDiscarded || !mIsRunning) {
			return;
		}

		long curTs = SystemClock.uptimeMillis();
		// Example: last packet at 10000 ms, this one at 16500 ms, a gap of 6500 > 5000, so the
		// count rises by 1 and the broken time by 6500.
		if (mVoiceBrokenChecking) {
			if (mLastVoiceRecvTs > 0 && curTs - mLastVoiceRecvTs > kVoiceBrokenThreshold) {
				++mVoiceBrokenCount;
				mVoiceBrokenTime += curTs - mLastVoiceRecvTs;
			}
		}
		mLastVoiceRecvTs = curTs;

		int uid = voicePacket.sender;
		AudioPlayer player = null;
		boolean codecChanged = false;
		int replaceIdx = -1;
		synchronized (mPlayers) {
			for (int i = 0; i < mPlayers.length; i++) {
				if (mPlayers[i] != null && mPlayers[i].getUid() == uid) {
					player = mPlayers[i];
					replaceIdx = i;
					break;
				}
			}

			// On a codec change the slot is emptied under the lock and the old player released
			// after leaving it; otherwise acquire keeps the player valid after the lock is
			// dropped.
			if (player != null) {
				if (player.codec != voicePacket.codecType) {
					Logger.info("yy-audio-play", "codec changed from " + player.codec + " to " + voicePacket.codecType + " of uid " + uid);
					codecChanged = true;
					mPlayers[replaceIdx] = null;
				} else {
					player.acquire();
				}
			}
		}

		if (codecChanged) {
			player.release();
			player = null;
		}

		if (player == null) {
			// An RS-coded packet can only feed an existing player, never create one.
			if (voicePacket.rsCoded) {
				Logger.info("yy-audio-play", "do not use rsPacket to create player");
				return;
			}

			// 找到最久未收到语音的玩家
			boolean shouldCleanUp = true;

			AudioPlayer oldest = null;
			int oldestIdx = -1;
			long oldestTs = 0;
			synchronized (mPlayers) {
				// Stops at the first empty slot; otherwise it finds the player with the smallest
				// last-voice timestamp.
				for (int i = 0; i < mPlayers.length; i++) {
					if (mPlayers[i] != null) {
						long lastVoiceTs = mPlayers[i].getLastVoiceTimestamp();
						if (oldestTs == 0 || lastVoiceTs < oldestTs) {
							oldestTs = lastVoiceTs;
							oldestIdx = i;
						}
					} else {
						// 有空闲槽
						shouldCleanUp = false;
						break;
					}
				}

				if (shouldCleanUp) {
					// 没有空闲槽
					if (voicePacket.firstFragment) {
						return;
					}
					// Example: now 20000 ms, oldest player last heard at 16000 ms, a gap of 4000 <
					// 5000, so the packet is dropped and nobody is evicted.
					if (curTs - oldestTs < kVoiceBrokenThreshold) {
						// 找不到超时的旧玩家
						return;
					} else {
						oldest = mPlayers[oldestIdx];
						mPlayers[oldestIdx] = null;
					}
				}
			}

			// 有空闲槽，或者找到了最久未收到语音的玩家
			// 创建一个新的玩家

			if (shouldCleanUp) {
				// The evicted player is released outside the lock, mirroring the codec-change
				// path.
				oldest.release();
			}

			player = new AudioPlayer(uid);
			player.setUidSid(mUid, mSid);
			// Default bounds of 120 and 3000 apply until setJitterBuffer has been called.
			int minDelay = 120;
			int maxDelay = 3000;
			if (mJitterBufConfig.enabled) {
				minDelay = mJitterBufConfig.minDelay;
				maxDelay = mJitterBufConfig.maxDelay;
			}
			// On setup failure the packet is dropped and the player never enters a slot.
			if (!player.setupPlayer(voicePacket.codecType, minDelay, maxDelay, ex, voicePacket.fragmentNum)) {
				// error happened
				Logger.error(TAG, "[audio-play]setup player failed.");
				return;
			}
			mLastCodec = voicePacket.codecType;
			// Extended packets get the extended resend requester plus the RS statistics forwarder;
			// plain packets get only the plain requester.
			if (ex) {
				player.setIReqMissingPacket(kPacketExMissHandler);
				player.setIRSP2pStat(kRSP2pStatHandler);
			} else {
				player.setIReqMissingPacket(kPacketMissHandler);
			}
			player.setHandler(kSpeakerChangeHandler);
			player.setConnectionStatusRender(mConnStatusRender);
			player.setVolume(mVolumeLevel);
			VoiceActivityDetector vad = new VoiceActivityDetector(uid);
			// setVadConfig stores its arguments crossed, so this call passes (minVadDelay,
			// maxVadDelay) in that order.
			vad.setThresholds(mVadConfig.maxDelay, mVadConfig.minDelay);
			vad.setListener(kVadStateChangeHandler);
			player.setVadDetector(vad);

			// This reference is the one released at the end of this method after putData.
			player.acquire();
			int size = 0;
			boolean placed = false;
			// Slots are scanned again because another caller may have filled the freed slot
			// between the two locked sections; size counts occupied slots after insertion.
			synchronized(mPlayers) {
				for (int i = 0; i < mPlayers.length; i++) {
					if (mPlayers[i] == null) {
						if (!placed) {
							mPlayers[i] = player;
							++size;
							placed = true;
						}
					} else {
						++size;
					}
				}
			}
			if (!placed) {
				Logger.warn("yy-audio-play", "There is no slot to insert the player");
				player.release();
			}

			// The mix thread starts only when the newly placed player is the sole occupant.
			if (SdkConfig.getInstance().isMixPlayEnabled() &&
					size == 1 &&
					mixPlayThread == null) {
				startMixThread();
			}
			player.play();
			Logger.debug(TAG, "[audio-play]player setup for uid:" + uid);
		}

		player.putData(voicePacket);
		player.release();
	}

	@Override
	public void onRSP2pStat(FloatVector4 peerRS) {
		// The peer uid travels in the type field of the vector.
		int peerUid = peerRS.type;
		AudioPlayer player = null;
		synchronized (mPlayers) {
			for (int i = 0; i < mPlayers.length; i++) {
				if (mPlayers[i] != null && mPlayers[i].getUid() == peerUid) {
					player = mPlayers[i];
					break;
				}
			}
		}
		if (player != null) {
			player.recvPeerRSStat(peerRS);
		}
	}

	@Override
	public int getWorstLinkLossRate() {
		int ret = 0;
		synchronized (mPlayers) {
			for (int i = 0; i < mPlayers.length; i++) {
				if (mPlayers[i] != null) {
					int r = mPlayers[i].getPeerLinkLossRate();
					if (r > ret) {
						ret = r;
					}
				}
			}
		}
		return ret;
	}

	public void resetRSReceiver() {
		synchronized (mPlayers) {
			for (int i = 0; i < mPlayers.length; i++) {
				if (mPlayers[i] != null) {
					mPlayers[i].resetRSRecv();
				}
			}
		}
	}

	/**
	 * Raw set of speaking uids; the handler classes lock on it before changing it.
	 */
	Set mSpeakerUids = new HashSet();

	/**
	 * Each handler object is created once per unit and shared by every player it creates.
	 */
	private final StatusListener kPacketMissHandler = new PacketMissRequester(this);

	private final StatusListener kPacketExMissHandler = new PacketExMissRequester(this);

	private VideoFrameListener kRSP2pStatHandler = new RsStatForwarder(this);

	private final SingleValueListener kSpeakerChangeHandler = new SpeakerLeaveHandler(this);

	private final VoiceActivityListener kVadStateChangeHandler = new VadStateHandler(this);

	RingTonePlayer mRingtonePlayer;

	/**
	 * Affects only players created afterwards; existing players keep their bounds.
	 */
	public void setJitterBuffer(int minDelay, int maxDelay) {
		mJitterBufConfig.minDelay = minDelay;
		mJitterBufConfig.maxDelay = maxDelay;
		mJitterBufConfig.enabled = true;
	}

	/**
	 * Stores the arguments crossed; player creation crosses them back when calling setThresholds.
	 */
	public void setVadConfig(int minVadDelay, int maxVadDelay) {
		mVadConfig.maxDelay = minVadDelay;
		mVadConfig.minDelay = maxVadDelay;
	}

	/**
	 * The level is stored for future players; current players are collected under the lock and
	 * updated outside it, each held by acquire until setVolume returns.
	 */
	public void setVolLevel(int nVol) {
		Logger.info(TAG, "[audio-play]setVolLevel nVol=" + nVol);
		mVolumeLevel = nVol;
		if (mIsRunning) {
			AudioPlayer[] temp = new AudioPlayer[maxPlayerCount];
			int tempCount = 0;

			synchronized (mPlayers) {
				for (AudioPlayer player : mPlayers) {
					if (player != null) {
						player.acquire();
						temp[tempCount++] = player;
					}
				}
			}

			for (int i = 0; i < tempCount; i++) {
				temp[i].setVolume(nVol);
				temp[i].release();
			}
		}
	}

	/**
	 * PCM is ignored unless the mix thread is playing; the ringtone player is made lazily and
	 * dropped in stop().
	 */
	public void playRingtone(byte[] pcm, RingToneCallback callback) {
		if (! mixPlaying) {
			Logger.verbose(TAG, "Mix player do not start, no need to store pcm data.");
			return;
		}
		if (mRingtonePlayer == null) {
			mRingtonePlayer = new RingTonePlayer();
		}
		mRingtonePlayer.putPcm(pcm, callback);
	}

	public void pause() {
		Logger.warn(TAG, "[audio-play]pause");
		mIsVoiceDiscarded = true;
	}

	public void resume() {
		Logger.warn(TAG, "[audio-play]resume");
		mIsVoiceDiscarded = false;
	}

	@Override
	public int getPlayerSize() {
		int size = 0;
		if (mIsRunning) {
			synchronized (mPlayers) {
				for (AudioPlayer player : mPlayers) {
					if (player != null) {
						++size;
					}
				}
			}
		}
		return size;
	}

	@Override
	public int getLastPlayerCodec() {
		return mLastCodec;
	}

	@Override
	public List getAudioPlayerStat() {
		// One StatsCounters per player: uid in countA, missing packets in countB, normal packets
		// in countC.
		List result = new ArrayList();
		if (mIsRunning) {
			AudioPlayer[] temp = new AudioPlayer[maxPlayerCount];
			int tempCount = 0;

			synchronized (mPlayers) {
				for (AudioPlayer player : mPlayers) {
					if (player != null) {
						temp[tempCount++] = player;
						player.acquire();
					}
				}
			}

			for (int i = 0; i < tempCount; i++) {
				AudioPlayer player = temp[i];
				StatsCounters specStat = new StatsCounters();
				specStat.countA = player.getUid();
				specStat.countB = player.getMissingPackage();
				specStat.countC = player.getNormalPackage();
				result.add(specStat);
				player.release();
			}
		}
		return result;
	}

	public int getVoiceBrokenTime() {
		return mVoiceBrokenTime;
	}

	public int getVoiceBrokenCount() {
		return mVoiceBrokenCount;
	}

	/**
	 * Turns off break checking in onVoiceData and counts a trailing gap over the threshold as one
	 * final break.
	 */
	public void checkLastVoiceBroken() {
		mVoiceBrokenChecking = false;
		long curMilliSec = SystemClock.uptimeMillis();
		if (mLastVoiceRecvTs > 0 && curMilliSec - mLastVoiceRecvTs > kVoiceBrokenThreshold) {
			mVoiceBrokenCount++;
			mVoiceBrokenTime += (curMilliSec - mLastVoiceRecvTs);
		}
	}

	@Override
	public void getVoiceStat(VoiceStat voiceStat) {
		voiceStat.linkVoiceTotal = 0;
		voiceStat.linkVoiceDup = 0;
		voiceStat.linkVoiceNormal = 0;
		voiceStat.voicePlay = 0;
		voiceStat.voiceLoss = 0;
		voiceStat.voiceDiscard = 0;
		voiceStat.voiceSilenceDiscard = 0;
		voiceStat.jitterLen = 0;

		for (int i = 0; i < 7; i++) {
			voiceStat.voicePlayLossDist[i] = 0;
			voiceStat.voiceLinkLossDist[i] = 0;
		}

		if (mIsRunning) {
			AudioPlayer player = null;
			synchronized(mPlayers) {
				// Only the player in slot 0 is reported, even when other slots hold players.
				player = mPlayers[0];
				if (player == null) {
					return;
				} else {
					player.acquire();
				}
			}
			player.getVoiceStat(voiceStat);
			player.release();
		}
	}

	/**
	 * Native methods backing the mix path and echo processing.
	 */
	native void enableNativeMixAecm(boolean enabled);
	native void createNativeMixHandle();
	native boolean mix(int numofuser, int size, int callmode);
	native void processAecm(byte[] stereo, int size);
	native void releaseNativeMixHandle();

}
