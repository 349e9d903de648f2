/*
 * Exercises the api models directly against the local API server that AppTest runs, with no
 * screens involved. Each test registers a listener through call, fires one model request and waits
 * for the reply to that request path. It then checks both the model's parsed fields and the
 * server's JSON state. Album listing pages and resets, search matches by album name or by singer,
 * collecting and commenting need a session, and sign-up, sign-in and the profile fetch share the
 * SESSION singleton and the local USER table.
 */
package cn.rentefen.zhenchang;

import static org.junit.Assert.*;

import android.content.Context;

import cn.external.activeandroid.query.Select;
import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.collectMusicRequest;
import cn.rentefen.zhenchang.api.commentsResponse;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.api.data.USER;
import cn.rentefen.zhenchang.api.model.AlbumListModel;
import cn.rentefen.zhenchang.api.model.CollectModel;
import cn.rentefen.zhenchang.api.model.CollectMusicModel;
import cn.rentefen.zhenchang.api.model.CommentModel;
import cn.rentefen.zhenchang.api.model.FindPassModel;
import cn.rentefen.zhenchang.api.model.SearchModel;
import cn.rentefen.zhenchang.api.model.UserInfoModel;
import cn.rentefen.zhenchang.protocol.SESSION;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The api models against the running server replacement: lists, search, the user's writes, accounts. */
public class ModelsTest extends AppTest {

	/**
	 * The Robolectric application is the context of every model here, so the userInfo preferences
	 * checked after sign-up are the ones the model wrote.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Runs the request and returns the reply the model's listener was told of for the path. */
	private static JSONObject call(BaseModel model, String path, Runnable request) {
		// Replies records each reply as a path and JSON pair; it is attached before the request
		// runs so a reply that arrives on a background thread is not lost.
		FrameworkTest.Replies replies = new FrameworkTest.Replies();
		model.addResponseListener(replies);
		request.run();
		// waitFor polls until some recorded path ends with the given suffix, so the caller passes
		// only the trailing path; on timeout the assertion fails with that path as its message.
		assertTrue(path, waitFor(() -> replies.got.stream().anyMatch(r -> ((String) r[0]).endsWith(path))));
		// Detaching keeps the model from reporting later replies to a list nobody reads.
		model.removeResponseListener(replies);
		// When several replies match the path, the first one recorded is returned.
		for (Object[] r : replies.got) if (((String) r[0]).endsWith(path)) return (JSONObject) r[1];
		return null;
	}

	/**
	 * Signs in with the shared test password and requires success, which leaves SESSION holding
	 * that user for the models built afterwards.
	 */
	private void signIn(String name) {
		UserInfoModel user = new UserInfoModel(ctx);
		call(user, "/user/signin", () -> user.signin(name, "123456"));
		assertEquals(1, user.lastStatus.succeed);
	}

	@Test
	public void albumListPagesAndSearchFindsByKeyword() throws Exception {
		// Copies the first album eight times with ids 21 to 28 and names ending 0 to 7, giving 12
		// albums, so a first page of 10 leaves 2 for the next page.
		JSONArray albums = server.state().getJSONArray("albums");
		for (int i = 0; i < 8; i++)
			albums.put(new JSONObject(albums.getJSONObject(0).toString()).put("album_id", String.valueOf(21 + i)).put("album_name", "合辑" + i));
		AlbumListModel list = new AlbumListModel(ctx, "0");
		// The test holds the list object itself, because the asserts rely on more pages being
		// appended into this same ArrayList and a reload refilling it rather than replacing it.
		ArrayList<ALBUM> shown = list.data.album_list;
		call(list, "/album_list", list::getAlbumList);
		assertEquals(10, shown.size());
		// more is 1 while albums remain beyond the current page.
		assertEquals(1, list.data.paginated.more);
		assertTrue(list.data.lastUpdateTime > 0);
		// The second page adds the last two copies, so copy 7 lands at index 11 and more drops to
		// 0.
		call(list, "/album_list", list::getAlbumListMore);
		assertSame(shown, list.data.album_list);
		assertEquals(12, shown.size());
		assertEquals("合辑7", shown.get(11).album_name);
		assertEquals(0, list.data.paginated.more);
		// Reloading the first page clears the list back to 10 rows instead of appending to it.
		call(list, "/album_list", list::getAlbumList);
		assertEquals(10, shown.size());

		SearchModel search = new SearchModel(ctx);
		search.keyword = "晚风";
		// Album search by keyword matches exactly one album, and the same reply fills top_keys.
		call(search, "/album_list", search::searchAlbum);
		assertEquals(1, search.album_list.size());
		assertEquals("夏日晚风", search.album_list.get(0).album_name);
		assertTrue(search.data.top_keys.contains("林夏"));
		// by song title the singer's name finds nothing; by song it finds her songs
		search.keyword = "林夏";
		call(search, "/music_list", () -> search.searchMusicList(0));
		assertTrue(search.music_list.isEmpty());
		call(search, "/music_list", () -> search.searchMusicList(1));
		assertEquals(4, search.music_list.size());
		for (MUSIC m : search.music_list) assertEquals("林夏", m.actor_name);
		// The keyword just searched is put first in local_keys.
		assertEquals("林夏", search.data.local_keys.get(0));
	}

