/*
 * Tests of Combine and of LoopTranslateAniItem definitions. Each draw goes into a Recorder that
 * turns every bitmap draw into a string, so that position, size, rotation and alpha can be
 * compared as text. drawAfter advances the main looper's fake clock before each draw, so the
 * key-frame expectations are traced at exact times. Definitions are written in properties syntax
 * and parsed by item. Ad taps are checked through the log lines that Combine writes under
 * MyLog.TAG.
 */
package com.widget.wp2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;

import com.widget.wp2d.base.MyLog;
import com.widget.wp2d.combine.ClickableArea;
import com.widget.wp2d.combine.Combine;
import com.widget.wp2d.combine.Config.LONG_CONFIG_ITEM;
import com.widget.wp2d.combine.LoopTranslateAniItem;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The scene from the assets, the key-frame rules, clicked_action, bad definitions, ad areas. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.widget.wp2d") // their System.currentTimeMillis follows the fake clock
public class CombineTest {
	/** Records each bitmap drawn as "colour/alpha@left,top:right,bottom" of its mapped corners. */
	public static class Recorder extends Canvas {
		/**
		 * One entry per drawBitmap(Bitmap, Matrix, Paint) call. Other drawing calls reach the
		 * backing bitmap and are not recorded. drawAfter clears the list before each draw.
		 */
		public final List<String> mDraws = new ArrayList<String>();

		public Recorder() {
			super(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap b, Matrix m, Paint p) {
			// Only the corners (0,0) and (width,height) are mapped, so a rotation can put
			// right/bottom below left/top. At 90 degrees, for example, the recorded box is
			// "74,50:50,74". The colour is the top-left pixel with its alpha masked off, as six
			// hex digits.
			float[] pts = { 0, 0, b.getWidth(), b.getHeight() };
			m.mapPoints(pts);
			mDraws.add(String.format("%06x/%d@%d,%d:%d,%d", b.getPixel(0, 0) & 0xffffff,
					p.getAlpha(), Math.round(pts[0]), Math.round(pts[1]),
					Math.round(pts[2]), Math.round(pts[3])));
		}
	}

	private Combine mCombine;
	private Recorder mCanvas = new Recorder();

	@Before
	public void setUp() {
		// A new Combine for each test, sized 200x400 like the Recorder. Fractions in the
		// definitions below scale by these sizes.
		mCombine = new Combine(RuntimeEnvironment.getApplication());
		mCombine.setSize(200, 400);
	}

	/**
	 * Properties joins lines that end in a backslash and strips the text before "=", so property a
	 * holds the whole definition as one string.
	 */
	private LoopTranslateAniItem item(String properties) throws Exception {
		Properties p = new Properties();
		p.load(new StringReader(properties));
		return new LoopTranslateAniItem(mCombine, mCombine.getContext(), p.getProperty("a"));
	}

	private String drawAfter(LoopTranslateAniItem item, long ms) {
		// Runs every main-looper task that falls due within ms and advances the fake clock by that
		// much, so successive calls add up (0, 500, 1000, 1500 in the key-frame test).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		mCanvas.mDraws.clear();
		item.draw(mCanvas);
		return mCanvas.mDraws.toString();
	}

	@Test
	public void drawsTheSceneOfTheAssets() {
		mCombine.setSize(180, 320);
		mCombine.draw(mCanvas);
		// background fitted to the width, then the sun fading into the moon, then the star
		assertEquals("[203060/255@0,0:180,320, ff0000/255@18,32:82,96,"
				+ " ffff00/0@18,32:82,96, 00ff00/255@72,192:136,256]", mCanvas.mDraws.toString());
	}

