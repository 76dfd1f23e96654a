/*
 * Bridges an Android activity's lifecycle and activity results into native code, through the one
 * instance that getInstance returns. onCreate stores the activity that every later native call
 * receives. Each lifecycle call and each onActivityResult is queued on one shared background
 * thread, which waits for setNativeInit and then hands the native call to the Cocos2d-x GL thread,
 * so events sent before native start-up are held rather than lost. downloadProfilePic fetches an
 * image, decodes it to raw pixels and reports the outcome to native code on the GL thread through
 * onFileDownloadedCb. The two show methods instead run their native calls on the stored activity's
 * UI thread.
 */
package com.google.android.gms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GPServiceNative {
	private static GPServiceNative _instance = null;
	/**
	 * Action codes that doActionByThread matches in its switch; each value must stay distinct, or
	 * the wrong native callback runs.
	 */
	private static final int ON_CREATE				= 1;
	private static final int ON_DESTROY				= 2;
	private static final int ON_PAUSE				= 3;
	private static final int ON_RESUME				= 4;
	private static final int ON_STOP				= 5;
	private static final int ON_START				= 6;
	private static final int ON_SAVE_INSTANCE_STATE	= 7;
	/**
	 * Volatile so the polling thread sees the flag once another thread sets it.
	 */
	private volatile static boolean sNativeInitialized = false;
	/**
	 * A single thread that all events share, so they reach native code in the order they were sent.
	 */
	private static final ExecutorService sEventThread = Executors.newSingleThreadExecutor();

	/**
	 * While false, _log writes nothing.
	 */
	private boolean    mDebugMode      	= false;
	/**
	 * Set only by onCreate. Queued lifecycle callbacks read it when they run on the GL thread, not
	 * when they are queued, so they pass whatever activity is stored at that moment; a null value
	 * makes downloadProfilePic report failure at once.
	 */
	private Activity    activity	= null;

	/**
	 * Creates the instance on first use and returns that same object afterwards, so the activity
	 * and the debug flag are shared by all callers.
	 */
	public static GPServiceNative getInstance() {
		if(null == _instance) {
			_instance = new GPServiceNative();
		}
		return _instance;
	}

	/**
	 * Releases the events waiting in doActionByThread and onActivityResult.
	 */
	public void	setNativeInit() {
		sNativeInitialized = true;
		_log("setNativeInit");
	}

	private void _log(final String message) {
		if(mDebugMode) {
			Log.i("game", "GPServiceNative Java- " + message);
		}
	}

	/**
	 * Used for events that carry no Bundle; the native call then receives null only in the two
	 * cases that take one.
	 */
	private void doActionByThread(int actionId) {
		doActionByThread(actionId, null);
	}

	/**
	 * Events queue on one thread that polls every 250 ms until setNativeInit runs, then posts each
	 * call to the GL thread in the order the events were sent. Without a Cocos2dxActivity the event
	 * is dropped, and any exception, including an interrupt, is swallowed.
	 */
	private void doActionByThread(final int actionId, final Bundle savedInstanceState) {
		sEventThread.execute(new Runnable() {			
			@Override
			public void run() {
				try{
					// wait until the native side has been initialized
					while(!sNativeInitialized) {
						Thread.sleep(250); // 250MS
					}

					if(Cocos2dxActivity.getActivity() != null) {
						Cocos2dxActivity.getActivity().runOnGLThread(new Runnable() {
							@Override
							public void run() {
								// An actionId matching no case is consumed without any native
								// call.
								switch(actionId) {
									case ON_CREATE:
										nativeOnActivityCreated(activity, savedInstanceState);
										break;
									case ON_DESTROY:
										nativeOnActivityDestroyed(activity);
										break;
									case ON_PAUSE:
										nativeOnActivityPaused(activity);
										break;
									case ON_RESUME:
										nativeOnActivityResumed(activity);
										break;
									case ON_START:
										nativeOnActivityStarted(activity);
										break;
									case ON_STOP:
										nativeOnActivityStopped(activity);
										break;
									case ON_SAVE_INSTANCE_STATE:
										nativeOnActivitySaveInstanceState(activity, savedInstanceState);
										break;
								}
							}
						});
					}
				}catch(Exception ignored) {
				}
			}
		});
	}

	/**
	 * Blocks the calling thread while it downloads the whole body into memory, decodes it with
	 * BitmapFactory and sends native code the decoded pixels with code 0. A null URL or no stored
	 * activity gives an empty item and code -1 at once, and any later failure gives the URL with
	 * empty bytes and -1.
	 */
	public void downloadProfilePic(final String urlPic) {
		if(urlPic == null || activity == null) { 
			onFileDownloadedCb(new GPFileItem("", new byte[0]), -1);
			return;
		}
		
		BufferedInputStream input = null;
	    ByteArrayOutputStream output = null;
	    Bitmap bitmap = null;
	    URL url;
	    boolean isOk = false;

        try
        {
        	url = new URL(urlPic);

            URLConnection connection = url.openConnection();
            // The content length is only logged and does not limit the read; it is -1 when the
            // server does not send it.
            int fileSize = connection.getContentLength();
            
            if(fileSize < 0)
    		{
    			_log("Could not get the file size");
    		}else
    		{      			
    			_log("File size: " + fileSize);
    		}
            
            input = new BufferedInputStream(connection.getInputStream());
            output = new ByteArrayOutputStream();

            byte data[] = new byte[1024];
            
            int count;
            // Running total of bytes read, equal to the output size and used as the decode length;
            // reads of 1024, 1024 and 500 bytes give 2548.
            double sumCount = 0.0;
            
            while ((count = input.read(data, 0, 1024)) != -1) {
            	output.write(data, 0, count);
            	sumCount += count;
            }
            
            // decodeByteArray returns null for data that is not a decodable image, which skips the
            // success branch and leaves isOk false.
            bitmap = BitmapFactory.decodeByteArray(output.toByteArray(), 0, (int)sumCount);
            
            if (bitmap != null)
            {
                _log("sumCount - " + sumCount + " " + bitmap.getWidth() + " " + bitmap.getHeight());
            }
        }
        catch (MalformedURLException ex)
        {
        	_log("MalformedURLException ex - " + ex.toString());
        }
        catch (IOException ex2)
        {
        	_log("IOException ex2 - " + ex2.toString());
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException ex3)
                {
                	_log("IOException ex3 - " + ex3.toString());
                }
            }

            if (output != null && bitmap != null)
            {
                try
                {
                	// Four bytes per pixel, so a 48 by 48 bitmap needs a 9216-byte buffer; native
                	// byte order is set before the pixels are copied in.
                	ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
        	        buffer.order(ByteOrder.nativeOrder());
        	        bitmap.copyPixelsToBuffer(buffer);
        	        
                    // Success carries the URL, the pixel bytes and both dimensions; isOk is set
                    // only after this call and the close complete.
                    onFileDownloadedCb(new GPFileItem(urlPic, buffer.array(), bitmap.getWidth(), bitmap.getHeight()), 0);
                    
                    output.close();
                    
                    isOk = true;
                }
                catch (IOException ex4)
                {
                	_log("IOException ex4 - " + ex4.toString());
                }
            }
        }
        
        // Reached on every non-early path, so one failure result follows each run that did not set
        // isOk.
        if(!isOk) {
        	onFileDownloadedCb(new GPFileItem(urlPic, new byte[0]), -1);
		}
	}

	/**
	 * Posts the result to the GL thread; with no Cocos2dxActivity the result is dropped.
	 */
	private void onFileDownloadedCb(final GPFileItem file, final int res) {
		_log("onFileDownloadedCb - " + res);

		if(Cocos2dxActivity.getActivity() != null) {
			Cocos2dxActivity.getActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onFileDownloadFinished(file, res);
				}
			});
		}
	}
	
	/**
	 * Must run before the other calls, since it stores the activity that queued events and UI
	 * calls use.
	 */
	public void onCreate(Activity act, final Bundle savedInstanceState) {
		activity = act;
		_log("onCreate");
		doActionByThread(ON_CREATE, savedInstanceState);
	}

	public void onDestroy() {
		_log("onDestroy");
		doActionByThread(ON_DESTROY);
	}

	public void onPause() {
		_log("onPause");
		doActionByThread(ON_PAUSE);
	}

	public void onResume() {
		_log("onResume");
		doActionByThread(ON_RESUME);
	}

	public void onStart() {
		_log("onStart");
		doActionByThread(ON_START);
	}

	public void onStop() {
		_log("onStop");
		doActionByThread(ON_STOP);
	}

	/**
	 * outState travels as the Bundle argument, reaching nativeOnActivitySaveInstanceState.
	 */
	public void onSaveInstanceState(final Bundle outState) {
		_log("onSaveInstanceState");
		doActionByThread(ON_SAVE_INSTANCE_STATE, outState);
	}

	/**
	 * Uses the same wait-then-post pattern on the same single thread, so results stay in order
	 * with the lifecycle events queued around them.
	 */
	public void onActivityResult(final int reqCode, final int resCode, final Intent resultData) {
		_log("onActivityResult");
		sEventThread.execute(new Runnable() {
			@Override
			public void run() {
				try{
					while(!sNativeInitialized) {
						Thread.sleep(250); // 250MS
					}

					if(Cocos2dxActivity.getActivity() != null) {
						Cocos2dxActivity.getActivity().runOnGLThread(new Runnable() {
							@Override
							public void run() {
								nativeOnActivityResult(activity, reqCode, resCode, resultData);
							}
						});
					}
				}catch(Exception ignored) {
				}
			}
		});
	}

	/**
	 * Runs the native call on the stored activity's UI thread; an exception while posting, such as
	 * a null activity, or inside the native call is swallowed.
	 */
	public void showPlayerSelectUI(final int minPlayers,
			final int maxPlayers, final boolean allowAutomatching) {
		 try {
			 activity.runOnUiThread(new Runnable() {
		    	@Override
		    	public void run() {
		    		try {
		    			nativeShowPlayerSelectUI(minPlayers, maxPlayers, allowAutomatching);
		    		}catch(Exception ignored) {
		    		}
		    	}
		    });
		 }catch(Exception ignored) {
		 }
	}

	/**
	 * Same UI-thread posting and exception swallowing as showPlayerSelectUI.
	 */
	public void showTurnedBaseMatchUI() {
		try {
			activity.runOnUiThread(new Runnable() {
		    	@Override
		    	public void run() {
		    		try {
		    			nativeShowTurnedBaseMatchUI();
		    		}catch(Exception ignored) {
		    		}
		    	}
		    });
		 }catch(Exception ignored) {
		 }
	}

	/* -------- *
	 * Native
	 * -------- */

	// Android - Activity
	public static native void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent intentData);
	/**
	 * The lifecycle hooks here are called only from GL-thread runnables queued by
	 * doActionByThread.
	 */
	public static native void nativeOnActivityCreated(Activity activity, Bundle extras);
	private static native void nativeOnActivityDestroyed(Activity activity);
	private static native void nativeOnActivityPaused(Activity activity);
	private static native void nativeOnActivityResumed(Activity activity);
	private static native void nativeOnActivityStopped(Activity activity);
	private static native void nativeOnActivityStarted(Activity activity);
	private static native void nativeOnActivitySaveInstanceState(Activity activity, Bundle extras);

	
	public static native void nativeShowPlayerSelectUI(int minPlayers, int maxPlayers, boolean allowAutomatching);
	public static native void nativeShowTurnedBaseMatchUI();
	
	/**
	 * Called on the GL thread with a pixel item and 0 on success, or an item with empty bytes and
	 * -1 on failure.
	 */
	public static native void onFileDownloadFinished(final GPFileItem file, int res);
}
