/*
 * Stand-in for the AdMob SDK, not the SDK: it calls no network and draws no ad; it logs what it
 * does under the tag "AdMob".
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	private AdSize(final int width, final int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public String toString() {
		return mWidth + "x" + mHeight;
	}
}
