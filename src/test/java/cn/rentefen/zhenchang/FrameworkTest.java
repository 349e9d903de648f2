/*
 * Tests the framework layer beneath the screens. LocalMusicModel.downloadFile posts to
 * music_info_download and tells each registered BusinessResponse of a reply, a refusal or a failed
 * call, and it starts DownloadService only on success. Signing in writes uid, uname and sid to the
 * userInfo prefs and SESSION; ZhenchangApp.onCreate restores them and logging out clears them.
 * Replies records listener calls in order, song reads the server's current state, and click
 * searches a view tree for a text.
 */
package cn.rentefen.zhenchang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rentefen.BeeFramework.model.BusinessResponse;
import cn.rentefen.zhenchang.activity.A31_SigninActivity;
import cn.rentefen.zhenchang.activity.MainActivity;
import cn.rentefen.zhenchang.api.model.LocalMusicModel;
import cn.rentefen.zhenchang.download.DownloadService;
import cn.rentefen.zhenchang.protocol.SESSION;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The framework under the models and screens: a model's call and its listeners, and the signed-in state. */
public class FrameworkTest extends AppTest {

	/** Replies a listener was told of: url, then jo (null for a failed call). */
	static class Replies implements BusinessResponse {
		/**
		 * Calls in arrival order, each stored as {url, jo}.
		 */
		final List<Object[]> got = new ArrayList<Object[]>();

		public void OnMessageResponse(String url, JSONObject jo, com.androidquery.callback.AjaxStatus status) {
			got.add(new Object[] {url, jo});
		}
	}

	private static JSONObject song(String id) throws Exception {
		// Reads the server's state at call time, so counters changed by earlier requests are seen.
		org.json.JSONArray musics = server.state().getJSONArray("musics");
		for (int i = 0; i < musics.length(); i++)
			if (musics.getJSONObject(i).getString("music_id").equals(id)) return musics.getJSONObject(i);
		// No matching song fails the test with the id as message.
		throw new AssertionError(id);
	}

	@Test
	public void downloadFileAsksTheServerAndTellsListenersOfReplyRefusalAndFailure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocalMusicModel model = LocalMusicModel.getInstance(service);
		Replies replies = new Replies(), removed = new Replies();
		model.addResponseListener(replies);
		model.addResponseListener(removed);
		// removed is registered and then removed, so the final check can show that removal stops
		// delivery: it must receive nothing.
		model.removeResponseListener(removed);
		int before = song("2").getInt("download_cnt");

		// downloadFile returns 1 straight away while the reply arrives later, hence the wait on
		// the listener.
		assertEquals(1, model.downloadFile("2"));
		assertTrue(waitFor(() -> replies.got.size() == 1));
		assertTrue(((String) replies.got.get(0)[0]).endsWith("/music_info_download"));
		JSONObject jo = (JSONObject) replies.got.get(0)[1];
		assertEquals(1, jo.getJSONObject("status").getInt("succeed"));
		// The server counts the download, so download_cnt rises by exactly one.
		assertEquals(before + 1, song("2").getInt("download_cnt"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		// Only a successful reply starts the service. The downloadurl extra holds the song's JSON,
		// including the music_sound from the reply.
		assertEquals(99, started.getIntExtra("servicetype", 0));
		JSONObject queued = new JSONObject(started.getStringExtra("downloadurl"));
		assertEquals("海边的信", queued.getString("music_name"));
		assertEquals(jo.getJSONObject("data").getString("music_sound"), queued.getString("music_sound"));

		// a song the server refuses to give out: told, nothing queued
		model.downloadFile("6");
		assertTrue(waitFor(() -> replies.got.size() == 2));
		assertEquals(0, ((JSONObject) replies.got.get(1)[1]).getJSONObject("status").getInt("succeed"));
		assertNull(shadowOf(app).getNextStartedService());

		// the server is gone: told with no reply
		server.stop();
		// With the server stopped, listeners still get the url but a null jo, and no service is
		// started.
		model.downloadFile("3");
		assertTrue(waitFor(() -> replies.got.size() == 3));
		assertTrue(((String) replies.got.get(2)[0]).endsWith("/music_info_download"));
		assertNull(replies.got.get(2)[1]);
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(removed.got.isEmpty());
		// The model is a single instance, so this test's listener is removed at the end.
		model.removeResponseListener(replies);
	}

	@Test
	public void signInThenLogOutFromTheMyTab() throws Exception {
		MainActivity main = launch();
		main.tabs.layout_tab_3.performClick();
		shadowOf(main.getMainLooper()).idle();
		assertFalse(main.isLogin());

		main.findViewById(R.id.layout_touxiang).performClick();
		// Peeking leaves the request in place for next() to use, and keeps it so receiveResult can
		// answer this exact request later.
		Intent request = shadowOf(main).peekNextStartedActivity();
		A31_SigninActivity signin = next(main, A31_SigninActivity.class);
		((EditText) signin.findViewById(R.id.edit_name)).setText("test");
		((EditText) signin.findViewById(R.id.edit_password)).setText("123456");
		signin.findViewById(R.id.button_signin).performClick();
		assertTrue(waitFor(signin::isFinishing));

		SharedPreferences prefs = main.getSharedPreferences("userInfo", 0);
		assertTrue(main.isLogin());
		assertEquals("1", prefs.getString("uid", ""));
		assertEquals("test", prefs.getString("uname", ""));
		assertEquals("1", SESSION.getInstance().uid);
		assertEquals(prefs.getString("sid", ""), SESSION.getInstance().sid);
		// The server's sessions map links the stored sid to uid 1.
		assertEquals("1", server.state().getJSONObject("sessions").getString(SESSION.getInstance().sid));

		// back on the My tab the signed-in user shows, with the log-out button
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
		assertTrue(waitFor(() -> texts(main.findViewById(R.id.fragment_container)).contains("测试用户")));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_logout).getVisibility());

		// a fresh start of the app restores the session from the prefs
		SESSION.getInstance().uid = "";
		SESSION.getInstance().sid = "";
		((ZhenchangApp) main.getApplication()).onCreate();
		assertEquals("1", SESSION.getInstance().uid);
		assertEquals(prefs.getString("sid", ""), SESSION.getInstance().sid);

		main.findViewById(R.id.button_logout).performClick();
		// The confirm button is found by its text, 确定.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertFalse(main.isLogin());
		assertEquals("", prefs.getString("uid", ""));
		assertEquals("", prefs.getString("uname", ""));
		assertEquals("", SESSION.getInstance().uid);
		assertEquals("", SESSION.getInstance().sid);
		assertTrue(texts(main.findViewById(R.id.fragment_container)).contains("~还没登录~"));
	}

	/** Clicks the view showing the text. */
	private static void click(View v, String text) {
		// A depth-first search. A matching TextView is clicked and not searched further, while
		// every child of a ViewGroup is visited, so all matches are clicked.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
			return;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), text);
	}
}
