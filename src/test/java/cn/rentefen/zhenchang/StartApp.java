/*
 * Launches the main activity, waits for 排行榜 and then two more wall-clock seconds, lays the window
 * out at 480x800 and renders it into target/start.png before printing its text. It then taps tab 1
 * and tab 0 twice, and 排行榜 must show only while tab 0 is chosen.
 */
package cn.rentefen.zhenchang;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.rentefen.zhenchang.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): opens the app as a user does, lets the home page load from the
 * API server replacement, prints what the screen shows and saves it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		MainActivity a = launch();
		View root = a.getWindow().getDecorView();
		// The result is ignored here, and the assertion comes only after the image and text have
		// been saved, so a failed load still leaves both to inspect.
		waitFor(() -> texts(root).contains("排行榜"));
		long images = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > images);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("---- screen ----\n" + texts(root) + "----------------");
		assertTrue(texts(root).contains("排行榜"));
		// 首页 → 转界 → 首页 → 首页: the home tab is shown each time it is tapped.
		for (int tab : new int[] { R.id.layout_tab_1, R.id.layout_tab_0, R.id.layout_tab_0 }) {
			a.findViewById(tab).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(texts(root).contains("排行榜") == (tab == R.id.layout_tab_0));
		}
	}
}
