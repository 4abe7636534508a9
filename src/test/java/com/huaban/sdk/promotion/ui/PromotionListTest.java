/*
 * Robolectric tests that run the promotion list against a local PromotionServer and record what a
 * registered LifecycleListener hears. Loading and image fetching happen on other threads, so
 * waitFor alternates real sleeps with idling the main looper until a condition holds. The list's
 * first child is a header, so rows start at child 1, and a loaded list of two promotions has three
 * children. A listener registered on the test's PromotionClient also hears events from a
 * separately built PromotionList, so listener registration is shared state.
 */
package com.huaban.sdk.promotion.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.huaban.sdk.api.promotion.PromotionListRequest;
import com.huaban.sdk.api.promotion.PromotionListResponse;
import com.huaban.sdk.promotion.R;
import com.huaban.sdk.promotion.bean.LocalPromotion;
import com.huaban.sdk.promotion.core.PromotionClient;
import com.huaban.sdk.promotion.core.PromotionLoader;
import com.huaban.sdk.promotion.core.ioc.IocContainer;
import com.huaban.sdk.promotion.core.listener.LifecycleListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jocean.android.view.SmartImageView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import promotionserver.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionListTest {

	private PromotionServer _server;
	private PromotionClient _client;
	/**
	 * Records each callback as one string, e.g. "DOWNLOAD com.example.notes", so tests can assert
	 * the exact contents and order.
	 */
	private static class Recorder implements LifecycleListener {
		final List<String> heard = new ArrayList<String>();

		public void appAction(String pkg, int versionCode, ActionType type) {
			heard.add(type + " " + pkg);
		}

		public void onResume() {
			heard.add("resume");
		}

		public void onPause() {
			heard.add("pause");
		}

		public void click(String pkg, int versionCode, ClickType from) {
			heard.add(from + " " + pkg);
		}
	}

	private final Recorder _listener = new Recorder();
	private final List<String> _heard = _listener.heard;

	@Before
	public void setUp() throws Exception {
		// A fresh server for each test; tearDown stops it.
		_server = new PromotionServer();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		_client = new PromotionClient(host);
		_client.registerLifecycleListener(_listener);
	}

	@After
	public void tearDown() {
		_server.stop();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// Each round runs main-looper work due within 20 ms of fake time and sleeps 20 ms of real
		// time so background threads progress; the wait fails after 15 real seconds.
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	private ActivityController<PromotionList> openList() throws Exception {
		ActivityController<PromotionList> controller = Robolectric.buildActivity(
				PromotionList.class).setup();
		ListView list = controller.get().findViewById(R.id.promotion_list);
		// Three children: the header and the two promotions the server returns.
		waitFor(() -> list.getChildCount() == 3);
		return controller;
	}

	private static View item(Activity activity, int index) {
		// Offset by one to skip the header row.
		return ((ListView) activity.findViewById(R.id.promotion_list)).getChildAt(index + 1);
	}

	public static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void loadListOpensTheListFromTheServer() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric only records the started intent, so the list is opened separately below.
		new PromotionClient(host).loadList();
		assertEquals(PromotionList.class.getName(), shadowOf(host).getNextStartedActivity()
				.getComponent().getClassName());

		PromotionList activity = openList().get();
		// The sent JSON must name the package com.widget.wp2d.combine and include a screenWidth
		// key.
		assertTrue(_server.lastRequest, _server.lastRequest.contains(
				"\"packageName\":\"com.widget.wp2d.combine\""));
		assertTrue(_server.lastRequest.contains("\"screenWidth\":"));
		// First row: name, size and description with their prefixes, and the button label for a
		// promotion not downloaded yet.
		View notes = item(activity, 0);
		assertEquals("便签", text(notes, R.id.promotion_appname));
		assertEquals("大小: 1.5M", text(notes, R.id.promotion_appsize));
		assertEquals("描述: 随手记事", text(notes, R.id.promotion_desc));
		assertEquals("下载", text(notes, R.id.promotion_btn));
		assertEquals("天气", text(item(activity, 1), R.id.promotion_appname));
		SmartImageView banner = activity.findViewById(R.id.top_promotion);
		// The banner image arrives asynchronously, so the test waits for it before checking its
		// intrinsic width of 320.
		waitFor(() -> banner.getDrawable() != null);
		assertEquals(320, banner.getDrawable().getIntrinsicWidth());

		// The back area finishes the screen.
		activity.findViewById(R.id.back_layout).performClick();
		assertTrue(activity.isFinishing());
	}

	private static void completeDownload(Activity activity, long id, int status) {
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Sets the fake download's final status, broadcasts completion for that id, and idles so
		// the receiver has run before returning.
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadThenInstallOrRetry() throws Exception {
		PromotionList activity = openList().get();
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		Button notes = item(activity, 0).findViewById(R.id.promotion_btn);
		notes.performClick();
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The button's tag is its row's LocalPromotion, which holds the enqueued download id.
		long id = ((LocalPromotion) notes.getTag()).getDownloadId();
		// The file name follows AppHelper.getAppkey's package_versionCode pattern plus .apk.
		assertTrue(shadowOf(shadowOf(dm).getRequest(id)).getDestination().toString()
				.endsWith("/Download/com.example.notes_12.apk"));
		// Grey text marks a download in progress.
		assertEquals(Color.GRAY, notes.getCurrentTextColor());
		assertTrue(_heard.contains("DOWNLOAD com.example.notes"));

		// Success changes the label, starts the installer with the APK file, and tells the
		// listener.
		completeDownload(activity, id, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("安装", notes.getText().toString());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith("com.example.notes_12.apk"));
		assertTrue(_heard.contains("DOWNLOAD_SUCCESS com.example.notes"));

		Button weather = item(activity, 1).findViewById(R.id.promotion_btn);
		weather.performClick();
		// A failed download returns the row to its not-downloaded label and white text.
		completeDownload(activity, ((LocalPromotion) weather.getTag()).getDownloadId(),
				DownloadManager.STATUS_FAILED);
		assertEquals("下载", weather.getText().toString());
		assertEquals(Color.WHITE, weather.getCurrentTextColor());
	}

	@Test
	public void installedAppsLaunchAndPackageChangesUpdateButtons() throws Exception {
		// Installs weather with a MAIN/LAUNCHER activity, so getLaunchIntentForPackage finds Main
		// and the row shows its launch label.
		PackageInfo weather = new PackageInfo();
		weather.packageName = "com.example.weather";
		ComponentName main = new ComponentName(weather.packageName, "Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(weather);
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);

		PromotionList activity = openList().get();
		Button button = item(activity, 1).findViewById(R.id.promotion_btn);
		assertEquals("启动", button.getText().toString());
		button.performClick();
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		assertTrue(_heard.contains("LAUNCH com.example.weather"));

		Button notes = item(activity, 0).findViewById(R.id.promotion_btn);
		// Uses package: URIs, since the receiver takes the package name from the scheme-specific
		// part.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				Uri.parse("package:com.example.notes")));
		shadowOf(Looper.getMainLooper()).idle();
		// Added switches the notes row to the launch label, and removed returns it to the download
		// label; both reach the listener.
		assertEquals("启动", notes.getText().toString());
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
				Uri.parse("package:com.example.notes")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载", notes.getText().toString());
		assertTrue(_heard.containsAll(List.of("PACKAGE_INSTALL com.example.notes",
				"PACKAGE_REMOVED com.example.notes")));
	}

	@Test
	public void lifecycleReachesOnlyRegisteredListeners() throws Exception {
		Recorder gone = new Recorder();
		_client.registerLifecycleListener(gone);
		// A listener removed before the list opens must hear nothing.
		_client.unregisterLifecycleListener(gone);
		openList().pause();
		// Exact list: resume, then pause, and nothing else.
		assertEquals(List.of("resume", "pause"), _heard);
		assertEquals(List.of(), gone.heard);
	}

	@Test
	public void serverDownLeavesTheListEmpty() throws Exception {
		// Stopped first, so both the direct load and the list's own load fail.
		_server.stop();
		List<Integer> failures = new ArrayList<Integer>();
		new PromotionLoader(IocContainer.getPromotionContext()).load(new PromotionListRequest(),
				new PromotionLoader.SignalLoadingListener() {
					public void onLoadingReceived(PromotionListResponse body) {
						fail();
					}

					public void onLoadingFailed(int failureReason) {
						failures.add(failureReason);
					}
				});
		PromotionList activity = Robolectric.buildActivity(PromotionList.class).setup().get();
		waitFor(() -> failures.size() == 1);
		// Time for the list's own request to fail and post its result.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.findViewById(R.id.promotion_list);
		// Only the header remains.
		assertEquals(1, list.getCount());
		// Gives tearDown a running server to stop.
		_server = new PromotionServer();
	}
}
