/*
 * A runnable walk-through rather than a check. It resolves the app's launcher activity with the
 * package manager, starts it, and taps both halves of the bar with CombineActivityTest.click. It
 * then builds the activity named by the second tap's intent and waits in real time for its list
 * and pictures to arrive from the local PromotionServer. Everything that becomes visible is
 * printed to standard output, using PromotionListTest.text for the labels.
 */
package start;

import static com.huaban.sdk.promotion.ui.PromotionListTest.text;
import static com.widget.wp2d.CombineActivityTest.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.huaban.sdk.promotion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import promotionserver.PromotionServer;

/**
 * Starts the app in its host here: Robolectric launches the manifest's launcher activity with the
 * promotion server stand-in up, taps the bar's two buttons and prints what the user would see.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server is kept for the whole run, so the list's loads can reach it, and is stopped
		// at the end.
		PromotionServer server = new PromotionServer();
		// setPackage limits resolution to this app. get(0) throws if its manifest declares no
		// launcher activity.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class), main).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0);
		System.out.println("Launched " + activity.getLocalClassName() + ": "
				+ content.getChildAt(0).getClass().getSimpleName() + " under the bar [设置为壁纸 | 更多]");

		View bar = content.getChildAt(1);
		// The same quarter points as CombineActivityTest use: the left half for the wallpaper and
		// the right half for the list.
		click(bar, bar.getWidth() / 4);
		Intent wallpaper = shadowOf(activity).getNextStartedActivity();
		System.out.println("设置为壁纸 -> " + wallpaper.getAction() + " " + wallpaper
				.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
		click(bar, bar.getWidth() * 3 / 4);
		Intent more = shadowOf(activity).getNextStartedActivity();
		System.out.println("更多 -> " + more.getComponent().getClassName());

		// The component's class is looked up by name and started with the very intent the bar
		// produced.
		Activity list = Robolectric.buildActivity(Class.forName(more.getComponent()
				.getClassName()).asSubclass(Activity.class), more).setup().get();
		ListView items = list.findViewById(R.id.promotion_list);
		ImageView banner = list.findViewById(R.id.top_promotion);
		// Sleeps in real time so background loads can progress, and idles the main looper so their
		// results reach the views. It stops after 500 rounds of 20 ms (about 10 s), or once there
		// are at least two rows, the banner has a drawable and the last row's picture has loaded.
		for (int i = 0; i < 500 && (items.getChildCount() < 2 || banner.getDrawable() == null
				|| picture(items.getChildAt(items.getChildCount() - 1)).getDrawable() == null); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("  banner " + size(banner));
		// The rows are printed from index 1, so child 0 is not printed.
		for (int i = 1; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			System.out.println("  " + size(picture(item)) + " | " + text(item, R.id.promotion_appname) + " | "
					+ text(item, R.id.promotion_appsize) + " | " + text(item, R.id.promotion_desc)
					+ " | [" + text(item, R.id.promotion_btn) + "]");
		}
		server.stop();
	}

	private static ImageView picture(View item) {
		return item.findViewById(R.id.promotion_pic);
	}

	/**
	 * Reports "no picture" when nothing loaded within the wait, otherwise the drawable's intrinsic
	 * size.
	 */
	private static String size(ImageView view) {
		Drawable picture = view.getDrawable();
		return picture == null ? "no picture" : "picture " + picture.getIntrinsicWidth() + "x"
				+ picture.getIntrinsicHeight();
	}
}
