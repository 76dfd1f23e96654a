/*
 * Stand-in for the AdMob SDK, not the SDK: it calls no network and draws no ad; it logs what it
 * does under the tag "AdMob".
 */
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
