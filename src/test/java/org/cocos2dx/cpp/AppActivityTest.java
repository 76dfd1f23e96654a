/*
 * Starts the game once and checks that every helper has been joined to it. It covers the hidden
 * bottom-centred banner, a loaded interstitial, the Chartboost start and delegate, a ready Unity
 * video and the audio helper's context. Once native init is set, the create event held during
 * start reaches native code.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.GPServiceNative;
import com.google.android.gms.ads.AdView;
import com.utils.Admob;
import com.utils.AudioHelper;
import com.utils.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void startJoinsEveryHelper() throws Exception {
		AppActivity game = GameNatives.startGame();

		ViewGroup content = game.findViewById(android.R.id.content);
		FrameLayout frame = (FrameLayout) content.getChildAt(0);
		View banner = frame.getChildAt(1);
		assertTrue(banner instanceof AdView);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

		assertTrue(Admob.getInstance().ShowInterstitial());
		assertEquals(1, GameNatives.logs("Chartboost", "start " + AppActivity.CHARTBOOST_APP_ID + " " + AppActivity.CHARTBOOST_APP_SIGNATURE));
		assertEquals(1, GameNatives.logs("Chartboost", "delegate com.utils.ChartBoost"));
		assertTrue(UnityAds.getInstance().hasCachedRewardedVideoAd());
		// Throws without the context.
		AudioHelper.getInstance().getLowLatencySampleRate();

		// The create event was held during start, and setting init must deliver it.
		GPServiceNative.getInstance().setNativeInit();
		GameNatives.await("nativeOnActivityCreated", call -> call.args[0] == game);
	}
}
