/*
 * Stand-in for the Unity Ads SDK, not the SDK: it calls no network and plays no video. A fetch makes
 * one ad ready; showing it plays it to the end and fetches the next. It logs under the tag "UnityAds".
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onShow();
	void onHide();
	void onVideoStarted();
	void onFetchCompleted();
	void onFetchFailed();
	void onVideoCompleted(String itemKey, boolean skipped);
}
