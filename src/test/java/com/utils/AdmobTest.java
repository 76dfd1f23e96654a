package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameNatives;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
	private static int gravity(View banner) {
		return ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity;
	}

	@Test
	public void bannerShowsHidesAndMoves() throws Exception {
		ActivityController<AppActivity> controller = GameNatives.buildGame().setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// Child 1 of the engine's frame layout is the banner view that Init added.
		View banner = ((FrameLayout) content.getChildAt(0)).getChildAt(1);
		Admob admob = Admob.getInstance();
		assertEquals(View.GONE, banner.getVisibility());
		// A single request is made at init while the banner is still hidden.
		assertEquals(1, GameNatives.logs("AdMob", "banner request " + AppActivity.ADMOB_BANNER_ID));

		admob.SetVisible(true);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Showing the banner requests a new ad, and hiding it requests none.
		assertEquals(2, GameNatives.logs("AdMob", "banner request"));
		admob.SetVisible(false);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(2, GameNatives.logs("AdMob", "banner request"));

		// Position 0 is bottom left and 1 is bottom centre. Both 2 and 3 map to bottom right.
		admob.SetPosition(0);
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, gravity(banner));
		admob.SetPosition(2);
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, gravity(banner));
		admob.SetPosition(3);
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, gravity(banner));
		admob.SetPosition(1);
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, gravity(banner));

		// Setup already resumed once, so with the extra resume there are two resumes, as well as
		// two pauses and one destroy.
		controller.pause().resume().pause().stop().destroy();
		assertEquals(2, GameNatives.logs("AdMob", "banner pause"));
		assertEquals(2, GameNatives.logs("AdMob", "banner resume"));
		assertEquals(1, GameNatives.logs("AdMob", "banner destroy"));
	}

	@Test
	public void interstitialShowsOnlyOnceLoaded() throws Exception {
		GameNatives.startGame();
		Admob admob = Admob.getInstance();
		// The ad requested at init is already loaded, so showing it succeeds and a new request
		// follows at once.
		assertTrue(admob.ShowInterstitial());
		assertEquals(1, GameNatives.logs("AdMob", "interstitial shown " + AppActivity.ADMOB_INTERSTITIAL_ID));
		assertEquals(2, GameNatives.logs("AdMob", "interstitial request"));

		assertFalse(admob.ShowInterstitial());
		assertEquals(2, GameNatives.logs("AdMob", "interstitial request"));
		// The new ad only loads when the main looper runs, so the show before this fails.
		GameNatives.idleMainThread();
		assertTrue(admob.ShowInterstitial());
		assertEquals(2, GameNatives.logs("AdMob", "interstitial shown"));
	}

	@Test
	public void missingIdsGiveNoAdsAndFailedLoadsAreRetried() throws Exception {
		AppActivity game = GameNatives.startGame();
		GameNatives.resetHelpers();
		FrameLayout frame = new FrameLayout(game);
		int requests = GameNatives.logs("AdMob", "interstitial request");
		// With both ids null no banner is added and no interstitial is requested.
		Admob.getInstance().Init(game, frame, null, null);
		assertEquals(0, frame.getChildCount());
		assertEquals(requests, GameNatives.logs("AdMob", "interstitial request"));

		GameNatives.resetHelpers();
		Admob.getInstance().Init(game, frame, null, "");
		// With an empty interstitial id the load fails when the main looper runs and is requested
		// again, which makes two requests, and showing fails.
		GameNatives.idleMainThread();
		assertFalse(Admob.getInstance().ShowInterstitial());
		assertEquals(requests + 2, GameNatives.logs("AdMob", "interstitial request"));
	}
}
