/*
 * Wraps the Google Mobile Ads SDK for one activity: a bottom banner and a single cached
 * interstitial, both held by a lazily created singleton. Init must run first, since it stores the
 * activity that later calls post to with runOnUiThread, adds the hidden banner to the given layout
 * and starts the first interstitial load. ShowInterstitial hands a loaded ad to the UI thread and
 * at once starts loading the next one. The lifecycle methods forward pause, resume and destroy to
 * the banner when one exists.
 */
package com.utils;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Admob  
{
	//members
	private static boolean mDebug				= false;
    private static Admob instance				= null;
	/**
	 * Static so the listener and runnables can reach it; set by Init, and CacheInterstitial and
	 * the UI-thread posts need it non-null.
	 */
	public static Activity activity				= null;
    private AdView admobView					= null;
    /**
     * Volatile because the ad listener and UI-thread runnables set or clear these while the
     * caller's thread reads them in ShowInterstitial.
     */
    private volatile InterstitialAd interstitial = null;
    private volatile boolean interstitialLoaded = false;
    private String interstitialID				= "";
	
	//const
	private final int PosBottomLeft		= 0;
	private final int PosBottomCenter	= 1;
	private final int PosBottomRight	= 2;
	
	/**
	 * Not synchronized, so the first call should come from one thread before other threads use the
	 * instance.
	 */
	public static Admob getInstance()
    {
        if (Admob.instance == null ) {
            Admob.instance = new Admob();
        }
        return Admob.instance;
    }

    private static void _log(String logStr)
    {
        if ( mDebug == true ) {
            Log.i("game", "AdMob Java - " + logStr);
        }
    }
	
    public void Init(Activity activity, ViewGroup mainView, String admobAppKey, String admobAppInterstitialId)
    {
        Admob.activity = activity;
		
        // Any exception is swallowed; one thrown during banner setup also skips the interstitial
        // setup below.
        try {
			float density = activity.getResources().getDisplayMetrics().density;
			_log("density:" + density);
			
			if ( admobAppKey != null ) {
				this.admobView = new AdView( activity );
				this.admobView.setAdSize( AdSize.BANNER );
				this.admobView.setAdUnitId( admobAppKey );
				
				FrameLayout.LayoutParams admobViewParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );
				mainView.addView( this.admobView, admobViewParams );
				// The banner is added hidden but loaded at once; SetVisible(true) shows it and
				// requests a fresh ad.
				this.admobView.setVisibility( View.GONE );
				
				AdRequest adRequest = new AdRequest.Builder().build();
				this.admobView.loadAd( adRequest );
			}
			
			this.interstitialID = admobAppInterstitialId;
			if ( this.interstitialID != null ) {
				this.CacheInterstitial();
			}
			
        } catch(Exception e) {
            
        }
    }
	
	/**
	 * Returns at once while an interstitial exists, loaded or still loading, so only one request
	 * is in flight; the field becomes null again after a failed load or once ShowInterstitial
	 * takes the ad.
	 */
	public void CacheInterstitial() {
		if (this.interstitial != null) {
			return;
		}
		
		this.interstitialLoaded = false;
		this.interstitial = new InterstitialAd( Admob.activity );
		this.interstitial.setAdUnitId( this.interstitialID );
		
		_log("CacheInterstitial: "+ interstitial);
		
		this.interstitial.setAdListener( new AdListener(){
			@Override
			public void onAdLoaded() {
				Admob.this.interstitialLoaded = true;
				_log("interstitial onAdLoaded");
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Admob.this.interstitial = null;
				_log( "failed to load ad - " + errorCode );
			}
		});
		
		// The runnable loads this captured object, so clearing the field before it runs does not
		// change which ad is requested.
		final InterstitialAd _interstitial = this.interstitial;
		Admob.activity.runOnUiThread( new Runnable() {
			@Override
			public void run() 
			{
				try {
					AdRequest adRequest = new AdRequest.Builder().build();
					_interstitial.loadAd( adRequest );
				}
				catch (Exception e) {
					Admob.this.interstitial = null;
					_log("loadAd" + e);
				} catch (Error e) {
					Admob.this.interstitial = null;
					_log("loadAd" + e);
				}
			}
		} );
		
	}
	
	public boolean ShowInterstitial()
	{
		_log("ShowInterstitial - @1");
		boolean wasAd = false;
		// Only a finished load counts; while the ad is still loading this returns false and the
		// check below leaves the pending load alone.
		if ( this.interstitial != null && this.interstitialLoaded == true ) {
			_log("ShowInterstitial - has cached ad");
			wasAd = true;
			final InterstitialAd _interstitial = this.interstitial;
			// Clearing the field before the show lets the check below start the next load straight
			// away, so a second ad is usually loading while the first is on screen.
			this.interstitial = null;
			
			Admob.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_log("ShowInterstitial - show on UI thread");
					try { 
						_interstitial.show(); 
					}
					catch (Exception ex) { }
				}
			});
		}
		
		if ( this.interstitial == null ) {
			CacheInterstitial();
		}
		
		return wasAd;
	}
	
	public void onResume() 
	{
		_log("onResume()");
		
		if (this.admobView != null) {
			this.admobView.resume();
		}
	}
	
	public void onPause() 
	{
		_log("onPause()");
		
		if (this.admobView != null) {
			this.admobView.pause();
		}
	}
	
	public void onDestroy() 
	{
		_log("onDestroy()");
		
		if (this.admobView != null) {
			this.admobView.destroy();
		}
	}
	
	/**
	 * Example: pos 2 builds RIGHT|BOTTOM params and pos 0 LEFT|BOTTOM; pos 5 matches no branch,
	 * admobViewParams stays null and the layout is not touched.
	 */
	void SetPosition( final int pos )
	{
		Log.i( "game", "Java Admob setPosition pos:" + pos );

		if (this.admobView != null) {
			try {
				activity.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						FrameLayout.LayoutParams admobViewParams = null;
						
						if (pos == PosBottomLeft) {
							admobViewParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM );
						} else if (pos == PosBottomCenter) {
							admobViewParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );
						} else if (pos == PosBottomRight) {
							admobViewParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM );
						}
						if (admobViewParams != null) {
							Admob.this.admobView.setLayoutParams( admobViewParams );
						}
					}
				} );
			}
			catch (Exception ex) {
				Log.i( "game", "Ad::SetPosition ex: " + ex );
			}
		}
	}
	
	
	/**
	 * Each call with true also issues a new ad request, so repeated show calls reload the banner;
	 * false only hides it.
	 */
	void SetVisible( final boolean visible )
	{
		_log("SetVisible:  " + visible);
		
		if (this.admobView != null) {
			try 
			{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Admob.this.admobView.setVisibility( visible ? View.VISIBLE : View.GONE );
						if ( visible == true )
						{
							AdRequest adRequest = new AdRequest.Builder().build();
							Admob.this.admobView.loadAd( adRequest );
						}
					}
				} );
			}
			catch (Exception ex) {
				Log.i( "game", "Ad::SetVisible ex: " + ex );
			}
		}
	}
}
