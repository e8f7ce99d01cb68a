package com.jalveren.mahjong;

import android.media.MediaPlayer;

/** Releases a {@link MediaPlayer} when playback completes. */
final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override public void onCompletion(MediaPlayer mp)
    {
        mp.release();
    }
}
