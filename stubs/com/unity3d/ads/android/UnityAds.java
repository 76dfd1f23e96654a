/*
 * Stand-in for the Unity Ads SDK, not the SDK: it calls no network and plays no video. A fetch makes
 * one ad ready; showing it plays it to the end and fetches the next. It logs under the tag "UnityAds".
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UnityAds {
	private static final String TAG = "UnityAds";
	private static final String ITEM_KEY = "rewardedVideo";

	private static IUnityAdsListener sListener = null;
	private static boolean sReady = false;

	private UnityAds() {
	}

	public static void init(final Activity activity, final String gameId, final IUnityAdsListener listener) {
		Log.i(TAG, "init " + gameId);
		sListener = listener;
		fetch();
	}

	public static void setTestMode(final boolean testMode) {
		Log.i(TAG, "test mode " + testMode);
	}

	public static void changeActivity(final Activity activity) {
		Log.i(TAG, "activity " + activity);
	}

	public static boolean canShow() {
		return sReady;
	}

	public static boolean canShowAds() {
		return sReady;
	}

	public static boolean show() {
		if (!sReady) {
			return false;
		}
		sReady = false;
		sListener.onShow();
		sListener.onVideoStarted();
		sListener.onVideoCompleted(ITEM_KEY, false);
		sListener.onHide();
		fetch();
		return true;
	}

	/** The ad arrives later on the main thread, as a download would. */
	private static void fetch() {
		sReady = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			sReady = true;
			sListener.onFetchCompleted();
		});
	}
}
