/*
 * Records, in place of the game's C++ side, each call the Java code makes into native methods,
 * through Robolectric shadows. Each entry keeps the arguments and the name of the calling thread.
 * Tests read the shared list with calls, or block on it with await. They use drainGLThread and
 * idleMainThread to run queued work first. buildGame clears the list and resets every helper
 * singleton so each test starts fresh.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioSystem;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.GPFileItem;
import com.google.android.gms.GPServiceNative;
import com.utils.Admob;
import com.utils.AudioHelper;
import com.utils.ChartBoost;
import com.utils.UnityAds;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Stands in for the game's C++ side, which is not part of the project: shadows of the native
 * methods (listed in robolectric.properties) record each call, its arguments and its thread.
 */
public final class GameNatives {
	/**
	 * Thread holds the name of the thread that made the call, since the Call is built inside
	 * record.
	 */
	public static final class Call {
		public final String name;
		public final Object[] args;
		public final String thread;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
			this.thread = Thread.currentThread().getName();
		}
	}

	/**
	 * Shared between the test thread, the GL thread and the main thread. Every read and write
	 * holds its monitor, and it is also what await waits on.
	 */
	private static final List<Call> calls = new ArrayList<>();

	private GameNatives() {
	}

	static void record(String name, Object... args) {
		synchronized (calls) {
			calls.add(new Call(name, args));
			// Wakes any await blocked on the list so it checks again.
			calls.notifyAll();
		}
	}

	/** The recorded calls of that name that pass the test, in the order they came. */
	public static List<Call> calls(String name, Predicate<Call> test) {
		// Copies the matches so the caller can use them without holding the lock. When called from
		// await, the monitor is simply entered again.
		List<Call> found = new ArrayList<>();
		synchronized (calls) {
			for (Call call : calls) {
				if (call.name.equals(name) && test.test(call)) {
					found.add(call);
				}
			}
		}
		return found;
	}

	/** Waits at most five seconds for such a call. */
	public static Call await(String name, Predicate<Call> test) throws InterruptedException {
		// The deadline is fixed once, so wakeups for other calls do not extend the five seconds.
		long deadline = System.currentTimeMillis() + 5000;
		synchronized (calls) {
			List<Call> found;
			// Checks again after every wake, since a notify may be for another call or a spurious
			// wakeup.
			while ((found = calls(name, test)).isEmpty()) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError("no native call " + name);
				}
				// Waiting releases the monitor, so other threads can record while this one waits.
				calls.wait(left);
			}
			return found.get(0);
		}
	}

	/** Waits until everything queued on the GL thread so far has run. */
	public static void drainGLThread() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The GL thread runs queued events in order, so when this one counts down, everything
		// queued before it has run. The assertion fails after five seconds.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	/** Runs what is posted to the main thread, where the ad SDKs deliver their results. */
	public static void idleMainThread() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many lines logged under the tag begin so: the stand-ins log what they do. */
	public static int logs(String tag, String start) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				count++;
			}
		}
		return count;
	}

	/** The game activity as Android builds it, with every helper new, as in a new process. */
	public static ActivityController<AppActivity> buildGame() throws ReflectiveOperationException {
		// Resetting the singletons and clearing the list keeps one test's helpers and calls away
		// from the next.
		resetHelpers();
		synchronized (calls) {
			calls.clear();
		}
		return Robolectric.buildActivity(AppActivity.class);
	}

	public static AppActivity startGame() throws ReflectiveOperationException {
		return buildGame().setup().get();
	}

	/**
	 * Clears each helper's singleton field by name, so renaming a field there breaks this with
	 * NoSuchFieldException. Clearing sNativeInitialized makes the bridge hold events again until
	 * setNativeInit.
	 */
	public static void resetHelpers() throws ReflectiveOperationException {
		set(Admob.class, "instance", null);
		set(AudioHelper.class, "instance", null);
		set(ChartBoost.class, "_instance", null);
		set(UnityAds.class, "mInstance", null);
		set(GPServiceNative.class, "_instance", null);
		set(GPServiceNative.class, "sNativeInitialized", false);
	}

	/**
	 * The fields are static, so the target object is null.
	 */
	private static void set(Class<?> type, String field, Object value) throws ReflectiveOperationException {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Robolectric runs these bodies in place of the bridge's native methods, so each call is
	 * recorded on the thread that made it.
	 */
	@Implements(GPServiceNative.class)
	public static class ShadowGPServiceNative {
		@Implementation
		protected static void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent intentData) {
			record("nativeOnActivityResult", activity, requestCode, resultCode, intentData);
		}

		@Implementation
		protected static void nativeOnActivityCreated(Activity activity, Bundle extras) {
			record("nativeOnActivityCreated", activity, extras);
		}

		@Implementation
		protected static void nativeOnActivityDestroyed(Activity activity) {
			record("nativeOnActivityDestroyed", activity);
		}

		@Implementation
		protected static void nativeOnActivityPaused(Activity activity) {
			record("nativeOnActivityPaused", activity);
		}

		@Implementation
		protected static void nativeOnActivityResumed(Activity activity) {
			record("nativeOnActivityResumed", activity);
		}

		@Implementation
		protected static void nativeOnActivityStopped(Activity activity) {
			record("nativeOnActivityStopped", activity);
		}

		@Implementation
		protected static void nativeOnActivityStarted(Activity activity) {
			record("nativeOnActivityStarted", activity);
		}

		@Implementation
		protected static void nativeOnActivitySaveInstanceState(Activity activity, Bundle extras) {
			record("nativeOnActivitySaveInstanceState", activity, extras);
		}

		@Implementation
		protected static void nativeShowPlayerSelectUI(int minPlayers, int maxPlayers, boolean allowAutomatching) {
			record("nativeShowPlayerSelectUI", minPlayers, maxPlayers, allowAutomatching);
		}

		@Implementation
		protected static void nativeShowTurnedBaseMatchUI() {
			record("nativeShowTurnedBaseMatchUI");
		}

		@Implementation
		protected static void onFileDownloadFinished(GPFileItem file, int res) {
			record("onFileDownloadFinished", file, res);
		}
	}

	@Implements(ChartBoost.class)
	public static class ShadowChartBoost {
		@Implementation
		protected void onDidShowRewardedVideoAd(String location, int reward) {
			record("onDidShowRewardedVideoAd", location, reward);
		}
	}

	@Implements(UnityAds.class)
	public static class ShadowUnityAds {
		@Implementation
		protected void onVideoAdFinished(boolean reward) {
			record("onVideoAdFinished", reward);
		}
	}

	/** The device's audio output, which Robolectric leaves at 0 (unknown). */
	@Implements(AudioSystem.class)
	public static class ShadowDeviceAudio extends ShadowAudioSystem {
		/**
		 * Tests set these directly. Both are read each time the platform asks for the primary
		 * output's sampling rate or frame count.
		 */
		public static int sampleRate = 0;
		public static int framesPerBuffer = 0;

		@Implementation
		protected static int getPrimaryOutputSamplingRate() {
			return sampleRate;
		}

		@Implementation
		protected static int getPrimaryOutputFrameCount() {
			return framesPerBuffer;
		}
	}
}
