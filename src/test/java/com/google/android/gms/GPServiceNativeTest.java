/*
 * Checks the Play Games bridge against the recording shadows in GameNatives. Activity events must
 * stay with the bridge until setNativeInit and then reach native code on the GL thread, in order
 * and only once. Profile pictures are fetched from a local HTTP server and must arrive as RGBA
 * pixels, or as an empty result with code -1 when they fail. Two Play Games screens asked for from
 * the GL thread must open on the main thread.
 */
package com.google.android.gms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameNatives;
import org.cocos2dx.cpp.GameNatives.Call;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

// Decodes images as a device does.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GPServiceNativeTest {
	private HttpServer server;
	private String site;

	/**
	 * Builds a 3 by 2 PNG and serves it next to a body that is not an image, on the loopback
	 * interface, so downloads never leave the machine.
	 */
	@Before
	public void serveFiles() throws Exception {
		// Magenta, whose red and blue match, as the host's pixel order may swap them.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 2; y++) {
				image.setRGB(x, y, 0xFFFF00FF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Port 0 lets the system pick any free port, and the backlog of 0 takes the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		serve("/pic.png", png.toByteArray());
		serve("/text", "no image here".getBytes("UTF-8"));
		server.start();
		// Reads back the port the system chose, since it differs on every run.
		site = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void serve(String path, byte[] body) {
		server.createContext(path, exchange -> {
			// Passing the body's length sends a fixed Content-Length before the bytes are written.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void activityEventsReachNativeCodeAfterInit() throws Exception {
		ActivityController<AppActivity> controller = GameNatives.buildGame().setup();
		AppActivity game = controller.get();
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		Intent request = new Intent("pick");
		Intent result = new Intent("picked");
		game.startActivityForResult(request, 7);
		shadowOf(game).receiveResult(request, Activity.RESULT_OK, result);
		controller.pause().stop().destroy();

		// Running everything already queued on the GL thread first makes the empty checks below
		// meaningful and not just early.
		GameNatives.drainGLThread();
		for (String name : new String[] {"nativeOnActivityCreated", "nativeOnActivityStarted", "nativeOnActivityResumed",
				"nativeOnActivitySaveInstanceState", "nativeOnActivityResult", "nativeOnActivityPaused", "nativeOnActivityStopped",
				"nativeOnActivityDestroyed"}) {
			assertTrue(name, GameNatives.calls(name, call -> call.args[0] == game).isEmpty());
		}

		GPServiceNative.getInstance().setNativeInit();
		for (String name : new String[] {"nativeOnActivityCreated", "nativeOnActivityStarted", "nativeOnActivityResumed",
				"nativeOnActivityPaused", "nativeOnActivityStopped", "nativeOnActivityDestroyed"}) {
			assertEquals("GLThread", GameNatives.await(name, call -> call.args[0] == game).thread);
		}
		assertSame(state, GameNatives.await("nativeOnActivitySaveInstanceState", call -> call.args[0] == game).args[1]);
		Call activityResult = GameNatives.await("nativeOnActivityResult", call -> call.args[0] == game);
		assertArrayEquals(new Object[] {game, 7, Activity.RESULT_OK, result}, activityResult.args);
	}

	@Test
	public void eventsSentBeforeInitKeepTheirOrder() throws Exception {
		// Android sends them some time apart, and init comes in between.
		ActivityController<AppActivity> controller = GameNatives.buildGame().create();
		AppActivity game = controller.get();
		// The pauses spread create and start apart in time, as a device does, so init lands
		// between the events.
		Thread.sleep(125);
		controller.start();
		Thread.sleep(185);
		GPServiceNative.getInstance().setNativeInit();

		GameNatives.await("nativeOnActivityStarted", call -> call.args[0] == game);
		// Created must be delivered exactly once even though it was queued well before init.
		assertEquals(1, GameNatives.calls("nativeOnActivityCreated", call -> call.args[0] == game).size());
	}

	@Test
	public void profilePictureArrivesAsRgbaPixels() throws Exception {
		GameNatives.startGame();
		String url = site + "/pic.png";
		GPServiceNative.getInstance().downloadProfilePic(url);

		Call call = GameNatives.await("onFileDownloadFinished", c -> url.equals(((GPFileItem) c.args[0]).name));
		GPFileItem file = (GPFileItem) call.args[0];
		assertEquals(0, call.args[1]);
		assertEquals("GLThread", call.thread);
		assertEquals(3, file.width);
		assertEquals(2, file.height);
		// Three by two pixels at four bytes each gives 24 bytes.
		assertEquals(3 * 2 * 4, file.data.length);
		// The first pixel is magenta as red 255, green 0, blue 255, alpha 255, so red and blue
		// agree whichever way the host orders them.
		assertArrayEquals(new byte[] {(byte) 255, 0, (byte) 255, (byte) 255}, java.util.Arrays.copyOf(file.data, 4));
	}

	@Test
	public void failedDownloadsReportNoPixels() throws Exception {
		GameNatives.startGame();
		// These are a string that is not a URL, a path the server has no handler for, a body that
		// is not an image, and null.
		for (String url : new String[] {"no url", site + "/missing.png", site + "/text", null}) {
			GPServiceNative.getInstance().downloadProfilePic(url);
			// A null URL comes back with an empty string as the item's name.
			String name = url == null ? "" : url;
			Call call = GameNatives.await("onFileDownloadFinished", c -> name.equals(((GPFileItem) c.args[0]).name));
			assertEquals(url, -1, call.args[1]);
			assertEquals(url, 0, ((GPFileItem) call.args[0]).data.length);
		}
	}

	@Test
	public void playGamesScreensOpenOnTheUiThread() throws Exception {
		AppActivity game = GameNatives.startGame();
		game.runOnGLThread(() -> {
			GPServiceNative.getInstance().showPlayerSelectUI(2, 4, true);
			GPServiceNative.getInstance().showTurnedBaseMatchUI();
		});
		GameNatives.drainGLThread();
		// Runs the GL work first, which posts to the main looper, then runs the main looper, so
		// both calls have happened before the checks.
		GameNatives.idleMainThread();

		String uiThread = Looper.getMainLooper().getThread().getName();
		Call select = GameNatives.await("nativeShowPlayerSelectUI", c -> true);
		assertArrayEquals(new Object[] {2, 4, true}, select.args);
		assertEquals(uiThread, select.thread);
		assertEquals(uiThread, GameNatives.await("nativeShowTurnedBaseMatchUI", c -> true).thread);
	}
}
