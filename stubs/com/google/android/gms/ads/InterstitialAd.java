/*
 * Stand-in for the AdMob SDK, not the SDK: it calls no network and draws no ad; it logs what it
 * does under the tag "AdMob".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	/** The error code that a load with no ad unit id reports. */
	private static final int ERROR_CODE_INVALID_REQUEST = 1;

	private String mAdUnitId = null;
	private AdListener mAdListener = new AdListener() {};
	private boolean mLoaded = false;

	public InterstitialAd(final Context context) {
	}

	public void setAdUnitId(final String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(final AdListener listener) {
		mAdListener = listener;
	}

	/** Reports the result on the main thread, as the SDK does. */
	public void loadAd(final AdRequest request) {
		Log.i("AdMob", "interstitial request " + mAdUnitId);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mAdUnitId == null || mAdUnitId.isEmpty()) {
				mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
			} else {
				mLoaded = true;
				mAdListener.onAdLoaded();
			}
		});
	}

	public void show() {
		if (mLoaded) {
			mLoaded = false;
			Log.i("AdMob", "interstitial shown " + mAdUnitId);
		}
	}
}
