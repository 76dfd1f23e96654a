/*
 * Stand-in for the AdMob SDK, not the SDK: it calls no network and draws no ad; it logs what it
 * does under the tag "AdMob".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private AdSize mAdSize = null;
	private String mAdUnitId = null;

	public AdView(final Context context) {
		super(context);
	}

	public void setAdSize(final AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdUnitId(final String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(final AdRequest request) {
		Log.i("AdMob", "banner request " + mAdUnitId + " " + mAdSize);
	}

	public void resume() {
		Log.i("AdMob", "banner resume");
	}

	public void pause() {
		Log.i("AdMob", "banner pause");
	}

	public void destroy() {
		Log.i("AdMob", "banner destroy");
	}
}