	@Test
	public void keyFramesGivePositionScaleAndAngleAtKnownTimes() throws Exception {
		LoopTranslateAniItem sun = item("a = sun.png ;\\\n 0, 0, 1, 1, 1000 ;\\\n"
				+ " 0.5, 0.25, 2, 0.5, 1000, 180 ;\\\n 0, 0.5, 1, 1, 1000");
		// At time 0 the first frame applies: the 16x16 sun at the origin, scale 1 and opaque.
		assertEquals("[ff0000/255@0,0:16,16]", drawAfter(sun, 0));
		// half way: scale 1.5, 90 degrees about the centre, alpha 0.75
		assertEquals("[ff0000/191@74,50:50,74]", drawAfter(sun, 500));
		// At 1000 ms the second frame applies: x 0.5*200=100, y 0.25*400=100, and scale 2 makes
		// the image 32 wide. The 180-degree turn swaps the mapped corners to 132,132:100,100, and
		// alpha 0.5*255 truncates to 127.
		assertEquals("[ff0000/127@132,132:100,100]", drawAfter(sun, 500));
		// At 1500 ms the item is half way to the third frame: x (0.5+0)/2*200=50 and y
		// (0.25+0.5)/2*400=150. Scale is 1.5 and alpha 0.75, and the angle is 90 because the third
		// frame gives none.
		assertEquals("[ff0000/191@74,150:50,174]", drawAfter(sun, 500));
	}

	@Test
	public void clickedActionHidesUntilTappedAndStopsAfterItsLoops() throws Exception {
		LoopTranslateAniItem star = item("a = clicked_action, false, false, 1, 0, 0, 0.5, 0.5 ;"
				+ " star.png ; 0, 0, 1, 1, 100 ; 0.5, 0, 1, 1, 100");
		// The item draws nothing before a tap. A tap at (150,150) is expected to miss and a tap at
		// (50,50) to hit.
		assertEquals("[]", drawAfter(star, 0));
		star.tagAt(150, 150);
		assertEquals("[]", drawAfter(star, 0));
		star.tagAt(50, 50);
		assertEquals("[00ff00/255@0,0:16,16]", drawAfter(star, 0));
		// 100 ms later the second frame applies: x 0.5*200=100. A further draw with no time added
		// is then empty, because the single pass has ended.
		assertEquals("[00ff00/255@100,0:116,16]", drawAfter(star, 100));
		assertEquals("[]", drawAfter(star, 0));
	}

	@Test
	public void badDefinitionsFailAsTheCodeSays() throws Exception {
		LoopTranslateAniItem oneFrame = item("a = sun.png ; 0, 0, 1, 1, 1000");
		// A one-frame definition is accepted when built and fails only on its first draw. A
		// non-numeric field fails while the item or ClickableArea is being built.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> oneFrame.draw(mCanvas));
		assertThrows(NumberFormatException.class, () -> item("a = sun.png ; 0, x, 1, 1, 1 ; 0, 0, 1, 1, 1"));
		assertThrows(ArrayIndexOutOfBoundsException.class,
				() -> new ClickableArea(mCombine, false, "0, 0, 1"));
		assertThrows(NumberFormatException.class,
				() -> new ClickableArea(mCombine, false, "0, 0, 1, x"));
	}

	@Test
	public void longConfigItemReadsTextBeyondTheIntRange() throws Exception {
		// The constructor is not accessible, so it is reached by reflection.
		Constructor<LONG_CONFIG_ITEM> c = LONG_CONFIG_ITEM.class.getDeclaredConstructor(long.class,
				String.class, String.class);
		c.setAccessible(true);
		LONG_CONFIG_ITEM time = c.newInstance(0L, "time", "0");
		// The item is taken out of the static Config.sList, so that later readers of that list do
		// not see this test item.
		com.widget.wp2d.combine.Config.sList.remove(time);
		Properties p = new Properties();
		// 4102444800000 is larger than Integer.MAX_VALUE (2147483647), so the value must be parsed
		// as a long for the exact match below.
		p.setProperty("time", "4102444800000");
		time.read(p);
		assertEquals(4102444800000L, time.value);
	}

	@Test
	public void tapInsideAnAdAreaShowsItsAdAndOutsideHides() {
		// The log is cleared first, so that only these two taps' lines are compared. (150,40) is
		// expected to fall in ad area 1 and (100,300) outside every area.
		ShadowLog.clear();
		mCombine.onTap(150, 40);
		mCombine.onTap(100, 300);
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MyLog.TAG)) {
			logs.add(item.msg);
		}
		assertEquals("[AdInterface showAd: 1, AdInterface hideAd]", logs.toString());
	}
}
