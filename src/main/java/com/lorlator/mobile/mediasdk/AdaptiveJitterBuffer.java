/*
 * Reorders incoming voice packets and paces their playback against a target queue depth that
 * adapts to measured network jitter. put() feeds each packet to a DelayLinkBuffer, which tracks
 * arrival timing, and to a VoicePacketQueue, which holds the playable frames. get() hands back one
 * shared StateHolder per call. A three-state machine gates playback: PREFETCH and BUFFERING report
 * state 2 until the queue holds prefetchCount frames, and then PLAYING takes frames. The target
 * grows when updatePrefetch reads a larger delay from the link buffer, which happens when the
 * played frames' firstFragment flag flips, and it shrinks by one after a sustained surplus.
 */
package com.lorlator.mobile.mediasdk;

import android.os.SystemClock;
import com.lorlator.mobile.audio.LevelSource;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;

public class AdaptiveJitterBuffer implements JitterBuffer {
	private static int STATE_PLAYING = 1;
	private static int STATE_BUFFERING = 2;
	private static int STATE_PREFETCH = 3;
	private static int MAX_STABLE_FRAMES = 50;
	private static int MIN_PREFETCH = 3;
	private static int MAX_PREFETCH_STEP = 10;
	private static int BUFFER_WINDOW_MS = 5000;

	LevelSource audioSink;
	IntEventListener listener;
	private int state;
	/**
	 * Queue capacity in frames, maxCapacityMs / packetPeriod + 1; for example, 1000 ms at 20 ms
	 * gives 51.
	 */
	private int maxCount;
	/**
	 * Frames needed before BUFFERING turns into PLAYING; updatePrefetch raises it, and get()
	 * lowers it one step at a time but never below minPrefetch.
	 */
	private int prefetchCount;
	private int stableCount;
	private int silentCount;
	private int dropCount;
	private int starveCount;
	/**
	 * True until the first PLAYING get() trims the backlog down to prefetchCount; while it is
	 * true, put() ignores packets for the first 50 ms after the first one.
	 */
	private boolean needsDrain;
	private int minDelay;
	private int maxDelay;
	private long firstPacketTime;
	/**
	 * Remembers whether the last checked frame carried firstFragment, so updatePrefetch runs only
	 * when that flag flips.
	 */
	private boolean prefetching;
	/**
	 * A single holder reused and returned by every get(); the next call overwrites its contents.
	 */
	private StateHolder outItem;

	private int packetPeriod;
	private int playedCount;
	private int concealCount;
	private VoicePacketQueue queue;

	private DelayLinkBuffer linkBuffer;
	public int[] delayHistogram;
	private int minPrefetch;

	private boolean firstPacketFlag;
	/**
	 * Next expected sequence (last played + 2), used as the baseline for gap counting in
	 * delayHistogram.
	 */
	private int lastSeq;

	public AdaptiveJitterBuffer(int maxCapacityMs, int prefetchMs, int packetPeriodMs) {
		this.listener = null;
		this.needsDrain = true;
		this.minDelay = 0;
		this.maxDelay = 0;
		this.firstPacketTime = -1;
		this.prefetching = true;
		this.outItem = new StateHolder();
		this.linkBuffer = null;
		this.delayHistogram = new int[7];
		this.firstPacketFlag = false;
		this.lastSeq = 0;
		this.playedCount = 0;
		this.concealCount = 0;
		this.packetPeriod = 0;
		this.prefetchCount = 0;
		this.minPrefetch = 0;
		this.packetPeriod = packetPeriodMs;
		this.maxCount = (maxCapacityMs / packetPeriodMs) + 1;
		this.prefetchCount = (prefetchMs / packetPeriodMs) + 1;
		this.queue = new VoicePacketQueue(this, this.maxCount);
		this.linkBuffer = new DelayLinkBuffer(BUFFER_WINDOW_MS, packetPeriodMs);

		this.minDelay = SdkConfig.getInstance().getBitrate();
		this.maxDelay = SdkConfig.getInstance().getDelayMs();

		// A configured ceiling above the queue capacity, or below the floor, is replaced by the
		// capacity itself.
		if (this.maxDelay > maxCapacityMs || this.maxDelay < this.minDelay) {
			Logger.error("yy-mediaJB", "MAX Jitter Prefetch config is too large or too small: " +
					"maxCapacity=" + maxCapacityMs + ",minDelay=" + this.minDelay + ",maxDelay=" + this.maxDelay);
			this.maxDelay = maxCapacityMs;
		}

		reset();
		Logger.debug("yy-mediaJB", "[jitter]init buffer: " +
				"maxCapacity=" + maxCapacityMs + ",initDelay=" + prefetchMs +
				",minDelay=" + this.minDelay + ",packetPeriod=" + packetPeriodMs + ",maxDelay=" + this.maxDelay +
				",maxCount=" + this.maxCount + ",prefetchCount=" + this.prefetchCount);
	}