	@Test
	public void collectAndCommentAsTheSignedInUser() throws Exception {
		CollectModel collect = new CollectModel(ctx);
		// Before any sign-in the server refuses the collect with succeed 0 and an error
		// description.
		call(collect, "/collect_proc", () -> collect.collectProc("3", 0));
		assertEquals(0, collect.lastStatus.succeed);
		assertEquals("请先登录", collect.lastStatus.error_desc);

		signIn("fan");
		// TYPE_MY asks for the signed-in user's own collection.
		CollectMusicModel mine = new CollectMusicModel(ctx, collectMusicRequest.TYPE_MY);
		// Collecting music 2 with type 2 echoes the type back as coll_type and records the id in
		// the second user's musics array in server state.
		JSONObject jo = call(collect, "/collect_proc", () -> collect.collectProc("2", 2));
		assertEquals(1, collect.lastStatus.succeed);
		assertEquals(2, jo.getInt("coll_type"));
		assertEquals("[\"2\"]", server.state().getJSONArray("users").getJSONObject(1).getJSONArray("musics").toString());
		call(mine, "/collect_music", mine::getCollectMusic);
		assertEquals(1, mine.data.music_list.size());
		assertEquals("海边的信", mine.data.music_list.get(0).music_name);
		assertEquals(1, mine.data.music_list.get(0).is_collected);
		// Deleting replies with data 1, and the collection then comes back empty.
		jo = call(collect, "/collect_del", () -> collect.collectDel("2", 2));
		assertEquals(1, jo.getInt("data"));
		call(mine, "/collect_music", mine::getCollectMusic);
		assertTrue(mine.data.music_list.isEmpty());

		// These comments are bound to music 2.
		CommentModel comments = new CommentModel(ctx, "2");
		call(comments, "/comment_write", () -> {
			try {
				// The text is URL-encoded before commentWrite, and the read-back shows it decoded
				// with the ampersand intact.
				comments.commentWrite(URLEncoder.encode("好听 & 安静", "UTF-8"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(1, comments.lastStatus.succeed);
		call(comments, "/comments", comments::getComments);
		assertEquals(1, comments.data.comments.size());
		assertEquals("好听 & 安静", comments.data.comments.get(0).content);
		// Each comment carries the writer's nickname, and the reply also carries the music it
		// belongs to.
		assertEquals("小乐迷", comments.data.comments.get(0).nickname);
		assertEquals("海边的信", comments.data.music.music_name);

		commentsResponse refused = new commentsResponse(); // an error reply carries no "data"
		// fromJson must still fill status and paginated when the reply has no data object.
		refused.fromJson(new JSONObject("{\"status\":{\"succeed\":0,\"error_code\":101},\"paginated\":{\"total\":0}}"));
		assertEquals(101, refused.status.error_code);
		assertNotNull(refused.paginated);
	}

	@Test
	public void signUpThenSignInAndProfileAndAWrongPassword() throws Exception {
		FindPassModel codes = new FindPassModel(ctx);
		// reqIdCode with type 1 returns the verification code in data.idcode, and sign-up then
		// sends that code.
		String code = call(codes, "/user/req_idcode", () -> codes.reqIdCode("13900000009", 1)).getJSONObject("data").getString("idcode");
		UserInfoModel user = new UserInfoModel(ctx);
		call(user, "/user/signup", () -> user.signup("newbie", "654321", "13900000009", code));
		assertEquals(1, user.lastStatus.succeed);
		String uid = SESSION.getInstance().uid;
		// Sign-up stores the new uid both in SESSION and in the userInfo preferences.
		assertEquals(uid, ctx.getSharedPreferences("userInfo", 0).getString("uid", ""));
		// Server user ids are 1-based positions in the users array, so the uid minus 1 indexes the
		// new row; uid 3 means index 2.
		assertEquals("newbie", server.state().getJSONArray("users").getJSONObject(Integer.parseInt(uid) - 1).getString("name"));

		// A wrong password is refused with succeed 0 and an error description.
		call(user, "/user/signin", () -> user.signin("newbie", "123456"));
		assertEquals(0, user.lastStatus.succeed);
		assertEquals("密码错误", user.lastStatus.error_desc);

		call(user, "/user/signin", () -> user.signin("newbie", "654321"));
		assertEquals(1, user.lastStatus.succeed);
		// The server's sessions map links the sid now held by SESSION to this uid.
		assertEquals(uid, server.state().getJSONObject("sessions").getString(SESSION.getInstance().sid));
		UserInfoModel profile = new UserInfoModel(ctx);
		call(profile, "/user/info", profile::getUserInfo);
		assertEquals("newbie", profile.user.name);
		assertEquals("13900000009", profile.user.mobile_phone);
		assertTrue(profile.user.lastUpdateTime > 0);
		// getUserInfo also saves the user into the local USER table, and a newly built
		// UserInfoModel starts with that stored name.
		USER row = new Select().from(USER.class).where("USER_id = ?", uid).executeSingle();
		assertEquals("newbie", row.name);
		assertEquals("newbie", new UserInfoModel(ctx).user.name);
	}
}
