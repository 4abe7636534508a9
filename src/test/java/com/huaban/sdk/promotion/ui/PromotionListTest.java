package com.huaban.sdk.promotion.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.huaban.sdk.promotion.R;
import com.huaban.sdk.promotion.core.PromotionClient;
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
import org.robolectric.android.controller.ActivityController;

import promotionserver.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionListTest {

	private PromotionServer _server;
	private PromotionClient _client;
	private final List<String> _heard = new ArrayList<String>();
	private final LifecycleListener _listener = new LifecycleListener() {
		public void appAction(String pkg, int appid, ActionType type) {
			_heard.add(type + " " + pkg);
		}

		public void onResume() {
			_heard.add("resume");
		}

		public void onPause() {
			_heard.add("pause");
		}

		public void click(String pkg, int appid, ClickType from) {
			_heard.add(from + " " + pkg);
		}
	};

	@Before
	public void setUp() throws Exception {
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
		waitFor(() -> list.getChildCount() == 3);
		return controller;
	}

	private static View item(Activity activity, int index) {
		return ((ListView) activity.findViewById(R.id.promotion_list)).getChildAt(index + 1);
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void loadListOpensTheListFromTheServer() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new PromotionClient(host).loadList();
		assertEquals(PromotionList.class.getName(), shadowOf(host).getNextStartedActivity()
				.getComponent().getClassName());

		PromotionList activity = openList().get();
		assertTrue(_server.lastRequest, _server.lastRequest.contains(
				"\"packageName\":\"com.widget.wp2d.combine\""));
		assertTrue(_server.lastRequest.contains("\"screenWidth\":"));
		View notes = item(activity, 0);
		assertEquals("便签", text(notes, R.id.promotion_appname));
		assertEquals("大小: 1.5M", text(notes, R.id.promotion_appsize));
		assertEquals("描述: 随手记事", text(notes, R.id.promotion_desc));
		assertEquals("下载", text(notes, R.id.promotion_btn));
		assertEquals("天气", text(item(activity, 1), R.id.promotion_appname));
		SmartImageView banner = activity.findViewById(R.id.top_promotion);
		waitFor(() -> banner.getDrawable() != null);
		assertEquals(320, banner.getDrawable().getIntrinsicWidth());

		activity.findViewById(R.id.back_layout).performClick();
		assertTrue(activity.isFinishing());
	}
}