	@Override
	public final void setListener(IntEventListener iel) {
		this.listener = iel;
	}

	@Override
	public final void setAudioSink(LevelSource sink) {
		this.audioSink = sink;
	}

	@Override
	public final void reset() {
		this.state = STATE_PREFETCH;
		this.stableCount = 0;
		this.queue.reset();
	}

	@Override
	public final int put(VoicePacket packet) {
		int dropped = 0;
		long nowMs = SystemClock.uptimeMillis();
		if (this.firstPacketTime == -1) {
			this.firstPacketTime = nowMs;
		}

		// While needsDrain is set, packets that arrive within 50 ms of the first one are skipped
		// entirely and 0 is returned.
		if (!this.needsDrain || this.firstPacketTime + 50 <= nowMs) {
			this.linkBuffer.put(packet);
			int baseSeq = packet.sequence / 2;
			int result;
			boolean lastInBurst;
			synchronized (this.queue) {
				result = this.queue.put(baseSeq, packet);
				// Result 2 means the packet lies too far past the queue's base, so the oldest
				// frames are discarded and the put is retried; for example, base 100, maxCount 51
				// and baseSeq 160 discard 10.
				while (result == 2) {
					int adviceDrop = (baseSeq - this.queue.getBaseSeq() - this.maxCount) + 1;
					assert adviceDrop > 0;
					dropped = this.queue.discard(adviceDrop);
					result = this.queue.put(baseSeq, packet);
					this.dropCount += dropped;
				}
				lastInBurst = this.queue.endsAt(baseSeq);
			}
			int available = this.queue.available();

			// Only result 4 records arrival timing and drives the state machine; result 3 is
			// passed over without counting, and any other result counts as one drop.
			if (result == 4) {
				this.linkBuffer.addPacket(packet, lastInBurst);
				// The first stored packet after a reset or a starvation sizes the target from
				// current jitter before buffering starts.
				if (this.state == STATE_PREFETCH) {
					updatePrefetch();
					this.state = STATE_BUFFERING;
					AudioPlayer.notPlayCount++;
				}
				if (this.state == STATE_BUFFERING && available >= this.prefetchCount) {
					this.state = STATE_PLAYING;
				}
			} else if (result != 3) {
				this.dropCount++;
				dropped++;
			}
		}

		return dropped;
	}

