/*
 * Stand-in for the cocos2d-x engine's activity, not the engine: it builds the game's frame layout
 * holding the GL view, and hands runnables to that view's GL thread. No renderer runs here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity sActivity = null;

	protected FrameLayout mFrameLayout = null;
	protected Cocos2dxGLSurfaceView mGLSurfaceView = null;

	public static Cocos2dxActivity getActivity() {
		return sActivity;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		mFrameLayout = new FrameLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		mFrameLayout.addView(mGLSurfaceView);
		setContentView(mFrameLayout);
	}

	public void runOnGLThread(final Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}
}
