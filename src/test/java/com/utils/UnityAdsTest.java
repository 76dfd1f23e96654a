/*
 * Checks the Unity Ads helper: it follows the activity's resumes and reports a finished rewarded
 * video to native code on the GL thread. A skipped video, or a show with no video ready, reports
 * no reward.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.ads.android.IUnityAdsListener;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameNatives;
import org.cocos2dx.cpp.GameNatives.Call;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsTest {
	@Test
	public void watchedVideoIsReportedOnTheGlThread() throws Exception {
		ActivityController<AppActivity> controller = GameNatives.buildGame().setup();
		controller.pause().resume();
		// Each resume hands the activity to the SDK, and setup's resume plus the extra one make
		// two.
		assertEquals(2, GameNatives.logs("UnityAds", "activity " + controller.get()));

		UnityAds ads = UnityAds.getInstance();
		assertTrue(ads.hasCachedRewardedVideoAd());
		ads.showRewardedVideoAd();
		Call finished = GameNatives.await("onVideoAdFinished", call -> true);
		assertEquals(true, finished.args[0]);
		assertEquals("GLThread", finished.thread);
	}

	@Test
	public void skippedOrMissingVideoGivesNoReward() throws Exception {
		GameNatives.startGame();
		UnityAds ads = UnityAds.getInstance();
		// The SDK's listener is a private field, so it is reached by reflection to send a skipped
		// completion, which must report false.
		Field listener = UnityAds.class.getDeclaredField("adsListener");
		listener.setAccessible(true);
		((IUnityAdsListener) listener.get(ads)).onVideoCompleted("rewardedVideo", true);
		ads.showRewardedVideoAd();
		// The video just shown was the only one ready.
		ads.showRewardedVideoAd();
		// Runs the queued GL work so that all three reports are recorded before they are read.
		GameNatives.drainGLThread();

		List<Call> results = GameNatives.calls("onVideoAdFinished", call -> true);
		assertEquals(3, results.size());
		assertEquals(false, results.get(0).args[0]);
		assertEquals(true, results.get(1).args[0]);
		assertEquals(false, results.get(2).args[0]);
	}
}