	@Override
	public final StateHolder get() {
		int missing;
		boolean success;

		this.outItem.state = 1;
		this.outItem.config = null;

		if (this.state == STATE_BUFFERING || this.state == STATE_PREFETCH) {
			this.outItem.state = 2;
			this.starveCount++;
			this.queue.requestMissing();
			return this.outItem;
		}

		int extra;
		// On the first PLAYING call, any backlog above the target is discarded so playback starts
		// at the target depth; for example, 10 queued with prefetchCount 4 drops 6.
		if (this.needsDrain) {
			extra = this.queue.available() - this.prefetchCount;
			while (extra > 0) {
				StateHolder drainItem = new StateHolder();
				synchronized (this.queue) {
					this.queue.poll(drainItem, true);
				}
				extra--;
			}
			this.needsDrain = false;
		}

		synchronized (this.queue) {
			// The firstFragment checks below run between this poll with false and the poll with
			// true further down, and they may return early in between.
			success = this.queue.poll(this.outItem, false);
		}

		if (success) {
			// When a firstFragment frame follows one without the flag, the target is recomputed; a
			// shortfall sends playback back to BUFFERING with state 2, and a surplus is handed to
			// markRecoverable.
			if (!this.prefetching && this.outItem.state == 1 && this.outItem.config.firstFragment) {
				this.prefetching = true;
				missing = updatePrefetch();
				if (missing > 0) {
					this.state = STATE_BUFFERING;
					this.outItem.state = 2;
					this.queue.requestMissing();
					return this.outItem;
				}
				if (missing < 0) {
					synchronized (this.queue) {
						this.queue.markRecoverable(Math.abs(missing));
					}
				}
			}

			// The opposite flip, to a frame without firstFragment, also recomputes the target, but
			// only a shortfall is acted on.
			if (this.prefetching && this.outItem.state == 1 && !this.outItem.config.firstFragment) {
				this.prefetching = false;
				missing = updatePrefetch();
				if (missing > 0) {
					this.state = STATE_BUFFERING;
					this.outItem.state = 2;
					this.queue.requestMissing();
					return this.outItem;
				}
			}

			synchronized (this.queue) {
				this.queue.poll(this.outItem, true);
			}

			// Item states are counted here as 0 silent, 1 played and 5 concealed.
			if (this.outItem.state == 0) {
				this.silentCount++;
			}

			if (this.outItem.state == 1 || this.outItem.state == 5) {
				int seq = this.outItem.config.sequence;
				if (this.outItem.state == 1) {
					this.playedCount++;
				} else {
					this.concealCount++;
				}

				// Records the gap from the expected sequence; for example, lastSeq 102 and seq 106
				// add 2 to slot 0 and 1 to slot 2. The first frame after resetFirstFlag only sets
				// the baseline.
				if (this.firstPacketFlag) {
					if (seq > this.lastSeq) {
						JitterStats.recordHistogram(seq, this.lastSeq, this.delayHistogram);
					}
					this.lastSeq = seq + 2;
				} else {
					this.firstPacketFlag = true;
					this.lastSeq = seq + 2;
				}
			}

			// The target shrinks by one after 51 consecutive calls that leave more than
			// minPrefetch frames queued; any call at or below that level resets the run.
			if (this.queue.available() > this.minPrefetch) {
				this.stableCount++;
				if (this.stableCount > MAX_STABLE_FRAMES) {
					this.stableCount = 0;
					if (this.prefetchCount > this.minPrefetch) {
						this.prefetchCount--;
						Logger.debug("yy-mediaJB", "decrease prefetchCount by 1 prefetch=" + this.prefetchCount);
					}
				}
			} else {
				this.stableCount = 0;
			}
		} else {
			int prefetch = this.prefetchCount;
			// The queue had nothing to give, so the buffer falls back to PREFETCH with state 3,
			// and the next stored packet resizes the target before rebuffering.
			this.state = STATE_PREFETCH;
			this.stableCount = 0;
			this.outItem.state = 3;
			this.starveCount++;
		}

		this.queue.requestMissing();
		return this.outItem;
	}

	/**
	 * Makes the next played or concealed frame restart the gap baseline instead of recording a gap
	 * against the old sequence.
	 */
	public final void resetFirstFlag() {
		this.firstPacketFlag = false;
	}

	@Override
	public final int[] getDelayHistogram() {
		// Live array from the link buffer, filled as its slots are popped.
		return this.linkBuffer.getDelayHistogram();
	}

	@Override
	public final int[] getDelayStats() {
		// Live array filled from the frames that get() actually played or concealed.
		return this.delayHistogram;
	}

	@Override
	public final int getPlayedCount() {
		return this.playedCount;
	}

	@Override
	public final int getConcealCount() {
		return this.concealCount;
	}

	@Override
	public final int getQueuedCount() {
		return this.queue.available();
	}

	@Override
	public final int getRetransmitCount() {
		return this.linkBuffer.getRetransmitCount();
	}

	@Override
	public final int getPlayedFrames() {
		return this.linkBuffer.getPlayedFrames();
	}

	@Override
	public final int getDuplicateCount() {
		return this.linkBuffer.getDuplicateCount();
	}

	/**
	 * Clamps the link buffer's jitter estimate to [minDelay, maxDelay] and converts it to frames,
	 * at least 3; for example, 130 ms at 20 ms gives 7. The floor is always reset, but the target
	 * is only raised here. Returns the target minus the queued frames: a positive value is a
	 * shortfall and a negative one a surplus.
	 */
	private int updatePrefetch() {
		int delay = this.linkBuffer.calcJitterDelay();
		if (delay > this.maxDelay) {
			delay = this.maxDelay;
		} else if (delay < this.minDelay) {
			delay = this.minDelay;
		}

		int adjusted = Math.max((delay / this.packetPeriod) + 1, MIN_PREFETCH);
		int current = this.queue.available();
		this.minPrefetch = adjusted;
		this.prefetchCount = Math.max(adjusted, this.prefetchCount);
		return this.prefetchCount - current;
	}
}
