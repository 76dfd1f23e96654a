/*
 * Checks the audio helper against Robolectric's MediaPlayer shadow: music playback, looping and
 * volume, how playback follows the activity's pause and resume, releasing the old track when a new
 * one is set, a missing asset, and the device's volume and low-latency output values.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameNatives;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioHelperTest {
	private final List<MediaPlayer> players = new ArrayList<>();

	/**
	 * Collects every MediaPlayer the helper creates, in order, and gives every source a 1000 ms
	 * length with no preparation delay, so players prepare at once.
	 */
	@Before
	public void knowEveryAsset() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void musicPlaysPausesAndStops() throws Exception {
		ActivityController<AppActivity> controller = GameNatives.buildGame().setup();
		AudioHelper audio = AudioHelper.getInstance();
		audio.MusicSetDataSource("music.wav", true);
		audio.MusicStart();
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		audio.MusicVolume(0.5f, 0.25f);
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
		assertEquals(0.25f, shadowOf(player).getRightVolume(), 0f);

		// Pausing the activity stops music that was playing, and resuming starts it again.
		controller.pause();
		assertFalse(player.isPlaying());
		controller.resume();
		assertTrue(player.isPlaying());

		audio.MusicPause();
		assertFalse(player.isPlaying());
		// Music paused by the game stays paused when the activity resumes.
		controller.pause().resume();
		assertFalse(player.isPlaying());

		audio.MusicStart();
		audio.MusicStop();
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
	}

	@Test
	public void switchingTracksReleasesThePlayingOne() throws Exception {
		GameNatives.startGame();
		AudioHelper audio = AudioHelper.getInstance();
		audio.MusicSetDataSource("music.wav", true);
		audio.MusicStart();
		audio.MusicSetDataSource("music.wav", false);
		audio.MusicStart();
		// Setting a new track releases the first player, which ends in END, before the second one
		// plays.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertTrue(players.get(1).isPlaying());
	}

	@Test
	public void missingAssetPlaysNothing() throws Exception {
		GameNatives.startGame();
		AudioHelper.getInstance().MusicSetDataSource("missing.wav", false);
		AudioHelper.getInstance().MusicStart();
		// No player is created for a missing asset, and the failure is only logged.
		assertTrue(players.isEmpty());
		assertEquals(1, GameNatives.logs("AudioHelper", "ex: java.io.FileNotFoundException"));
	}

	@Test
	public void deviceAudio() throws Exception {
		AppActivity game = GameNatives.startGame();
		AudioHelper audio = AudioHelper.getInstance();
		AudioManager manager = game.getSystemService(AudioManager.class);
		manager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		audio.SetMaxVolume();
		assertEquals(manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), manager.getStreamVolume(AudioManager.STREAM_MUSIC));

		GameNatives.ShadowDeviceAudio.sampleRate = 44100;
		GameNatives.ShadowDeviceAudio.framesPerBuffer = 256;
		// The device reports values, but without the low-latency audio feature both getters give
		// -1.
		assertEquals(-1, audio.getLowLatencySampleRate());
		assertEquals(-1, audio.getLowLatencyFramesPerBuffer());
		shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, true);
		GameNatives.ShadowDeviceAudio.sampleRate = 48000;
		GameNatives.ShadowDeviceAudio.framesPerBuffer = 192;
		assertEquals(48000, audio.getLowLatencySampleRate());
		assertEquals(192, audio.getLowLatencyFramesPerBuffer());
	}
}
