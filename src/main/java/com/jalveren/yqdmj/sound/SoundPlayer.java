/*
 * Plays game audio through static state. init loads each effect into one SoundPool and records its
 * sound id in soundIds under a numeric key. play, playVoice and playCardSound look up that key and
 * play the sound while effects are enabled. Keys below 100 hold the "man" voice set, 100 to 199
 * the "woman" set, and 200 to 226 shared effects. Background music is a separate looping
 * MediaPlayer that setMusicEnabled creates; pauseMusic and resumeMusic act on that player.
 */
package com.jalveren.yqdmj.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class SoundPlayer {
	private static SoundPool soundPool = null;
	private static AudioManager audioManager = null;
	private static MediaPlayer musicPlayer = null;
	private static boolean musicEnabled = false;
	private static boolean effectsEnabled = false;
	/**
	 * Maps play keys to SoundPool sound ids; -1 marks an asset that failed to load.
	 */
	private static Map soundIds = null;

	public static void init(Context context) {
		// After a completed init, repeat calls return early, so assets load once.
		if ((soundPool != null) && (soundIds != null))
			return;

		// Allows up to 10 simultaneous streams on stream type 3 (music) with quality 0.
		soundPool = new SoundPool(10, 3, 0);
		soundIds = new HashMap();

		AssetManager assetManager = context.getAssets();
		loadSoundSet(assetManager, "man", 0, ".ogg");
		loadSoundSet(assetManager, "woman", 100, ".ogg");
		// The shared effects sit at fixed keys 200 to 226, whatever the voice set.
		soundIds.put(Integer.valueOf(200), loadSound(assetManager, "audio/common/Audio_Button_Click.ogg"));
		soundIds.put(Integer.valueOf(201), loadSound(assetManager, "audio/common/audio_tips.ogg"));

		soundIds.put(Integer.valueOf(202), loadSound(assetManager, "audio/common/audio_peng.ogg"));
		soundIds.put(Integer.valueOf(203), loadSound(assetManager, "audio/common/audio_wind.ogg"));
		soundIds.put(Integer.valueOf(204), loadSound(assetManager, "audio/common/audio_rain.ogg"));
		soundIds.put(Integer.valueOf(205), loadSound(assetManager, "audio/common/audio_ready.ogg"));
		soundIds.put(Integer.valueOf(206), loadSound(assetManager, "audio/common/audio_sz.ogg"));
		soundIds.put(Integer.valueOf(207), loadSound(assetManager, "audio/common/audio_tg.ogg"));
		soundIds.put(Integer.valueOf(208), loadSound(assetManager, "audio/common/audio_win.ogg"));
		soundIds.put(Integer.valueOf(209), loadSound(assetManager, "audio/common/audio_lost.ogg"));
		soundIds.put(Integer.valueOf(210), loadSound(assetManager, "audio/common/audio_hu.ogg"));
		soundIds.put(Integer.valueOf(211), loadSound(assetManager, "audio/common/audio_zimo.ogg"));
		soundIds.put(Integer.valueOf(212), loadSound(assetManager, "audio/common/audio_card_click.ogg"));
		soundIds.put(Integer.valueOf(213), loadSound(assetManager, "audio/common/audio_card_use.ogg"));
		soundIds.put(Integer.valueOf(214), loadSound(assetManager, "audio/common/audio_warning.ogg"));
		soundIds.put(Integer.valueOf(215), loadSound(assetManager, "audio/common/audio_sit.ogg"));
		soundIds.put(Integer.valueOf(216), loadSound(assetManager, "audio/common/audio_card_wrong.ogg"));
		soundIds.put(Integer.valueOf(217), loadSound(assetManager, "audio/common/audio_card_push.ogg"));
		soundIds.put(Integer.valueOf(218), loadSound(assetManager, "audio/common/audio_fangpao.ogg"));
		soundIds.put(Integer.valueOf(219), loadSound(assetManager, "audio/common/audio_enterRoom.ogg"));
		soundIds.put(Integer.valueOf(220), loadSound(assetManager, "audio/common/audio_comein.ogg"));
		soundIds.put(Integer.valueOf(221), loadSound(assetManager, "audio/common/audio_left.ogg"));
		soundIds.put(Integer.valueOf(222), loadSound(assetManager, "audio/common/audio_box.ogg"));
		soundIds.put(Integer.valueOf(223), loadSound(assetManager, "audio/common/audio_coin.ogg"));
		soundIds.put(Integer.valueOf(224), loadSound(assetManager, "audio/common/audio_mail.ogg"));
		soundIds.put(Integer.valueOf(225), loadSound(assetManager, "audio/common/audio_gift.ogg"));
		soundIds.put(Integer.valueOf(226), loadSound(assetManager, "audio/common/audio_gz.ogg"));
	}

	/**
	 * Returns the SoundPool id, or -1 if the asset cannot be opened or loaded; the descriptor is
	 * closed right after load.
	 */
	private static int loadSound(AssetManager assetManager, String fileName) {
		int soundId = -1;
		try {
			AssetFileDescriptor file = assetManager.openFd(fileName);
			try {
				soundId = soundPool.load(file, 1);
			} finally {
				file.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return soundId;
	}

	/**
	 * Fills one voice set at the offset baseNumber. Action calls take keys baseNumber+10 to +14.
	 * Tile calls take n+20+baseNumber, where n is the group (1 to 3) times 10 plus the rank (1 to
	 * 9); for example, sc_man23_0 lands at key 43. An IOException stops the rest of this set from
	 * loading.
	 */
	private static void loadSoundSet(AssetManager assetManager, String prefix, int baseNumber, String ext) {
		try {
			soundIds.put(Integer.valueOf(baseNumber + 10), loadSound(assetManager, "audio/effect/sc_" + prefix + "_gang0" + ext));
			soundIds.put(Integer.valueOf(baseNumber + 11), loadSound(assetManager, "audio/effect/sc_" + prefix + "_gangkai0" + ext));
			soundIds.put(Integer.valueOf(baseNumber + 12), loadSound(assetManager, "audio/effect/sc_" + prefix + "_hu0" + ext));
			soundIds.put(Integer.valueOf(baseNumber + 14), loadSound(assetManager, "audio/effect/sc_" + prefix + "_hu1" + ext));
			soundIds.put(Integer.valueOf(baseNumber + 13), loadSound(assetManager, "audio/effect/sc_" + prefix + "_zimo0" + ext));
			soundIds.put(Integer.valueOf(baseNumber + 14), loadSound(assetManager, "audio/effect/sc_" + prefix + "_peng0" + ext));

			for (int i = 1; i <= 3; i++) {
				for (int j = 1; j <= 9; j++) {
					int n = i * 10 + j;
					String file = "audio/effect/sc_" + prefix + n + "_0" + ext;
					AssetFileDescriptor fd = assetManager.openFd(file);
					try {
						soundIds.put(Integer.valueOf(n + 20 + baseNumber), Integer.valueOf(soundPool.load(fd, 1)));
					} finally {
						fd.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while effects are off. Keys with no entry return null and are skipped, and any
	 * exception, including one before init, is swallowed.
	 */
	private static void playSound(int iSound) {
		if (effectsEnabled)
			try {
				Integer num = (Integer) soundIds.get(Integer.valueOf(iSound));
				if (num != null)
					soundPool.play(num.intValue(), 1.0F, 1.0F, 1, 0, 1.0F);
			} catch (Exception e) {
			}
	}

	public static void play(int iSound) {
		playSound(iSound);
	}

	/**
	 * true selects the "man" clips at offset 0; false selects the "woman" clips at offset 100.
	 */
	public static void playVoice(int iSound, boolean sex) {
		if (sex) 
			playSound(iSound + 0);
		else
			playSound(iSound + 100);
	}

	/**
	 * iCard / 16 picks the group and iCard % 16 the rank. Group 0 maps to tile keys 1x, group 1 to
	 * 3x and group 2 to 2x. For example, 19 gives rank value 2 and group 1, so the voice is 31 + 2
	 * + 20 = 53, the sc_*33_0 clip. Other groups give 20, and nothing plays.
	 */
	public static void playCardSound(int iCard, boolean sex) {
		if (effectsEnabled) {
			int iValue = iCard % 16 - 1;
			int iType = iCard / 16;
			int iVoice = 0;
			switch (iType) {
			case 0:
				iVoice = 11 + iValue;
				break;
			case 1:
				iVoice = 31 + iValue;
				break;
			case 2:
				iVoice = 21 + iValue;
				break;
			default:
				iVoice = 0;
			}
			
			// The +20 matches the offset that loadSoundSet adds to the tile keys.
			iVoice += 20;
			if (20 != iVoice)
				playVoice(iVoice, sex);
		}
	}

	/**
	 * Does nothing when no player exists or it is not playing.
	 */
	public static void pauseMusic() {
		if ((musicPlayer != null) && (musicPlayer.isPlaying()))
			musicPlayer.pause();
	}

	/**
	 * Music is enabled only after setMusicEnabled has created musicPlayer.
	 */
	public static void resumeMusic() {
		if (musicEnabled)
			musicPlayer.start();
	}

	/**
	 * Unchanged values return early. Enabling releases any existing player, builds a new looping
	 * player on sc_bgm0 and starts it. Disabling only stops playback and keeps the player for the
	 * next enable to release.
	 */
	public static void setMusicEnabled(boolean enabled, Context context) {
		if (musicEnabled == enabled)
			return;

		musicEnabled = enabled;
		try {
			if (musicEnabled) {
				if (musicPlayer != null) {
					musicPlayer.stop();
					musicPlayer.release();
				}
				musicPlayer = new MediaPlayer();
				try {
					AssetFileDescriptor file = context.getAssets().openFd("audio/music/sc_bgm0.ogg");
					
					audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					// Steps run in order (reset, data source, stream type and looping, then
					// prepare), because start needs a prepared player.
					musicPlayer.reset();
					musicPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
					file.close();
					musicPlayer.setAudioStreamType(3);
					musicPlayer.setLooping(true);
					musicPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("MyPlayer", "Error setting data source in Music.play, IO exception");
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.d("MyPlayer", "Error setting data source in Music.play, fail ...");
				}
				musicPlayer.start();
			} else if (musicPlayer.isPlaying()) {
				musicPlayer.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only gates future playSound calls; streams already playing continue.
	 */
	public static void setEffectsEnabled(boolean enabled) {
		effectsEnabled = enabled;
	}
}
