/*
 * Runs the mixing playback loop: each pass takes one frame from each active player of playUnit
 * plus an optional ringtone frame, mixes them, passes the result to the unit's echo-canceller step
 * and writes it to an AudioTrack. The unit's inChunk, mixChunk, outChunk and mStereoData buffers
 * carry frames between this loop and the unit's mix and processAecm calls. The loop runs while
 * mixPlaying is true, then the native state and the track are freed.
 */
package com.lorlator.mobile.audio.render;

import android.media.AudioTrack;
import android.os.Process;
import android.os.SystemClock;

import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.mediasdk.AudioPlayer;
import com.lorlator.mobile.util.Logger;

final class MixPlayThread extends Thread {
    final AudioPlayUnit playUnit;

    MixPlayThread(AudioPlayUnit audioPlayUnit) {
        super("Mix Play Thread");
        this.playUnit = audioPlayUnit;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        AudioTrack audioTrack;
        int channelConfig = 4;
        int channelCount = 1;
        int bufferSize;
        int fixBufferSize;
        Process.setThreadPriority(-14);
        // With voice enabled the track is stereo: mStereoData holds one 640-byte mono frame with
        // every sample doubled, 1280 bytes.
        if (SdkConfig.getInstance().isVoiceEnabled()) {
            channelConfig = 12;
            channelCount = 2;
            this.playUnit.mStereoData = new byte[1280];
        }
        // 640 bytes is one mono frame, 320 16-bit samples or 20 ms at 16000 Hz; the default buffer
        // is six frames per channel.
        int actualSize = channelCount * 640;
        bufferSize = channelCount * 3840;
        fixBufferSize = AudioTrack.getMinBufferSize(16000, channelConfig, 2);
        // Stored per channel: a stereo minimum of 2560 bytes is recorded as 1280.
        AudioPlayer.playMinBufferSize = fixBufferSize / channelCount;
        // Example, mono: a 4000-byte minimum exceeds 3840, and 4000 / 640 is 6 with 160 left, so
        // the buffer becomes 7 frames, 4480 bytes.
        if (fixBufferSize > bufferSize) {
            Logger.info("yy-audio", "[audio]audio track minSize >= 120ms, actualSize=" + fixBufferSize);
            // round the buffer up to a whole number of frames
            bufferSize = ((fixBufferSize / actualSize) + (fixBufferSize % actualSize == 0 ? 0 : 1)) * actualSize;
        }
        // Streaming track (mode 1) at 16000 Hz with 16-bit samples; getState() must report 1,
        // initialized, before it can be used.
        audioTrack = new AudioTrack(0, 16000, channelConfig, 2, bufferSize, 1);
        if (audioTrack.getState() != 1) {
            Logger.error("yy-audio-play", "Failed to create AudioTrack channel=" + channelConfig + ", bufferSize=" + bufferSize + ", minBufferSize=" + fixBufferSize);
            // On failure the loop never runs: voice is marked discarded and the unit drops its
            // reference to this thread.
            audioTrack.release();
            this.playUnit.mIsVoiceDiscarded = true;
            this.playUnit.mixPlayThread = null;
        } else {
            this.playUnit.createNativeMixHandle();
            this.playUnit.enableNativeMixAecm(true);
            audioTrack.getChannelCount();
            AudioPlayer[] playerList = new AudioPlayer[this.playUnit.maxPlayerCount];
            SystemClock.uptimeMillis();
            // One slot more than the player count leaves room for the ringtone frame after every
            // player's frame.
            this.playUnit.inChunk = new byte[(this.playUnit.maxPlayerCount + 1)][];
            this.playUnit.mixChunk = new byte[640];
            AudioPlayer[] recycledPlayers = new AudioPlayer[this.playUnit.maxPlayerCount];
            audioTrack.write(new byte[bufferSize], 0, bufferSize);
            audioTrack.play();
            // primed counts the prefilled silence in sample frames, bytes / 2 / channels: a mono
            // 3840-byte buffer gives 1920.
            int primed = 0 + ((bufferSize / 2) / channelCount);
            audioTrack.play();
            // prime the echo canceller with silence matching the prefilled buffer
            byte[] t = new byte[bufferSize];
            int off = 0;
            while (off < bufferSize) {
                this.playUnit.processAecm(AudioPlayUnit.emptyFrame, AudioPlayUnit.emptyFrame.length);
                off += AudioPlayUnit.emptyFrame.length;
            }
            // A second buffer of silence is queued; buffered now counts every sample frame handed
            // to the track, 3840 in the mono example.
            audioTrack.write(t, 0, bufferSize);
            int buffered = primed + ((bufferSize / 2) / channelCount);
            long posWaitTimestamp = 0;
            while (this.playUnit.mixPlaying) {
                int released = 0;
                int playerCount = 0;
                long putPcmTimestamp = SystemClock.uptimeMillis();
                // The snapshot is taken under the mPlayers lock; acquire is called inside it so
                // each listed player stays held until the finally block releases it.
                synchronized (this.playUnit.mPlayers) {
                    for (int playerIdx = 0; playerIdx < this.playUnit.mPlayers.length; playerIdx++) {
                        if (this.playUnit.mPlayers[playerIdx] != null) {
                            AudioPlayer player = this.playUnit.mPlayers[playerIdx];
                            // players inactive for 5 seconds are dropped
                            if (putPcmTimestamp - player.getActiveTimestamp() >= 5000) {
                                recycledPlayers[released] = player;
                                released++;
                                this.playUnit.mPlayers[playerIdx] = null;
                            } else {
                                playerList[playerCount] = this.playUnit.mPlayers[playerIdx];
                                this.playUnit.mPlayers[playerIdx].acquire();
                                playerCount++;
                            }
                        }
                    }
                }
                for (int i = 0; i < released; i++) {
                    recycledPlayers[i].release();
                }
                try {
                    int headPos = audioTrack.getPlaybackHeadPosition();
                    if (posWaitTimestamp == headPos) {
                        SystemClock.uptimeMillis();
                    } else {
                        posWaitTimestamp = headPos;
                        SystemClock.uptimeMillis();
                    }
                    int inChunkCount = 0;
                    // poll is told whether its frame will be mixed with others; a zero-length
                    // result means the player has nothing this pass and is not counted.
                    boolean enableMix = playerCount > 1;
                    int chunksToMix = playerCount;
                    for (int playerIdx = 0; playerIdx < playerCount; playerIdx++) {
                        byte[] chunk = playerList[playerIdx].poll(enableMix);
                        if (chunk.length != 0) {
                            this.playUnit.inChunk[inChunkCount] = chunk;
                            inChunkCount++;
                        } else {
                            chunksToMix--;
                        }
                    }
                    if (this.playUnit.mRingtonePlayer != null) {
                        byte[] mix = this.playUnit.mRingtonePlayer.nextFrame();
                        if (mix.length != 0) {
                            // The ringtone frame goes right after the player frames, so when it is
                            // the only frame it sits at inChunk[0].
                            this.playUnit.inChunk[inChunkCount] = mix;
                            chunksToMix++;
                        }
                    }
                    // Several frames are mixed into mixChunk, one is played as is, and none or a
                    // failed mix gives silence.
                    if (chunksToMix > 1) {
                        this.playUnit.outChunk = this.playUnit.mixChunk;
                        if (!this.playUnit.mix(chunksToMix, 640, 16000)) {
                            Logger.error("yy-audio", "mix failed");
                            this.playUnit.outChunk = AudioPlayUnit.emptyFrame;
                        }
                    } else if (chunksToMix == 1) {
                        this.playUnit.outChunk = this.playUnit.inChunk[0];
                    } else {
                        this.playUnit.outChunk = AudioPlayUnit.emptyFrame;
                    }
                    // Every frame written, silence included, passes through processAecm first, so
                    // the canceller sees what is played.
                    this.playUnit.processAecm(this.playUnit.outChunk, this.playUnit.outChunk.length);
                    int writtenBytes;
                    int playPos = audioTrack.getPlaybackHeadPosition();
                    // Sample frames queued but not yet played; fewer than 320, one mono frame's
                    // samples, is logged, e.g. buffered 4160 and head 3900 leaves 260.
                    int writtenPos = buffered - playPos;
                    if (writtenPos < 320) {
                        Logger.error("yy-audio", "[audio-player] before write,pos=" + playPos + ",sysclock=" + SystemClock.uptimeMillis() + ",leftbytes=" + writtenPos);
                    }
                    int written;
                    int in;
                    int frameLen;
                    if (SdkConfig.getInstance().isVoiceEnabled()) {
                        writtenBytes = this.playUnit.outChunk.length * 2;
                        in = 0;
                        frameLen = 0;
                        // duplicate each mono sample into both stereo channels
                        while (in < this.playUnit.outChunk.length) {
                            this.playUnit.mStereoData[frameLen] = this.playUnit.outChunk[in];
                            this.playUnit.mStereoData[frameLen + 1] = this.playUnit.outChunk[in + 1];
                            this.playUnit.mStereoData[frameLen + 2] = this.playUnit.outChunk[in];
                            this.playUnit.mStereoData[frameLen + 3] = this.playUnit.outChunk[in + 1];
                            in += 2;
                            frameLen += 4;
                        }
                        written = audioTrack.write(this.playUnit.mStereoData, 0, this.playUnit.mStereoData.length);
                    } else {
                        writtenBytes = this.playUnit.outChunk.length;
                        written = audioTrack.write(this.playUnit.outChunk, 0, this.playUnit.outChunk.length);
                    }
                    // buffered grows only on a full write, by sample frames: 640 mono bytes add
                    // 320, and 1280 stereo bytes also add 320.
                    if (writtenBytes != written) {
                        Logger.error("yy-audio", "[audio-player] written error! written=" + written + ", len=" + writtenBytes);
                    } else {
                        buffered += (writtenBytes / 2) / channelCount;
                    }
                } finally {
                    // Runs even if a step throws, so every player acquired this pass is released.
                    for (int i = 0; i < playerCount; i++) {
                        playerList[i].release();
                    }
                }
            }
            this.playUnit.enableNativeMixAecm(false);
            this.playUnit.releaseNativeMixHandle();
            audioTrack.flush();
            audioTrack.stop();
            audioTrack.release();
            Logger.info("yy-audio", "stop mix player thread.");
        }
    }
}
