/*
 * Stand-in for the AdMob SDK, not the SDK: it calls no network and draws no ad; it logs what it
 * does under the tag "AdMob".
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(final int errorCode) {
	}
}
