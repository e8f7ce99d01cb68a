package com.jalveren.mahjong.game;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalveren.mahjong.ApplicationContext;
import com.lorlator.mobile.support.SdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import start.Device;

/**
 * The table's voice panel (SoundMenuPanel) in the joined group: the speaker and the microphone off and on. A class of its
 * own: the call SDK's client keeps its binding in statics, so a JVM joins one table's voice group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TableVoicePanelJobsTest {
	private final TableVoiceJobsTest voice = new TableVoiceJobsTest();

	@Before
	public void start() throws Exception {
		voice.start();
	}

	@Test
	public void switchesTheSpeakerAndTheMicrophone() throws Exception {
		// the device is on Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Scene s = voice.joined();
		AudioManager am = (AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE);
		// the panel's tab opens it
		voice.d.tap(SceneAdapter.scaleX(SoundMenuPanel.bgX) + GameBitmaps.voiceTab.getWidth(),
				SceneAdapter.scaleY(SoundMenuPanel.bgY) + GameBitmaps.voiceTab.getHeight() / 2f);
		voice.d.run(1500);
		float sx = SceneAdapter.scaleX(SoundMenuPanel.soundBtnX) + GameBitmaps.speakerOn.getWidth() / 2f;
		float sy = SceneAdapter.scaleY(SoundMenuPanel.soundBtnY) + GameBitmaps.speakerOn.getHeight() / 2f;
		float mx = SceneAdapter.scaleX(SoundMenuPanel.musicBtnX) + GameBitmaps.microphoneOn.getWidth() / 2f;
		float my = SceneAdapter.scaleY(SoundMenuPanel.musicBtnY) + GameBitmaps.microphoneOn.getHeight() / 2f;
		// the panel shows the speaker as the join set it
		assertEquals(am.isSpeakerphoneOn(), ApplicationContext.yySpeaker);
		for (boolean on : new boolean[] { !ApplicationContext.yySpeaker, ApplicationContext.yySpeaker }) {
			voice.d.tap(sx, sy);
			assertEquals(on, ApplicationContext.yySpeaker);
			assertEquals(on, am.isSpeakerphoneOn());
			// kept for the next table
			assertEquals(on, Device.app().getSharedPreferences("GameSoundCtrl", 0).getBoolean("YYSpeaker", !on));
		}
		for (boolean on : new boolean[] { !ApplicationContext.microphoneOn, ApplicationContext.microphoneOn }) {
			voice.d.tap(mx, my);
			assertEquals(on, ApplicationContext.microphoneOn);
			// on, the microphone's frames go out as heard; off, as empty frames
			assertEquals(!on, SdkConfig.getInstance().getRecordFlag());
		}
	}
}
