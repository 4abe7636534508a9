/*
 * Robolectric tests of CombineActivity: the layout it shows at launch, the two halves of its bar,
 * the lifecycle listener it keeps in the promotion SDK's IoC container and the fallbacks of
 * jumpToSttingActivity. Views are reached by position: the content root's child 0 is the scene and
 * child 1 is the bar. Taps go through click, which StartApp also uses, and started activities are
 * read back from the shadow activity.
 */
package com.widget.wp2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huaban.sdk.promotion.core.ioc.IocContainer;
import com.huaban.sdk.promotion.core.listener.LifecycleListener;
import com.huaban.sdk.promotion.core.listener.LifecycleListener.ActionType;
import com.huaban.sdk.promotion.core.listener.LifecycleListener.ClickType;
import com.huaban.sdk.promotion.ui.PromotionList;
import com.widget.wp2d.combine.CombineActivity;
import com.widget.wp2d.combine.CombineView;
import com.widget.wp2d.combine.CombineWP2DService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.widget.wp2d")
public class CombineActivityTest {

	/**
	 * Sends a DOWN and then an UP at (x, 10), a tap at time 0, then idles the main looper so that
	 * click handlers and any work they post run before the caller checks the result.
	 */
	public static void click(View view, int x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Visits every LifecycleListener currently registered in the promotion context. A new list is
	 * built on each call, so the size reflects the moment of the call.
	 */
	private static List<LifecycleListener> listeners() {
		List<LifecycleListener> list = new ArrayList<LifecycleListener>();
		IocContainer.getPromotionContext()._lifecycleListenerSupport.foreachComponent(list::add);
		return list;
	}

	@Test
	public void launchShowsTheSceneAndTheBarWhoseHalvesOpenWallpaperAndMore() {
		CombineActivity activity = Robolectric.buildActivity(CombineActivity.class).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0);
		CombineTest.Recorder scene = new CombineTest.Recorder();
		// The scene draws into a Recorder. Its first bitmap is expected to be the opaque
		// background colour 203060 from 0,0 to the content width; the bottom edge is left
		// unchecked by startsWith.
		content.getChildAt(0).draw(scene);
		assertTrue(content.getChildAt(0) instanceof CombineView);
		assertTrue(scene.mDraws.get(0).startsWith("203060/255@0,0:" + content.getWidth()));
		View bar = content.getChildAt(1);
		// A plain Canvas, so that the shadow records the bar's text. The left label is expected to
		// be drawn first and the right label second.
		Canvas canvas = new Canvas();
		bar.draw(canvas);
		assertEquals("设置为壁纸", shadowOf(canvas).getDrawnTextEvent(0).text);
		assertEquals("更多", shadowOf(canvas).getDrawnTextEvent(1).text);

		// A quarter of the width falls in the left half, which is expected to ask the system to
		// change the live wallpaper to CombineWP2DService. Three quarters falls in the right half,
		// which opens PromotionList.
		click(bar, bar.getWidth() / 4);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", intent.getAction());
		assertEquals(new ComponentName(activity, CombineWP2DService.class), intent
				.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
		click(bar, bar.getWidth() * 3 / 4);
		assertEquals(PromotionList.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// a width that two does not divide: the last pixel still belongs to "更多"
		bar.measure(View.MeasureSpec.makeMeasureSpec(321, View.MeasureSpec.EXACTLY), 0);
		// A DOWN without an UP leaves the bar pressed at x=320. The pressed rectangle is expected
		// to start at 160, which is 321 / 2 in integer division, so the right half spans 160..320
		// and the tap at 320 still opens the list.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 320, 10, 0));
		canvas = new Canvas();
		bar.draw(canvas);
		assertEquals(160, (int) shadowOf(canvas).getLastDrawnRect().left);
		click(bar, 320);
		assertEquals(PromotionList.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lifeListenerIsRegisteredWhileCreatedAndTakesEveryEvent() throws Exception {
		// setup takes the activity through create, start and resume, so the listener is already
		// registered.
		ActivityController<CombineActivity> controller = Robolectric
				.buildActivity(CombineActivity.class).setup();
		LifecycleListener listener = listeners().get(0);
		assertEquals(1, listeners().size());
		listener.onResume();
		listener.onPause();
		// Every click type and action type is passed in, to show that each is handled without
		// throwing. The install action is expected to toast the package name, in the exact text
		// asserted below.
		for (ClickType type : ClickType.values()) {
			listener.click("a.b", 2, type);
		}
		for (ActionType type : ActionType.values()) {
			listener.appAction("a.b", 2, type);
		}
		assertEquals("调用了系统安装器 packnageName:a.b", ShadowToast.getTextOfLatestToast());
		// After destroy the container holds no listener, so the activity removes the one it
		// registered.
		controller.pause().stop().destroy();
		assertEquals(0, listeners().size());
	}

	@Test
	public void wallpaperJumpFallsBackToTheChooserThenToTheToast() {
		CombineActivity activity = Robolectric.buildActivity(CombineActivity.class).setup().get();
		// With checkActivities on, starting an intent that no activity resolves throws
		// ActivityNotFoundException. Both wallpaper intents then fail, and the toast at 203 is the
		// last fallback.
		shadowOf(activity.getApplication()).checkActivities(true);
		CombineActivity.jumpToSttingActivity(activity);
		assertEquals("请前往系统动态壁纸选择", ShadowToast.getTextOfLatestToast());

		ComponentName chooser = new ComponentName("android", "Chooser");
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.addActivityIfNotPresent(chooser);
		IntentFilter filter = new IntentFilter("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		// An implicit startActivity only matches filters that carry CATEGORY_DEFAULT. Without it
		// the chooser would not resolve and the toast would appear again.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(chooser, filter);
		CombineActivity.jumpToSttingActivity(activity);
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER",
				shadowOf(activity).getNextStartedActivity().getAction());
	}
}
