/*
 * Two constants: audio only, or audio together with video.
 */
package com.yy.sdk.call.data;

/**
 * 音视频模式
 */
public enum CallMediaType {
    AUDIO_ONLY,
    AUDIO_VIDEO
}
