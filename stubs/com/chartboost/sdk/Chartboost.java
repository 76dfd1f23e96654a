/*
 * Stand-in for the Chartboost SDK, not the SDK: it calls no network and draws no ad. It keeps which
 * locations hold a cached ad, drives the delegate as the SDK does, and logs under the tag "Chartboost".
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
	private static final String TAG = "Chartboost";
	/** The reward this stand-in reports for a watched video, in place of one set up for the app. */
	private static final int REWARD = 10;

	private static boolean sStarted = false;
	private static ChartboostDelegate sDelegate = new ChartboostDelegate() { };
	private static final Set<String> sInterstitials = new HashSet<>();
	private static final Set<String> sMoreApps = new HashSet<>();
	private static final Set<String> sRewardedVideos = new HashSet<>();

	private Chartboost() {
	}

	/** Starts a new session: nothing is cached yet. */
	public static void startWithAppId(final Activity activity, final String appId, final String appSignature) {
		Log.i(TAG, "start " + appId + " " + appSignature);
		sStarted = true;
		sInterstitials.clear();
		sMoreApps.clear();
		sRewardedVideos.clear();
	}

	public static void setDelegate(final ChartboostDelegate delegate) {
		Log.i(TAG, "delegate " + delegate.getClass().getName());
		sDelegate = delegate;
	}

	public static void onCreate(final Activity activity) { Log.i(TAG, "onCreate"); }
	public static void onStart(final Activity activity) { Log.i(TAG, "onStart"); }
	public static void onResume(final Activity activity) { Log.i(TAG, "onResume"); }
	public static void onPause(final Activity activity) { Log.i(TAG, "onPause"); }
	public static void onStop(final Activity activity) { Log.i(TAG, "onStop"); }
	public static void onDestroy(final Activity activity) { Log.i(TAG, "onDestroy"); }

	/** True when an open ad took the back press: here each ad is shown through to its dismissal at once, so none stays open. */
	public static boolean onBackPressed() {
		return false;
	}

	public static boolean hasInterstitial(final String location) {
		return sInterstitials.contains(location);
	}

	public static boolean hasRewardedVideo(final String location) {
		return sRewardedVideos.contains(location);
	}

	public static void cacheInterstitial(final String location) {
		if (sDelegate.shouldRequestInterstitial(location)) {
			fetch(sInterstitials, location, () -> sDelegate.didCacheInterstitial(location));
		}
	}

	public static void cacheMoreApps(final String location) {
		if (sDelegate.shouldRequestMoreApps(location)) {
			fetch(sMoreApps, location, () -> sDelegate.didCacheMoreApps(location));
		}
	}

	public static void cacheRewardedVideo(final String location) {
		fetch(sRewardedVideos, location, () -> sDelegate.didCacheRewardedVideo(location));
	}

	public static void showInterstitial(final String location) {
		if (!sInterstitials.contains(location)) {
			sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
		} else if (sDelegate.shouldDisplayInterstitial(location)) {
			open(sInterstitials, "interstitial", location);
			sDelegate.didDisplayInterstitial(location);
			sDelegate.didDismissInterstitial(location);
		}
	}

	public static void showMoreApps(final String location) {
		if (!sMoreApps.contains(location)) {
			sDelegate.didFailToLoadMoreApps(location, CBError.CBImpressionError.NO_AD_FOUND);
		} else if (sDelegate.shouldDisplayMoreApps(location)) {
			open(sMoreApps, "more apps", location);
			sDelegate.didDisplayMoreApps(location);
			sDelegate.didDismissMoreApps(location);
		}
	}

	/** Plays the whole video: it is watched to the end, then closed. */
	public static void showRewardedVideo(final String location) {
		if (!sRewardedVideos.contains(location)) {
			sDelegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
		} else if (sDelegate.shouldDisplayRewardedVideo(location)) {
			open(sRewardedVideos, "rewarded video", location);
			sDelegate.didDisplayRewardedVideo(location);
			sDelegate.didCompleteRewardedVideo(location, REWARD);
			sDelegate.didCloseRewardedVideo(location);
			sDelegate.didDismissRewardedVideo(location);
		}
	}

	/** The ad arrives later on the main thread, as a download would; nothing comes before the start. */
	private static void fetch(final Set<String> cache, final String location, final Runnable didCache) {
		if (sStarted) {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (cache.add(location)) {
					didCache.run();
				}
			});
		}
	}

	private static void open(final Set<String> cache, final String kind, final String location) {
		cache.remove(location);
		Log.i(TAG, "display " + kind + " " + location);
	}
}
