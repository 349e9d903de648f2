/*
 * Keeps one USER object for the signed-in account and writes it to a cache file named by uid and
 * to a database row. The uid lives in the "userInfo" preferences and decides the cache name.
 * Sign-in and sign-up first store the new session there and in SESSION, then copy the returned
 * user into the existing object and save it. The profile, password and authentication calls only
 * post the session with their fields, and record the outcome in lastStatus.
 */
package cn.rentefen.zhenchang.api.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.external.activeandroid.query.Select;
import cn.jpush.im.android.api.JMessageClient;
import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.zhenchang.api.authactorRequest;
import cn.rentefen.zhenchang.api.authrealnameRequest;
import cn.rentefen.zhenchang.api.data.USER;
import cn.rentefen.zhenchang.api.usermodifyRequest;
import cn.rentefen.zhenchang.api.usersigninRequest;
import cn.rentefen.zhenchang.api.usersigninResponse;
import cn.rentefen.zhenchang.api.usersignupRequest;
import cn.rentefen.zhenchang.api.usersignupResponse;
import cn.rentefen.zhenchang.protocol.SESSION;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.rentefen.zhenchang.protocol.userinfoRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user: profile, sign-in and sign-up, profile changes and authentication requests.
 * user is loaded from the cache of the signed-in uid, so it is never null and user.actor is set.
 */
public class UserInfoModel extends BaseModel {

	public interface ChatLoginListener {
		void onComplete();
	}

	/**
	 * One object for the model's whole life. The constructor, the info refresh and sign-in all
	 * fill it in place, so references taken from it stay current.
	 */
	public USER user = new USER();
	public STATUS lastStatus = new STATUS();
	private SharedPreferences shared;

	public UserInfoModel(Context context) {
		super(context);
		// Must be set before cacheName() is used on the next line.
		shared = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		JSONObject jo = ModelHelper.load(mContext, cacheName());
		try {
			// With no cache file, the user is filled from an empty object.
			user.fromJson(jo != null ? jo : new JSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String cacheName() {
		// With no uid stored, the name is user_.dat.
		return "user_" + shared.getString("uid", "") + ".dat";
	}

	public void getUserInfo() {
		userinfoRequest request = new userinfoRequest();
		request.session = SESSION.getInstance();
		ModelHelper.post(this, aq, "/user/info", request, lastStatus, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				// The profile is read from the reply's data object and then saved under the uid
				// already in preferences.
				user.fromJson(jo.optJSONObject("data"));
				stored();
			}
		});
	}

	public void signin(final String name, String password) {
		usersigninRequest request = new usersigninRequest();
		request.name = name;
		request.password = password;
		ModelHelper.post(this, aq, "/user/signin", request, lastStatus, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				usersigninResponse response = new usersigninResponse();
				response.fromJson(jo);
				signedIn(name, response.data.session, response.data.user);
			}
		});
	}

	public void signup(final String name, String password, String phone, String idcode) {
		usersignupRequest request = new usersignupRequest();
		request.name = name;
		request.password = password;
		request.phone = phone;
		request.idcode = idcode;
		ModelHelper.post(this, aq, "/user/signup", request, lastStatus, new ModelHelper.Reply() {
			public void ok(JSONObject jo) throws JSONException {
				usersignupResponse response = new usersignupResponse();
				response.fromJson(jo);
				signedIn(name, response.data.session, response.data.user);
			}
		});
	}

	/** Stores the new session (prefs and SESSION) and the user, saved under the new uid. */
	private void signedIn(String name, SESSION session, USER signedUser) throws JSONException {
		// Preferences are written first because cacheName() and stored() read the uid from them.
		// commit writes synchronously, so the new uid is there for the lines below.
		shared.edit().putString("uid", session.uid).putString("sid", session.sid).putString("uname", name).commit();
		SESSION.getInstance().uid = session.uid;
		SESSION.getInstance().sid = session.sid;
		// Copying through JSON fills the existing user instead of swapping in signedUser. A null
		// user is read as an empty object.
		user.fromJson(signedUser != null ? signedUser.toJson() : new JSONObject());
		stored();
	}

	private void stored() {
		// id is always taken from preferences, overwriting any id in the reply, and lastUpdateTime
		// records when this copy was saved.
		user.id = shared.getString("uid", "");
		user.lastUpdateTime = System.currentTimeMillis();
		fileSave();
	}

	/**
	 * nickname goes as user_fullname and phone as mobile_phone; a non-empty avatarPath is
	 * uploaded as the part "file". The sixth argument is not sent.
	 */
	public void userModify(String nickname, int sex, String phone, String overview, String avatarPath, String background) {
		usermodifyRequest request = new usermodifyRequest();
		request.session = SESSION.getInstance();
		request.user_fullname = nickname;
		request.sex = sex;
		request.mobile_phone = phone;
		request.overview = overview;
		// The avatar map is built inline and passed as the file parts alongside the request.
		ModelHelper.post(this, aq, "/user/modify", request,
				ModelHelper.file(new HashMap<String, Object>(), "file", avatarPath), lastStatus, null);
	}

	public void userModifyPassword(String newPass) {
		usermodifyRequest request = new usermodifyRequest();
		request.session = SESSION.getInstance();
		request.new_passwd = newPass;
		ModelHelper.post(this, aq, "/user/modifyPassword", request, lastStatus, null);
	}

	public void auth_actor(String uname, String artname, String realname, String arrkind, String arrgroup,
			String arraddress, String cname, String cmobile, String cphone, String caddress, String overview,
			String imagePath) {
		authactorRequest request = new authactorRequest();
		request.session = SESSION.getInstance();
		request.uname = uname;
		request.artname = artname;
		request.realname = realname;
		request.arrkind = arrkind;
		request.arrgroup = arrgroup;
		request.arraddress = arraddress;
		request.cname = cname;
		request.cmobile = cmobile;
		request.cphone = cphone;
		request.caddress = caddress;
		request.overview = overview;
		ModelHelper.post(this, aq, "/user/auth_actor", request,
				ModelHelper.file(new HashMap<String, Object>(), "file", imagePath), lastStatus, null);
	}

	public void authRealname(String realname, String auth_no, String expire_date) {
		authrealnameRequest request = new authrealnameRequest();
		request.session = SESSION.getInstance();
		request.realname = realname;
		request.auth_no = auth_no;
		request.expire_date = expire_date;
		ModelHelper.post(this, aq, "/user/auth_realname", request, lastStatus, null);
	}

	/** Signs in to chat with the actor's chat account, then tells listener. */
	public void chatLogin(Activity activity, ChatLoginListener listener) {
		// This needs user.actor to carry the chat id and password. The listener is called right
		// after login returns, not from a login result, and activity is not used.
		JMessageClient.login(user.actor.chat_userid, user.actor.chat_password);
		listener.onComplete();
	}

	/** The chat service keeps no avatar of its own here; listener is told at once. */
	public void chatUpdateAvatar(String path, Activity activity, ChatLoginListener listener) {
		listener.onComplete();
	}

	/** Writes user to the cache and to its USER row (found by USER_id, else a new row). */
	public void fileSave() {
		// The file name follows the uid in preferences, while the row is matched by user.id;
		// stored() makes the two equal before saving.
		ModelHelper.save(mContext, cacheName(), user);
		USER row = new Select().from(USER.class).where("USER_id = ?", user.id).executeSingle();
		if (row == null)
			row = new USER();
		try {
			// The row is filled from a JSON copy, so the cached user object itself is never saved
			// as a row. A JSONException still saves whatever the row held.
			row.fromJson(user.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		row.save();
	}
}
