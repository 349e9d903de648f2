/*
 * Base for the screen tests. Before each test it starts the API server replacement, makes every
 * media source report a duration so playback can be prepared, and registers a created MusicService
 * as the binder that any bindService for it receives. Subclasses drive activities with launch,
 * next, type and signInAs. They poll with waitFor because server replies arrive on other threads
 * and are posted to the main looper, which Robolectric runs only when it is idled. The server is
 * held in a static field that the static helpers read, and it is stopped once after the class.
 */
package cn.rentefen.zhenchang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.rentefen.zhenchang.activity.MainActivity;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import cn.rentefen.zhenchang.player.MusicService;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the host does for every test: the API server replacement runs at the manifest's address,
 * the device's media player knows every source, and a bound MusicService is created as Android
 * creates it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static ApiServer server;
	protected MusicService service;

	@Before
	public void startHost() {
		server = ApiServer.start(ApiServer.PORT);
		// Every data source reports an 8000 ms duration and no preparation delay, so the player
		// never meets an unknown source.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		// The service is created directly and its onBind binder registered for its component.
		// Activities that bind to MusicService get this instance, and tests can inspect it through
		// service.
		service = Robolectric.buildService(MusicService.class).create().get();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.onBind(null));
	}

	@AfterClass
	public static void stopServer() {
		// Skips stopping when no server was ever started, then clears the field.
		if (server != null) server.stop();
		server = null;
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	public static boolean waitFor(BooleanSupplier condition) {
		// At most 200 rounds with 50 ms sleeps, about 10 seconds. The looper is idled before each
		// check so posted callbacks run. Returns false on timeout or interrupt, and callers wrap
		// the result in assertTrue.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return true;
			try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
		}
		return false;
	}

	protected static MainActivity launch() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Idling after setup runs the work posted during create and resume.
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	/** The activity the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next started intent, so each call consumes one start. A null intent, or one
		// for another class, fails with an AssertionError that names what arrived.
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !type.getName().equals(i.getComponent().getClassName()))
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + i);
		T a = Robolectric.buildActivity(type, i).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Signs in as the sign-in screen does, through the app's own model. */
	protected static void signInAs(String name) {
		UserInfoModel model = new UserInfoModel(RuntimeEnvironment.getApplication());
		// Every account used here signs in with this password. The wait passes only once the
		// model's last status reports success.
		model.signin(name, "123456");
		assertTrue(waitFor(() -> model.lastStatus.succeed == 1));
	}

	/** The "My" tab, tapped as a user does. */
	protected static MainActivity openMyTab(MainActivity main) {
		main.findViewById(R.id.layout_tab_3).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Every text the view tree shows, in order. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		// Each non-empty text is followed by a newline, so the texts of neighbouring views stay
		// apart.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
	}
}
