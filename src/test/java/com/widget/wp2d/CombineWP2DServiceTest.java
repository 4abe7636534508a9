/*
 * Drives the live-wallpaper engine of CombineWP2DService by hand, with a dynamic-proxy
 * SurfaceHolder that lends a shared Recorder as the canvas and counts posted frames in mPosted.
 * The test makes the lifecycle calls in the framework's order, then advances the fake clock while
 * the engine is visible and again while it is hidden. It finally sends a tap and reads the ad log
 * lines.
 */
package com.widget.wp2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.widget.wp2d.base.MyLog;
import com.widget.wp2d.combine.CombineWP2DService;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.widget.wp2d")
public class CombineWP2DServiceTest {
	/**
	 * The number of unlockCanvasAndPost calls, that is, of frames finished.
	 */
	private int mPosted;

	@Test
	public void engineDrawsWhileVisibleAndPassesTapsToTheScene() {
		final CombineTest.Recorder canvas = new CombineTest.Recorder();
		// Every SurfaceHolder method lands here: lockCanvas returns the Recorder, and every other
		// call returns null.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("unlockCanvasAndPost")) {
						mPosted++;
					}
					return method.getName().equals("lockCanvas") ? canvas : null;
				});
		// setupService creates the service and runs its onCreate. No wallpaper manager attaches an
		// engine here, so the test asks for one directly.
		WallpaperService.Engine engine = Robolectric.setupService(CombineWP2DService.class)
				.onCreateEngine();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 180, 320);
		// Cleared after the surface calls, so the log indices at 421 and 422 count only from here.
		ShadowLog.clear();
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// 400 ms of fake time while visible is expected to post exactly 11 frames. The first one
		// fills the 180x320 surface size passed at 408.
		assertEquals(11, mPosted);
		assertEquals("203060/255@0,0:180,320", canvas.mDraws.get(0));

		engine.onVisibilityChanged(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// While hidden no frame is posted, so the count is still 11 after another 400 ms.
		assertEquals(11, mPosted);

		// A DOWN and an UP at (20,20), 10 ms apart, form a tap. It is expected to set up the ad
		// interface and then show ad 0.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 20, 0));
		assertEquals("AdInterface init", ShadowLog.getLogsForTag(MyLog.TAG).get(0).msg);
		assertEquals("AdInterface showAd: 0", ShadowLog.getLogsForTag(MyLog.TAG).get(1).msg);
		engine.onDestroy();
	}
}
