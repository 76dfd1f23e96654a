/*
 * Wraps the Unity Ads SDK for a game that draws with a GLSurfaceView, and hands rewarded-video
 * results to native code. One shared instance keeps the activity and GL view given to init, so
 * init must run before showRewardedVideoAd or onResume use them. Showing an ad runs on the UI
 * thread. Either the SDK listener or the lack of a cached ad reports the outcome through
 * onVideoAdFinishedCb, which queues the native callback on the GL thread.
 */
package com.utils;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.unity3d.ads.android.IUnityAdsListener;

public class UnityAds {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static UnityAds mInstance = null;

    public Activity mActivity = null;
    private GLSurfaceView mGLSurfaceView;

    boolean mTestMode = false;
    boolean mDebugMode = false;

    public static UnityAds getInstance() {
        if (mInstance == null)
            mInstance = new UnityAds();
        return mInstance;
    }

    /**
     * Logs only when mDebugMode is true; it starts false and nothing in this class sets it.
     */
    private void _log(String msg) {
        if (mDebugMode)
            Log.i( "game", "UnityAds - "+msg );
    }

    public void init(Activity act, GLSurfaceView glView, String appID) {
        _log( "init - "+appID );
        mActivity = act;
        mGLSurfaceView = glView;
        try {
            // SDK exceptions are logged, not rethrown, so a failed init never reaches the caller.
            com.unity3d.ads.android.UnityAds.init(act, appID, adsListener);
            com.unity3d.ads.android.UnityAds.setTestMode(mTestMode);
        } catch (Exception e) {
            _log( "init - exception - "+e.toString() );
        }
    }

    public void onResume() {
        try {
            // Hands the SDK the stored activity again when the app resumes.
            com.unity3d.ads.android.UnityAds.changeActivity(mActivity);
        } catch (Exception e) {
            _log( "onResume - exception - "+e.toString() );
        }
    }

    public void showRewardedVideoAd() {
        _log( "showRewardedVideoAd - 0" );
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    _log( "showRewardedVideoAd - 1" );
                    // With no ad ready, native code still gets a callback with reward false, so it
                    // is not left waiting for a video that will not play.
                    if (hasCachedRewardedVideoAd()) {
                        _log("showRewardedVideoAd - 2");
                        com.unity3d.ads.android.UnityAds.show();
                    } else {
                        onVideoAdFinishedCb(false);
                    }
                }
                catch (Exception exp) {
                    _log( "showRewardedVideoAd - exp: "+exp.toString() );
                }
            }
        });
    }

    public boolean hasCachedRewardedVideoAd() {
        // An ad counts as cached only when both SDK checks pass.
        return com.unity3d.ads.android.UnityAds.canShow() && com.unity3d.ads.android.UnityAds.canShowAds();
    }

    private boolean mCanShowInterstitial = true;

    private final IUnityAdsListener adsListener = new IUnityAdsListener() {
        @Override
        public void onShow() {
            _log( "onShow" );
        }

        @Override
        public void onHide() {
            _log( "onHide");
        }

        @Override
        public void onVideoStarted() {
            _log( "onVideoStarted");
        }

        @Override
        public void onFetchCompleted() {
            _log( "onFetchCompleted");
        }

        @Override
        public void onFetchFailed() {
            _log( "onFetchFailed");
        }

        @Override
        public void onVideoCompleted( String itemKey, boolean skipped ) {
            _log( "onVideoCompleted - skipped:"+skipped);
            // A skipped video gives reward false; a fully watched one gives true.
            onVideoAdFinishedCb(!skipped);
        }
    };

    private void onVideoAdFinishedCb(final boolean reward) {
        // If init was given a null GL view, the result is dropped.
        if (mGLSurfaceView != null) {
            // Deliver the result on the GL thread for the native side
            mGLSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    onVideoAdFinished(reward);
                }
            });
        }
    }
    
    /**
     * Implemented in native code and reached only through queueEvent, so it runs on the GL thread.
     */
    public native void onVideoAdFinished(boolean reward);
}
