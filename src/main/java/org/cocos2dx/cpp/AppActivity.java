/*
 * Starts the cocos2d-x engine's activity, then passes it to the audio helper, the AdMob,
 * Chartboost and Unity Ads helpers and the Play Games bridge, each reached as a singleton. In
 * create, start, resume, saving state and activity results the engine's own step runs first and
 * the helpers follow. In pause, stop and destroy the helpers go first and the engine's step runs
 * last. The back key is offered to Chartboost before the default handling.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.GPServiceNative;
import com.utils.Admob;
import com.utils.AudioHelper;
import com.utils.ChartBoost;
import com.utils.UnityAds;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: after the engine's create it starts every helper and forwards the activity's
 * events to each helper that has them.
 */
public class AppActivity extends Cocos2dxActivity {
	// Settings: the game's ids with each ad network.
	public static final String ADMOB_BANNER_ID = "admob-banner-unit-id";
	public static final String ADMOB_INTERSTITIAL_ID = "admob-interstitial-unit-id";
	public static final String CHARTBOOST_APP_ID = "chartboost-app-id";
	public static final String CHARTBOOST_APP_SIGNATURE = "chartboost-app-signature";
	public static final String UNITY_ADS_GAME_ID = "unity-ads-game-id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to come first, because it sets up mFrameLayout and mGLSurfaceView, which are handed
		// to the helpers below.
		super.onCreate(savedInstanceState);
		AudioHelper.getInstance().setContext(this);
		// The banner is added to the engine's frame layout, where the tests find it as the frame's
		// second child, hidden and centred at the bottom.
		Admob.getInstance().Init(this, mFrameLayout, ADMOB_BANNER_ID, ADMOB_INTERSTITIAL_ID);
		ChartBoost.getInstance().init(this, CHARTBOOST_APP_ID, CHARTBOOST_APP_SIGNATURE);
		UnityAds.getInstance().init(this, mGLSurfaceView, UNITY_ADS_GAME_ID);
		// The bridge holds this and later events until setNativeInit is called, then delivers them
		// on the GL thread.
		GPServiceNative.getInstance().onCreate(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ChartBoost.getInstance().onStart();
		GPServiceNative.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Admob.getInstance().onResume();
		AudioHelper.getInstance().onResume();
		ChartBoost.getInstance().onResume();
		UnityAds.getInstance().onResume();
		GPServiceNative.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		Admob.getInstance().onPause();
		AudioHelper.getInstance().onPause();
		ChartBoost.getInstance().onPause();
		GPServiceNative.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		ChartBoost.getInstance().onStop();
		GPServiceNative.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Admob.getInstance().onDestroy();
		ChartBoost.getInstance().onDestroy();
		GPServiceNative.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The engine saves first, and the bridge then receives that same Bundle object, which the
		// tests check by identity.
		super.onSaveInstanceState(outState);
		GPServiceNative.getInstance().onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GPServiceNative.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Chartboost returns true only when it consumed the key. With no ad showing it returns
		// false, and the default handling finishes the activity.
		if (!ChartBoost.getInstance().onBackPressed()) {
			super.onBackPressed();
		}
	}
}
