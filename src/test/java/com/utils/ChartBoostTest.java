package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameNatives;
import org.cocos2dx.cpp.GameNatives.Call;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartBoostTest {
	@Test
	public void sdkStartsWithTheGameAndFollowsItsLifecycle() throws Exception {
		ActivityController<AppActivity> controller = GameNatives.buildGame().setup();
		assertFalse(ChartBoost.getInstance().onBackPressed());
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();

		List<String> sdkCalls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost")) {
			sdkCalls.add(item.msg);
		}
		assertEquals(Arrays.asList("start " + AppActivity.CHARTBOOST_APP_ID + " " + AppActivity.CHARTBOOST_APP_SIGNATURE,
				"delegate " + ChartBoost.class.getName() + "$1", "onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"), sdkCalls);
	}

	@Test
	public void interstitialIsShownWhenCachedAndCachedAgain() throws Exception {
		GameNatives.startGame();
		ChartBoost chartBoost = ChartBoost.getInstance();
		// Nothing is cached yet, so showing fails but requests a cache. That cache is filled when
		// the main looper runs.
		assertFalse(chartBoost.showInterstitial(null));
		GameNatives.idleMainThread();
		assertTrue(chartBoost.hasCachedInterstitial(null));

		assertTrue(chartBoost.showInterstitial(null));
		// A null location is shown under the SDK's Default location.
		assertEquals(1, GameNatives.logs("Chartboost", "display interstitial Default"));
		assertFalse(chartBoost.hasCachedInterstitial(null));
		GameNatives.idleMainThread();
		assertTrue(chartBoost.hasCachedInterstitial(null));
	}

	@Test
	public void interstitialTurnedOffIsNotDisplayed() throws Exception {
		GameNatives.startGame();
		ChartBoost chartBoost = ChartBoost.getInstance();
		chartBoost.setDisplayInterstitial(false);
		chartBoost.cacheInterstitial("Level");
		GameNatives.idleMainThread();
		chartBoost.showInterstitial("Level");
		// With display turned off nothing is shown, not even the log's more-apps lines, and the
		// cached ad is kept.
		assertEquals(0, GameNatives.logs("Chartboost", "display"));
		assertTrue(chartBoost.hasCachedInterstitial("Level"));
	}

	@Test
	public void moreAppsNeedANetwork() throws Exception {
		AppActivity game = GameNatives.startGame();
		ChartBoost chartBoost = ChartBoost.getInstance();
		chartBoost.cacheMoreApps();
		GameNatives.idleMainThread();
		chartBoost.showMoreApps();
		assertEquals(1, GameNatives.logs("Chartboost", "display more apps Default"));

		chartBoost.cacheMoreApps();
		GameNatives.idleMainThread();
		// Removing the active network makes the more-apps call show a toast and display nothing.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		chartBoost.showMoreApps();
		assertEquals("Applications are not available temporary. Please, check your internet connection!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, GameNatives.logs("Chartboost", "display"));
	}

	@Test
	public void rewardedVideoReportsItsRewardOnce() throws Exception {
		GameNatives.startGame();
		ChartBoost chartBoost = ChartBoost.getInstance();
		chartBoost.cacheRewardedVideoAd("Level");
		GameNatives.idleMainThread();
		assertTrue(chartBoost.hasCachedRewardedVideoAd("Level"));
		chartBoost.showRewardedVideoAd("Level");
		GameNatives.drainGLThread();
		List<Call> reports = GameNatives.calls("onDidShowRewardedVideoAd", call -> true);
		assertEquals(1, reports.size());
		assertEquals("Level", reports.get(0).args[0]);
		// A shown video reports its location and a positive reward exactly once.
		assertTrue((Integer) reports.get(0).args[1] > 0);
		assertEquals("GLThread", reports.get(0).thread);
	}

	@Test
	public void rewardedVideoNotCachedGivesNoRewardAndIsRequested() throws Exception {
		GameNatives.startGame();
		ChartBoost chartBoost = ChartBoost.getInstance();
		chartBoost.showRewardedVideoAd("Shop");
		Call report = GameNatives.await("onDidShowRewardedVideoAd", call -> true);
		// A video that is not cached is reported right away with reward 0, and a cache for that
		// location is requested.
		assertEquals(Arrays.asList("Shop", 0), Arrays.asList(report.args));
		GameNatives.idleMainThread();
		assertTrue(chartBoost.hasCachedRewardedVideoAd("Shop"));
	}
}
