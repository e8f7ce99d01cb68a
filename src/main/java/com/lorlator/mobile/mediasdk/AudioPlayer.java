/*
 * Receives voice packets for one remote uid, buffers and reorders them in a jitter buffer, decodes
 * them frame by frame through native codec calls, and delivers 640-byte PCM chunks to the output.
 * When playing is true, chunks go straight to TrackController. Otherwise they are queued in an
 * 8-slot ring that an external caller drains with peek and poll. Packets flow from putData into
 * jb, and from there through PlaybackLoop, the decode/recover state machine and play(int).
 * setupPlayer must run before putData, setConnectionStatusRender or getVoiceStat, because only it
 * creates jb. The object is reference counted, and the last release stops it.
 */
package com.lorlator.mobile.mediasdk;

import android.os.SystemClock;

import com.lorlator.mobile.audio.LevelSource;
import com.lorlator.mobile.audio.rsgen.FloatVector4;
import com.lorlator.mobile.audio.rsgen.RsRecvQueue;
import com.lorlator.mobile.audio.stat.data.VoiceStat;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.stat.MovingAverage;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public final class AudioPlayer
{
	private static final String TAG = "yy-player";
	/**
	 * Slot count of the external-playback ring; frontPosition and endPosition wrap modulo this
	 * value.
	 */
	private static final int QUEUE_SIZE = 8;
	/**
	 * Every ring slot, every chunk passed from the decode loops to play, and every non-empty array
	 * returned by poll has this many bytes.
	 */
	private static final int FRAME_SIZE = 640;
	private static final int EMPTYFRAMEWRITECOUNT = 24;
	
	public static final int PLAYER_SAMPLER_RATE = 16000;
	public static final int PLAYER_STREAM_TYPE = 0;

	public static  final int STATE_NOT_PLAY = 1;
	public static  final int STATE_FRAME_READY = 0;
	public static final int REMOVE_ME = 9;
	public static final int MUTE_ME = 10;
	public static final int UNMUTE_ME = 11;
	public static long playStartTime = 0;
	public static int notPlayCount = 0;

	public static int playMinBufferSize = 0;
	private static int DEFAULT_RECOVER_COUNT_THRESHOLD = 5;
    /**
     * In external mode, once recoverCount reaches this value, play stores ring slots as empty
     * instead of audio, so concealed output is muted.
     */
    private static int recoverCountThreshold = DEFAULT_RECOVER_COUNT_THRESHOLD;
    public static final int MS_PER_FRAME = 20;
	/**
	 * Replaced by the jitter buffer's own arrays in prepareJitterBuffer; being static, they are
	 * shared by every AudioPlayer instance.
	 */
	public static int[] playLossArray = new int[7];
    public static int[] linkLossArray = new int[7];

	public  int codec = -1;
	public  int mInitDelay = 0;
	public  int mCapacity = 0;

	public boolean enable = true;
	public boolean mSoundOn = false;

	/**
	 * Starts at 1, so the creator already holds one reference; each acquire needs a matching
	 * release, and stop runs only when the count returns to exactly 0.
	 */
	private AtomicInteger refCount = new AtomicInteger(1);

    int mSrc;
    int mSid;

	VoiceActivityDetector mVadDetector;

	// player state: 0=frame ready, 1=not play
	volatile int state;
    SingleValueListener stateHandler;

	public volatile boolean running = false;

	private AtomicInteger mDiscardCount = new AtomicInteger();
    int mPutJitterCount = 0;

	final TrackController mPlayer = new TrackController(this);
	JitterBuffer jb = null;
	private static final int queryPlayBufferInterval = 10;
	public MovingAverage mAvgJbSize = new MovingAverage(queryPlayBufferInterval + 15);

	int audioDataWritePos = 0;
	private int audioDataPlayPos = 0;
	int minLeftBytesInBuffer = 0;

	// decoder and player properties
	private int nativePointer = 0;

	/**
	 * Shared output buffer for decode and recover; play always reads from index 0, so the decode
	 * loops move each chunk to the front before calling it.
	 */
	private byte[] result = new byte[10240];
	/**
	 * Twice the size of result because stereo output duplicates each 2-byte sample.
	 */
	private byte[] mStereoData = new byte[10240 * 2];//for change to stereo

	/**
	 * Chosen once at construction: true writes audio to TrackController, false routes it through
	 * the ring for external playback.
	 */
	boolean playing = !SdkConfig.getInstance().isExternalPlayback();
	int recoverCount = 0;

    /**
     * Holds a partial frame left over from one play call, to be completed by the start of the
     * next.
     */
    private byte[] remaining = new byte[FRAME_SIZE];
    private int remainingLen = 0;

    private byte[][] audioQueue = null;
    private boolean[] emptyAudio = null;
    private int frontPosition = 0;
    private int endPosition = 0;
    private byte[] oneFrame = null;
    /**
     * Zero-length array that poll returns for both "no data" and "silent slot".
     */
    private byte[] emptyFrame = new byte[0];
    
	// playCallback variable
	volatile int leftBytesInBuffer = -1;
	
	int frameBytes = 0;

	private long timeTAG = 0;

	int missingPackageCount = 0;			//丢包数
	int normalPackageCount = 0;			//正常包数
	private int discardPackageCount = 0;			//丢弃包数
	int framePerPackage = 0;				//每个包中有多少帧

	boolean voiceSplited = false;

	private int p2pCount = 0;
	
	private RsRecvQueue rsReceiver = new RsRecvQueue(this);
	private int test = 0;
	
	//for stat
	VideoFrameListener mRSP2pStat = null;
	int mRsStatPeriod = 75;
	private int mKeepPlayerAliveCount = 0;

	long mActiveTimestamp = SystemClock.uptimeMillis();
	
	boolean mIsGroupTalk = false;
	boolean mSilentPacket = false;

	/**
	 * payload, startPosition, remainRecoverCount and decodeState form the state machine that
	 * decodeNextFrameInPacket and recoverNextFrame advance one frame per call.
	 */
	byte[] payload = null;				// 当前正在处理的音频包
	int datatype = 0;
	int startPosition = 0;				// 用于获取指定长度数据
	int remainRecoverCount = 0;			// remain the count of needRecoverPackage
	DecodeState decodeState = DecodeState.GET_NEXT;

	final PlaybackLoop mReadTask = new PlaybackLoop(this);
	int curPlaySeq = 0;
	int uid;

	final PlayerTimeoutTask mTimeout = new PlayerTimeoutTask(this);

	private MissingPacketRequester mMissingPacketHandlerJB = new MissingPacketRequester(this);
	StatusListener mReqMissingPacket = null;
	private WorkingThread mWorkingThread = null;
	int mWorkingThreadTid = 0;

	public AudioPlayer(int uid)
	{
		this.uid = uid;
		this.enable = true;
		
		audioQueue = new byte[QUEUE_SIZE][FRAME_SIZE];
		emptyAudio = new boolean[QUEUE_SIZE];
		oneFrame = new byte[FRAME_SIZE];
		
		Logger.info("yy-media", "Create AudioPlayer " + this.uid + " for voice call");
	}

	public final void acquire()
	{
		this.refCount.incrementAndGet();
	}

	public final void release()
	{
		// A release after the count has reached 0 takes it negative and does nothing, so stop and
		// close run at most once per reaching zero.
		int count = this.refCount.decrementAndGet();
		if (count == 0)
		{
			Logger.debug(TAG, "AudioPlayer for uid " + this.uid + " stop");
			stop();
			this.rsReceiver.close();
		}
	}

    public static void setRecoverCountThreshold(int cnt) {
        recoverCountThreshold = cnt;
    }

    /**
     * Returns TrackController's result only in direct playback and 0 on every ring path. If
     * playing is true but the player is disabled or muted, the audio is dropped with no ring
     * entry.
     */
    private int play(int length) {
        if (enable && mSoundOn && playing) {
            if (SdkConfig.getInstance().isStereoOutput()) {
                int istart = 0, istart2 = 0;
                // Mono to stereo by writing each 2-byte sample twice, e.g. bytes [a,b,c,d] become
                // [a,b,a,b,c,d,c,d], and the length doubles from 4 to 8.
                while (istart < length) {
                    mStereoData[istart2] = result[istart];
                    mStereoData[istart2 + 1] = result[istart + 1];
                    mStereoData[istart2 + 2] = result[istart];
                    mStereoData[istart2 + 3] = result[istart + 1];
                    istart += 2;
                    istart2 += 4;
                }
                return TrackController.writeData(mPlayer, mStereoData, length * 2);
            } else {
                return TrackController.writeData(mPlayer, result, length);
            }
        } else if (enable && mSoundOn) {
            int start = 0;
            // Splits input into ring frames, prefixing any saved remainder. With remainingLen 100
            // and length 640, it copies 540 bytes to finish one slot, stops at start=540, and
            // saves the last 100 bytes for the next call.
            while (start + FRAME_SIZE <= length) {
                int pos;
                if (remainingLen != 0) {
                    System.arraycopy(remaining, 0, oneFrame, 0, remainingLen);
                    pos = remainingLen;
                    remainingLen = 0;
                } else {
                    pos = 0;
                }
                System.arraycopy(result, start, oneFrame, pos, FRAME_SIZE - pos);
                start += FRAME_SIZE - pos;
                // A completed frame is stored as silence when recovery has hit the threshold, or
                // when the current packet is silent during a group talk.
                if (recoverCount < recoverCountThreshold && (!mSilentPacket || !mIsGroupTalk)) {
                    emptyAudio[frontPosition] = false;
                    System.arraycopy(oneFrame, 0, audioQueue[frontPosition], 0, FRAME_SIZE);
                } else {
                    emptyAudio[frontPosition] = true;
                }
                frontPosition = (frontPosition + 1) % QUEUE_SIZE;
            }
            if (start != length) {
                remainingLen = length - start;
                System.arraycopy(result, start, remaining, 0, remainingLen);
            }
        } else if (!playing) {
            emptyAudio[frontPosition] = true;
            frontPosition = (frontPosition + 1) % QUEUE_SIZE;
        }
        return 0;
    }
	/**
	 * 记录播放缓冲区中剩余待播数据长度，队列为空时执行一次取数任务
	 * @param buffer
	 * 			当前缓冲中剩余待播数据长度
	 * @return
	 * 		0 或者 非0值，即state
	 */
	public final int peek(int buffer){
		this.leftBytesInBuffer = buffer;

		// Occupancy of the ring; only when it is empty does peek run one read task, which may
		// change state (for example to STATE_NOT_PLAY) before it is returned.
		int size = (frontPosition - endPosition + QUEUE_SIZE) % QUEUE_SIZE;
		int playSize = size;
		if(playSize == 0) {
            this.state = STATE_FRAME_READY;
			mReadTask.run();
			return this.state;
		}

		return STATE_FRAME_READY;
	}

	public final byte[] poll(boolean isGroupTalk) {
		this.leftBytesInBuffer = -1;
		this.mIsGroupTalk = isGroupTalk;
		byte[] result;
		
		// Refills by running the read task once if the ring is empty, then rechecks; a second
		// empty result yields emptyFrame.
		int size = (frontPosition - endPosition + QUEUE_SIZE) % QUEUE_SIZE;
		int playSize = size;
		if(playSize == 0) {
			mReadTask.run();
			size = (frontPosition - endPosition + QUEUE_SIZE) % QUEUE_SIZE;
			playSize = size;
		}
		
		if(playSize == 0) {
			result = emptyFrame;
		}
		else {
			if(emptyAudio[endPosition]) {
				endPosition = (endPosition + 1) % QUEUE_SIZE;
				result = emptyFrame;
			} else {
				// Returns the ring slot itself, not a copy, so the caller must use it before play
				// writes that slot again after the ring wraps.
				result = audioQueue[endPosition];
				endPosition = (endPosition + 1) % QUEUE_SIZE;
			}
		}
		
		return result;
	}

	public final void setUidSid(int src, int sid) {
		this.mSrc = src;
		this.mSid = sid;
	}

	public final long getActiveTimestamp() {
		return mActiveTimestamp;
	}

	public final long getLastVoiceTimestamp() {
		return mVadDetector.lastActiveTime;
	}

	public final int getUid() {
		return this.uid;
	}

	/**
	 * Opens the decoder first, then configures TrackController, then builds jb. A RuntimeException
	 * from configure or jitter-buffer creation returns false, and jb can then still be null.
	 */
	public final boolean setupPlayer(int codec, int minDelay, int maxDelay, boolean voiceSplited, int frameNum) {
		Logger.info(TAG, "[audio-play]setup player,codec:" + codec + ",voiceSplit:" + voiceSplited + ",frameNum:" + frameNum);

		this.codec = codec;
		this.voiceSplited = voiceSplited;
		mInitDelay = minDelay;
		mCapacity = maxDelay;
		prepareDecoder(codec);
		try {
			mPlayer.configure(codec, frameNum);
			prepareJitterBuffer();
			return true;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}

	public final void prepareDecoder(int codec) {
		// Codec ids select the native decoder parameters; any other id opens no decoder and leaves
		// codec set.
		switch (codec)
		{
			case 0:
				openDecoder(0, 38, 16000, 1, 16, 8);// speexmode high
                Logger.debug(TAG, "[audio]decoder prepared:speex mode8");
				break;

			case 21:
                openDecoder(0, 20, 8000, 1, 16, 4); // speex mode nomal
				Logger.debug(TAG, "[audio]decoder prepared:speex mode4");
				break;

			case 23:
                openDecoder(0, 15, 8000, 1, 16, 2);// speexmode low
				Logger.debug(TAG, "[audio]decoder prepared:speex mode2");
				break;

			case 97:
				openDecoder(8, 0, 8000, 1, 16, 1);
				Logger.info(TAG, "[audio]decoder prepared:silk 8k(sample rate) voice");
				break;

			case 2:
				openDecoder(4, 0, 16000, 1, 16, 1);
				Logger.debug(TAG, "[audio]decoder prepared:silk voice higher");
				break;

			default:
				break;
		}
	}

	private void prepareJitterBuffer() {
        // The third argument is framePerPackage times 20, e.g. 3 frames per package gives 60; with
        // framePerPackage still 0 it is 0.
        jb = new AdaptiveJitterBuffer(mCapacity, mInitDelay, framePerPackage * 20);
		jb.setListener(mMissingPacketHandlerJB);
        playLossArray = jb.getDelayStats();
        linkLossArray = jb.getDelayHistogram();
	}

	public final void play() {
		running = true;
		playStartTime = SystemClock.uptimeMillis();

		// Echo-control setup and the worker thread exist only in direct playback; in external mode
		// play just marks the player running.
		if (playing) {
			createAecmHandle(uid);
			setAecmEnabled(playing);
			startWorkingThread();
		}
	}

	private void stop() {
		Logger.debug(TAG, "[audioplayer]begin stopping, uid:" + uid);
		// Direct playback stops by clearing running, interrupting the worker and joining it.
		// External mode instead resets jb, closes the decoder and reports uid to stateHandler.
		if (playing) {
			running = false;
			if (mWorkingThread != null) {
				mWorkingThread.interrupt();
				try {
					mWorkingThread.join();
				} catch (InterruptedException e) {
					Logger.info(TAG, "[audioplayer]stop interrupt:", e);
				}
				mWorkingThread = null;
			}
		} else {
			jb.reset();
			closeDecoder();
			if (stateHandler != null) {
				stateHandler.onValue(uid);
				Logger.info(TAG, "[audioplayer]notify REMOVE_ME, uid:" + uid);
			}
		}
		Logger.info(TAG, "[audioplayer]stopped, uid:" + uid);
	}

	public final void putData(VoicePacket data) {
		int discardCount = 0;
		mActiveTimestamp = SystemClock.uptimeMillis();

        // With RS enabled, packets that rsReceiver rejects are dropped entirely. Every
        // mRsStatPeriod accepted packets (75 by default), computed stats are tagged with mSrc and
        // sent to mRSP2pStat.
        if (SdkConfig.getInstance().isRsEnabled()) {
            if (rsReceiver.receive(data)) {
                ++p2pCount;
                if (p2pCount % mRsStatPeriod == 0) {
                    FloatVector4 stat = rsReceiver.computeStats();
                    if (stat != null) {
                        stat.type = mSrc;
                        if (mRSP2pStat != null) {
                            mRSP2pStat.onVideoFrame(stat, uid);
                        }
                    }
                }
            } else {
                return;
            }
        }
        
		// RS-coded packets never enter jb; discards are added both to a counter cleared on read
		// and to a cumulative atomic counter.
		if (!data.rsCoded) {
			discardCount = jb.put(data);
			discardPackageCount += discardCount;
			mDiscardCount.addAndGet(discardCount);
		}
	}

	public final void resetRSRecv() {
		if (rsReceiver != null) {
			rsReceiver.resetQueue();
		}
	}

	//*************RS stat start*******************//
	public final void setIRSP2pStat(VideoFrameListener l) {
		mRSP2pStat = l;
	}

	public final void recvPeerRSStat(FloatVector4 stat) {
		// Only stats whose type equals this player's uid are kept.
		if (stat.type == uid) {
			rsReceiver.pushStat(stat);
		}
	}

	public final int getPeerLinkLossRate() {
		return rsReceiver.pollLossRate();
	}

	//**********************RS staus end********************************//

	public final boolean setVolume(int level) {
		// Accepts -10 to 10 inclusive; anything outside is rejected without calling the native
		// setter.
		if (level < -10 || level > 10) {
			Logger.warn(TAG, "[audio]Vol level " + level + " out of range (-10, 10)");
			return false;
		}

		SetVolLevel(level);
		return true;
	}

	public final int getNormalPackage() {
		// Read-and-clear: each call returns the count since the previous call.
		int result = normalPackageCount;
		normalPackageCount = 0;
		return result;
	}

	public final int getMissingPackage() {
		int result = missingPackageCount;
		missingPackageCount = 0;
		return result;
	}

	public final int getDiscardPackage() {
		int result = discardPackageCount;
		discardPackageCount = 0;
		return result;
	}

	public final int getJitterLen() {
		return jb != null ? jb.getQueuedCount() : 0;
	}

	private int getNextFrameLength() {
		int length = 0;
		switch (this.codec) {
			case 21:
				length = 20;
				break;
			case 23:
				length = 15;
				break;
			case 0:
				length = 38;
				break;
			case 97:
			case 2:
				// A SILK header needs two bytes; with fewer left, the rest of the payload is taken
				// as the frame.
				if (startPosition + 1 >= payload.length) {
					Logger.error("yy-audio-decoder", "the silk frame header is incomplete, remaining=" + (payload.length - startPosition));
					length = payload.length - startPosition;
					break;
				}
				byte low = payload[startPosition];
				byte high = payload[startPosition + 1];
				if ((high & 0xfc) != 0xfc) {
					Logger.error("yy-audio-decoder", String.format("the silk frame length is wrong, length=%02X%02X", high, low));
					length = payload.length - startPosition;
				} else {
					// A SILK frame starts with a two-byte little-endian header whose high byte
					// must have its top six bits set; the header value plus 2 is taken as the
					// frame length, header included. For example, low=0x30 and high=0xFD give
					// (48|(1<<8))+2 = 306 bytes.
					length = ((low & 0xff) | ((high & 0x03) << 8)) + 2;
				}
				break;
			default:
				length = payload.length - startPosition;
		}
		// Caps any length, fixed or parsed, at the bytes left, so decode never reads past payload.
		int remainingBytes = payload.length - startPosition;
		if (length > remainingBytes) {
			Logger.error("yy-audio-decoder", "frame length " + length + " exceeds remaining payload " + remainingBytes);
			length = remainingBytes;
		}
		return length;
	}

	final void decodeNextFrameInPacket() {
		// Called only in DECODE with unread payload; any other state logs and falls back to
		// GET_NEXT.
		if (decodeState != DecodeState.DECODE || payload == null || startPosition >= payload.length) {
			Logger.error("yy-audio-play", "illegal state in decodeNextFrameInPacket. decodeState=" + decodeState + ", startPosition="
				+ startPosition + ",payload.length=" + (payload != null ? payload.length : 0));
			decodeState = DecodeState.GET_NEXT;
			return;
		}
		int frameLength = getNextFrameLength();
		int length = decode(payload, startPosition, frameLength, result);

		int index = 0;
		// Decoded output is cut into FRAME_SIZE chunks, e.g. 1280 bytes gives two play calls. When
		// datatype is 5, chunks are decoded but not played, and a trailing partial chunk is
		// dropped with a warning.
		while (index + FRAME_SIZE <= length) {
			if (datatype != 5) {
				System.arraycopy(result, index, result, 0, FRAME_SIZE);
				play(FRAME_SIZE);
			}
			index += FRAME_SIZE;
		}
		if (index != length) {
			Logger.warn("yy-audio-decoder", "decode frame length is not a multiple of FRAME_SIZE, length=" + length);
		}

		// A failed decode abandons the rest of the packet and conceals framePerPackage frames
		// instead, starting one immediately; with framePerPackage 0 recoverNextFrame resets to
		// GET_NEXT.
		if (length <= 0) {
			decodeState = DecodeState.RECOVER;
			remainRecoverCount = framePerPackage;
			recoverNextFrame();
		} else {
			startPosition += frameLength;
			if (startPosition == payload.length) {
				decodeState = DecodeState.GET_NEXT;
			}
		}
	}

	final void recoverNextFrame() {
		if (decodeState != DecodeState.RECOVER || remainRecoverCount <= 0) {
			Logger.error("yy-audio-play", "illegal state in recoverNextFrame. decodeState=" + decodeState + ", remainRecoverCount=" + remainRecoverCount);
			decodeState = DecodeState.GET_NEXT;
			return;
		}
		// Conceals one frame into result, which is then chunked and played the same way as decoded
		// output.
		int length = recover(1, result);

		int index = 0;
		while (index + FRAME_SIZE <= length) {
			if (datatype != 5) {
				System.arraycopy(result, index, result, 0, FRAME_SIZE);
				play(FRAME_SIZE);
			}
			index += FRAME_SIZE;
		}
		if (index != length) {
			Logger.warn("yy-audio-decoder", "recover frame length is not a multiple of FRAME_SIZE, length=" + length);
		}

		// Only external mode counts recoveries, capped at recoverCountThreshold; reaching the cap
		// makes play mute ring frames.
		if (!playing && recoverCount < recoverCountThreshold) {
			++recoverCount;
		}
		--remainRecoverCount;

		if (remainRecoverCount == 0) {
			decodeState = DecodeState.GET_NEXT;
		}
	}

	public final void setVadDetector(VoiceActivityDetector detector) {
		this.mVadDetector = detector;
	}

	public final int getCurPlaySeq() {
		// Reports -1 while not running, so callers can tell an idle player from sequence 0.
		if (running) {
			return curPlaySeq;
		} else {
			return -1;
		}
	}

	public final void setHandler(SingleValueListener l) {
		stateHandler = l;
	}

	public final void setIReqMissingPacket(StatusListener l) {
		this.mReqMissingPacket = l;
	}

	public final void setConnectionStatusRender(LevelSource render) {
		// Dereferences jb, so setupPlayer must have succeeded first.
		this.jb.setAudioSink(render);
	}

	private void startWorkingThread() {
		// Handshake with WorkingThread: it receives both latches; this method releases cd0 and
		// then blocks until cd1 is counted down, so play() returns only after that point. An
		// interrupted wait only runs an assertion.
		final CountDownLatch cd0 = new CountDownLatch(1);
		final CountDownLatch cd1 = new CountDownLatch(1);

		mWorkingThread = new WorkingThread(this, cd0, cd1);
		mWorkingThread.start();

		cd0.countDown();
		try {
			cd1.await();
		} catch (Exception e) {
			assert (mWorkingThread != null);
		}
	}

	public final void getVoiceStat(VoiceStat vs) {
		// Copies the jitter buffer's counters into vs; the discard figure comes from the
		// cumulative counter, not the read-and-clear one.
		vs.linkVoiceTotal = this.jb.getRetransmitCount();
		vs.linkVoiceNormal = this.jb.getPlayedFrames();
		vs.linkVoiceDup	   = this.jb.getDuplicateCount();
		vs.voicePlay	   = this.jb.getPlayedCount();
		vs.voiceDiscard	   = mDiscardCount.get();
		vs.voiceSilenceDiscard	   = this.jb.getConcealCount();

		// Copies the first 7 entries of each array and zero-fills when jb returns null; voiceLoss
		// is the first histogram entry.
		int[] stat = this.jb.getDelayHistogram();
		if (stat != null) {
			System.arraycopy(stat, 0, vs.voiceLinkLossDist, 0, 7);
			vs.voiceLoss = stat[0];
		} else {
			Arrays.fill(vs.voiceLinkLossDist, 0);
			vs.voiceLoss = 0;
		}

		stat = this.jb.getDelayStats();
		if (stat != null) {
			System.arraycopy(stat, 0, vs.voicePlayLossDist, 0, 7);
		} else {
			Arrays.fill(vs.voicePlayLossDist, 0);
		}

		vs.jitterLen = mAvgJbSize.getAverage();
	}

	private native boolean openDecoder(int decoderID, int mode, int sampleRate, int channel,
										  int fixedBitsPerSample, int quality);
	/**
	 * Native decode of length bytes from in at offset into out, returning the byte count written;
	 * decodeNextFrameInPacket treats 0 or less as failure.
	 */
	public final native int decode(byte[] in,	int offset, int length, byte[] out);
	final native void closeDecoder();
	final native void resetDecoder();
	private native int recover(int dataType, byte[] out);
	private native int SetVolLevel(int level);
	private synchronized native void createAecmHandle(int uid);
	final synchronized native void releaseAecmHandle(int uid);
	private native void setAecmEnabled(boolean enable);
}
