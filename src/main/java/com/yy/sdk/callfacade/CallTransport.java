package com.yy.sdk.callfacade;

/**
 * Mic, player and speaker switches of a running call's media.
 */
public interface CallTransport {
    void enableVoice();

    void disableVoice();

    void disableVideo();

    void enableVideo();

    void setSpeakerOff();

    void setSpeakerOnRoute();

    void pauseMedia();

    void resumeMedia();
}
