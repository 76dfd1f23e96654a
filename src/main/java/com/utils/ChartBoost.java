/*
 * Bridges the Chartboost SDK to a Cocos2d-x game: it starts the SDK for one activity, forwards the
 * activity lifecycle, and caches and shows interstitials, More Apps pages and rewarded videos by
 * location name, using "Default" when the name is null. SDK calls are mostly posted to the UI
 * thread, and the SDK reports back through the delegate field, which routes each event to a method
 * of the singleton. Dismissing or displaying an interstitial and dismissing a rewarded video start
 * caching the next one. The reward of a closed rewarded video, or 0 when none was ready, is handed
 * to native code on the GL thread.
 */
package com.utils;

import android.app.Activity;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ChartBoost
{
    static private ChartBoost _instance = null;

    private final boolean mDebugMode            = false;
    private final boolean mTestMode             = false;

    /**
     * Set by init; every method that posts to the UI thread needs it non-null, while the lifecycle
     * methods skip the SDK until it is set.
     */
    public Activity activity                    = null;
    /**
     * Gates both interstitial and rewarded video display through the delegate's should-display
     * answers; changed only by setDisplayInterstitial.
     */
    private boolean mCanShowInterstitial        = true;

    /**
     * Registered with the SDK in init; most events go to the singleton's methods, while
     * rewarded-video completion and close act on the enclosing instance directly.
     */
    final private ChartboostDelegate chartboostDelegateGlue = new ChartboostDelegate() {
        @Override
        public boolean shouldRequestInterstitial(String location) {                   
            return ChartBoost.getInstance().shouldRequestInterstitial( location );
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            return ChartBoost.getInstance().shouldDisplayInterstitial( location );
        }

        @Override
        public void didCacheInterstitial(String location) {
            ChartBoost.getInstance().didCacheInterstitial( location );
        }

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			ChartBoost.getInstance().didFailToLoadInterstitial(location, error);
		}

        @Override
        public void didDismissInterstitial(String location) {
            ChartBoost.getInstance().didDismissInterstitial( location );
        }

        @Override
        public void didCloseInterstitial(String location) {
            ChartBoost.getInstance().didCloseInterstitial( location );
        }

        @Override
        public void didClickInterstitial(String location) {
            ChartBoost.getInstance().didClickInterstitial( location );
        }

        @Override
        public void didDisplayInterstitial(String location) {
            ChartBoost.getInstance().didShowInterstitial( location );
        }

        @Override
        public boolean shouldRequestMoreApps(String location) {
            return ChartBoost.getInstance().shouldRequestMoreApps();
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            return ChartBoost.getInstance().shouldDisplayMoreApps();
        }

        @Override
        public void didCacheMoreApps(String location) {
            ChartBoost.getInstance().didCacheMoreApps();
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            ChartBoost.getInstance().didFailToLoadMoreApps();
        }

        @Override
        public void didDismissMoreApps(String location) {
            ChartBoost.getInstance().didDismissMoreApps();
        }

        @Override
        public void didCloseMoreApps(String location) {
            ChartBoost.getInstance().didCloseMoreApps();
        }

        @Override
        public void didClickMoreApps(String location) {
            ChartBoost.getInstance().didClickMoreApps();
        }

        @Override
        public void didDisplayMoreApps(String location) {
            ChartBoost.getInstance().didShowMoreApps();
        }

        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
            ChartBoost.getInstance().didFailToRecordClick();
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            _log( String.format( "SHOULD DISPLAY REWARDED VIDEO: '%s'", (location != null) ? location : "null") );
            return ChartBoost.getInstance().shouldDisplayRewardedVideo(location);
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            ChartBoost.getInstance().didCacheRewardedVideo(location);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            ChartBoost.getInstance().didFailToLoadRewardedVideo(location, error);
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            _log( String.format( "DID DISMISS REWARDED VIDEO '%s'", (location != null ) ? location : "null" ) );
            ChartBoost.getInstance().didDismissRewardedVideo(location);
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            _log( String.format("DID CLOSE REWARDED VIDEO '%s'", (location != null ) ? location : "null" ) );
            // A close always reports, so the native side hears back even when the video was not
            // completed; the reward is whatever didCompleteRewardedVideo stored, else 0.
            ChartBoost.this.onDidShowRewardedVideoAdCb(location);
        }

        @Override
        public void didClickRewardedVideo(String location) {
            _log( String.format("DID CLICK REWARDED VIDEO '%s'", location == null ? "null" : location ) );
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            _log( String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location == null ? "null" : location, reward ) );
            // Stored rather than reported, so the close event that follows delivers it; e.g.
            // completing with 10 then closing reports 10 once and resets the field to 0.
            ChartBoost.this.mLastReward = reward;
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            _log( String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location ) );
        }

        @Override
        public void willDisplayVideo(String location) {
           _log( String.format( "WILL DISPLAY VIDEO '%s", location ) );
        }
    };


    /**
     * Lazily created and not synchronized; the delegate reaches the instance through here on each
     * event.
     */
    public static ChartBoost getInstance()
    {
        if ( ChartBoost._instance == null ) {
            ChartBoost._instance = new ChartBoost();
        }
        return ChartBoost._instance;
    }

    /**
     * Discards every message, so none of the log calls in this class produce output.
     */
    private void _log( String logStr )
    {
    }


    private int mLastReward = 0;

    //internal
    public boolean shouldRequestInterstitial(String location) {
       return true;
    }

    public boolean shouldDisplayInterstitial(String location) {
        return mCanShowInterstitial;
    }


    /**
     * Takes effect at the SDK's next should-display check, for interstitials and rewarded videos
     * alike.
     */
    public void setDisplayInterstitial( boolean canDisplay )
    {
        mCanShowInterstitial = canDisplay;
    }


    public void didCacheInterstitial(String location) {
       _log( "didCacheInterstitial" );
    }
    
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    	_log( "didFailToLoadInterstitial - " + location + ", " + error.toString() );
    }

    /**
     * Starts caching a replacement once the shown interstitial is dismissed, keeping one ready for
     * the next showInterstitial.
     */
    public void didDismissInterstitial(String location) {
        cacheInterstitial( location );
    }

    public void didCloseInterstitial(String location) {
        
    }

    public void didClickInterstitial(String location) {
        
    }

    public boolean shouldDisplayLoadingViewForMoreApps() {
        return true;
    }

    public boolean shouldRequestMoreApps() {
        return true;
    }

    public boolean shouldDisplayMoreApps() {
        return true;
    }

    public void didCacheMoreApps() {
    }

    public void didFailToLoadMoreApps(){

    }

    public void didDismissMoreApps() {
    
    }

    public void didCloseMoreApps() {
    
    }

    public void didClickMoreApps() {
    
    }

    public void didShowMoreApps() {
   
    }

    public boolean shouldRequestInterstitialsInFirstSession() {
        return true;
    }

    public boolean shouldPauseClickForConfirmation() {
        return false;
    }

    public boolean shouldDisplayRewardedVideo(String location) {
        return mCanShowInterstitial;
    }

    public void didFailToRecordClick()
    {
    }

    public void didDismissRewardedVideo(String location)
    {
        _log("didDismissRewardedVideo");
        cacheRewardedVideoAd( location );
    }

    public void didCacheRewardedVideo(String location)
    {
        _log( String.format("DID CACHE REWARDED VIDEO: '%s'", location == null ? "null" : location) );
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
    {
        _log( String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location == null ? "null" : location, error.name()) );
    }

    //external
    public void init( final Activity activity, final String appId, final String appSignature )
    {
        // Stored on the calling thread; the SDK is then started, given the delegate and sent
        // onCreate on the UI thread, in that order, and any exception there only reaches the
        // silent log.
        this.activity = activity;

        this.activity.runOnUiThread( new Runnable() {
            public void run()
            {
                try {
                    Chartboost.startWithAppId( ChartBoost.this.activity, appId, appSignature );
                    Chartboost.setDelegate( ChartBoost.this.chartboostDelegateGlue );
                    Chartboost.onCreate( ChartBoost.this.activity );
                    _log("is inited....");
                }
                catch ( final Exception ex ) {
                    _log("init - exp: " + ex.toString());
                }
            };
        });
    }

    /**
     * Each lifecycle method forwards only after init has stored an activity and ignores any
     * exception from the SDK.
     */
    public void onStart()
    {
        if ( this.activity != null ) {
            _log("onStart");
            try { Chartboost.onStart(this.activity); } catch (Exception ex) { }
        }
    }

    public void onStop()
    {
        if ( this.activity != null )
        {
            _log( "onStop" );
            try { Chartboost.onStop(this.activity); } catch (Exception ex) { }
        }
    }

    public void onPause()
    {
        if ( this.activity != null )
        {
            _log( "onPause" );
            try { Chartboost.onPause(this.activity); } catch(Exception ex) { }
        }
    }

    public void onResume()
    {
        if ( this.activity != null )
        {
            _log("onResume");
            try { Chartboost.onResume(this.activity); } catch (Exception ex) { }
        }
    }

    public void onDestroy()
    {
        if ( this.activity != null )
        {
            _log("onDestroy");
            try { Chartboost.onDestroy(this.activity); } catch(Exception ex) { }
        }
    }

    /**
     * Returns the SDK's answer, or true when the call throws.
     */
    public boolean onBackPressed()
    {
        boolean ok = true;
        try { ok = Chartboost.onBackPressed(); } catch(Exception ex) { }

        return ok;
    }

	/**
	 * Reached from the delegate's display event, so the next interstitial is requested while the
	 * current one is still on screen.
	 */
	public void didShowInterstitial( String location )
	{
		_log("didShowInterstitial");
		cacheInterstitial( location );
	}

    /**
     * The cache check runs on the calling thread and its result is both returned and used on the
     * UI thread: true shows the ad, false starts caching it instead so a later call can succeed. A
     * null location is shown and cached under "Default".
     */
    public boolean showInterstitial( final String location )
    {
        final String locationName = (location==null) ? "Default" : location;
        _log("chartboost->showInterstitial - 0");

        final boolean hasCached = this.hasCachedInterstitial( location );

        activity.runOnUiThread( new Runnable() {
            public void run()
            {
                try{
                    _log("chartboost->showInterstitial - 1");
                    if ( hasCached == true )	{
                        _log("chartboost->showInterstitial - 2");
                        Chartboost.showInterstitial(locationName);
                    } else {
                    	cacheInterstitial(locationName);
                    }
                }
                catch (Exception ex) {
                    _log("chartboost->showInterstitial - exp: " + ex.toString());
                }
            };
        } );

        return hasCached;
    }

    public void cacheInterstitial( String location )
    {
    	final String _loc = location == null ? "Default" : location;
        // The SDK request runs later on the UI thread, so this returns before caching has started.
        activity.runOnUiThread( new Runnable() {
            public void run()
            {
                try{
                	_log("cacheInterstitial");
                    Chartboost.cacheInterstitial(_loc);
                }
                catch (Exception ex) {
                    _log("chartboost->cacheInterstitial - exp: " + ex.toString());
                }
            };
        } );
    }

    /**
     * Unlike the cache and show methods, this queries the SDK on the calling thread; it returns
     * false when nothing is cached or the call throws.
     */
    public boolean hasCachedInterstitial( String location )
    {
        final String _loc = ( location==null ) ? "Default" : location;

        boolean hasCached = false;
        try { hasCached = Chartboost.hasInterstitial( _loc ); } catch ( Exception ex ) { }

        return hasCached;
    }


    /**
     * Caches only the "Default" More Apps location, the same one showMoreApps displays.
     */
    public void cacheMoreApps()
    {
        activity.runOnUiThread( new Runnable() {
            public void run()
            {
                try{
                    Chartboost.cacheMoreApps( "Default" );
                }
                catch (Exception ex) {
                    _log("chartboost->cacheMoreApps - exp: " + ex.toString());
                }
            };
        } );
    }

    /**
     * Shows the "Default" More Apps page only when DeviceAndSystem reports an active network;
     * otherwise a long toast asks the user to check the connection. The outer catch covers
     * failures of the post itself.
     */
    public void showMoreApps() {
        try {
            activity.runOnUiThread( new Runnable() {
                public void run(){
                    try {
                        if ( DeviceAndSystem.getInstance().isActiveNetworkConnection() ) {
                            Chartboost.showMoreApps( "Default" );
                        }
                        else {
                            Toast.makeText( ChartBoost.this.activity, "Applications are not available temporary. Please, check your internet connection!", Toast.LENGTH_LONG ).show();
                        }
                    }
                    catch (Exception ex) {
                        _log("chartboost->showMoreApps@1 - exp: " + ex.toString() );
                    }
                };
            } );
        }
        catch (Exception ex) {
            _log("chartboost->showMoreApps@2 - exp: " + ex.toString() );
        }
    }


    public void cacheRewardedVideoAd( String location )
    {
        final String _loc = location == null ? "Default" : location;

        activity.runOnUiThread( new Runnable() {
            public void run()
            {
                try {
                    _log("cacheRewardedVideoAd");
                    Chartboost.cacheRewardedVideo( _loc );
                }
                catch (Exception ex) {
                    _log("chartboost->cacheRewardedVideoAd - exp: " + ex.toString());
                }
            };
        } );
    }

    /**
     * Checks for a cached video on the UI thread; without one it immediately reports reward 0
     * through the same path as a closed video and starts caching, so each call leads to one
     * callback.
     */
    public void showRewardedVideoAd( String location )
    {
        final String locationName = (location==null) ? "Default" : location;
        _log("chartboost->showRewardedVideoAd - 0");

        activity.runOnUiThread( new Runnable() {
            public void run()
            {
                try{
                    _log("chartboost->showRewardedVideoAd - 1");
                    if ( Chartboost.hasRewardedVideo( locationName ) )	{
                        _log("chartboost->showRewardedVideoAd - 2");
                        Chartboost.showRewardedVideo(locationName);
                    }
                    else{
                        // Cleared so a reward left over from an earlier completion is not reported
                        // here.
                        ChartBoost.this.mLastReward = 0;
                        ChartBoost.this.onDidShowRewardedVideoAdCb( locationName );
                        ChartBoost.this.cacheRewardedVideoAd( locationName );
                    }
                }
                catch (Exception ex) {
                    _log("chartboost->showRewardedVideoAd - exp: " + ex.toString());
                }
            };
        } );
    }

    /**
     * Queries the SDK on the calling thread; false when no video is cached for the location or the
     * call throws.
     */
    public boolean hasCachedRewardedVideoAd( String location )
    {
        final String _loc = ( location==null ) ? "Default" : location;

        boolean res = false;
        try { res = Chartboost.hasRewardedVideo( _loc ); } catch ( Exception ex ) { }
        _log("chartboost->hasCachedRewardedVideoAd - " + res);

        return res;
    }

    /**
     * Snapshots and clears mLastReward before queuing, so a later event cannot change or repeat
     * the reward delivered; the native call then runs on the GL thread through queueEvent.
     */
    private void onDidShowRewardedVideoAdCb( final String location )
    {
        final int _reward = this.mLastReward;
        this.mLastReward = 0;

        Cocos2dxGLSurfaceView.getInstance().queueEvent( new Runnable() {
            public void run() {
                _log("chartboost->onDidShowRewardedVideoAd - " + location + " reward:" + _reward);
                ChartBoost.this.onDidShowRewardedVideoAd( location, _reward );
            }
        } );

    }


    /**
     * Implemented in native code and called only on the GL thread from onDidShowRewardedVideoAdCb.
     */
    public native void onDidShowRewardedVideoAd( String location, int reward );
}
