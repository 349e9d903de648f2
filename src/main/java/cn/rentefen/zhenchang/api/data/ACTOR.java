/*
 * Models an actor record that is filled from JSON, written back to JSON, and stored through the
 * ORM base class Model. fromServer and fromJson read the same keys into the public fields, but
 * only fromJson restores lastUpdateTime, which toJson always writes. So a toJson/fromJson round
 * trip keeps lastUpdateTime, while a server parse leaves it as it was. Nested music_list entries
 * go through MUSIC and actor_img through PHOTO in both directions. The is_Auth* helpers classify
 * auth_level against the AUTH_* constants.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PHOTO;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ACTOR")
public class ACTOR extends Model {

	/**
	 * The above-checks compare these levels by order, so the gaps matter: each fail and ready
	 * state sits below the granted level it leads to, 30 and 40 under 50, 70 and 80 under 90.
	 */
	public static int AUTH_LEVEL_NORMAL = 0;
	public static int AUTH_FAIL_LEVEL_REALNAME = 30;
	public static int AUTH_READY_LEVEL_REALNAME = 40;
	public static int AUTH_LEVEL_REALNAME = 50;
	public static int AUTH_FAIL_LEVEL_ACTOR = 70;
	public static int AUTH_READY_LEVEL_ACTOR = 80;
	public static int AUTH_LEVEL_ACTOR = 90;

	public static int KIND_POWER = 1; // 网路歌手
	public static int KIND_GOLD = 7; // 签约歌手
	public static int KIND_BOTH = 8; // 网路及签约

	public static final int FOLLOW_CHECK = 1; // 被关注
	public static final int FOLLOW_CHECKED = 2; // 对此帐号关注
	public static final int FOLLOW_BOTH = 3; // 相互关注

	public Long lastUpdateTime = 0l;

	@Column(name = "actor_id")
	public String actor_id;
	@Column(name = "actor_name")
	public String actor_name;
	@Column(name = "aa_realname")
	public String aa_realname;
	@Column(name = "aa_artname")
	public String aa_artname;
	@Column(name = "aa_kind")
	public String aa_kind;
	@Column(name = "aa_group")
	public String aa_group;
	@Column(name = "aa_address")
	public String aa_address;
	@Column(name = "aa_overview")
	public String aa_overview;
	@Column(name = "actor_sex")
	public int actor_sex;
	@Column(name = "actor_kind")
	public int actor_kind; // 歌手类型

	@Column(name = "actor_follow")
	public int actor_follow;
	@Column(name = "actor_followed_count")
	public int actor_followed_count;

	@Column(name = "actor_img")
	public PHOTO actor_img = null;
	@Column(name = "music_list")
	public ArrayList<MUSIC> music_list;

	@Column(name = "auth_level")
	public int auth_level;

	@Column(name = "chat_userid")
	public String chat_userid;

	@Column(name = "chat_password")
	public String chat_password;

	@Column(name = "is_reported")
	public int is_reported;

	/**
	 * Missing keys become empty strings or 0 through optString and optInt. A null item leaves
	 * every field unchanged.
	 */
	public void fromServer(JSONObject item) throws JSONException {
		if (item != null) {
			actor_id = item.optString("actor_id");
			actor_name = item.optString("actor_name");
			aa_realname = item.optString("aa_realname");
			aa_artname = item.optString("aa_artname");
			aa_kind = item.optString("aa_kind");
			aa_group = item.optString("aa_group");
			aa_address = item.optString("aa_address");
			aa_overview = item.optString("aa_overview");
			actor_sex = item.optInt("actor_sex");
			actor_kind = item.optInt("actor_kind");
			actor_follow = item.optInt("actor_follow");
			actor_followed_count = item.optInt("actor_followed_count");

			// music_list is replaced only when the key holds an array; otherwise the earlier list
			// is kept, which is null on a new object. A non-object element makes getJSONObject
			// throw, leaving the fields set before it already changed.
			JSONArray subItem = item.optJSONArray("music_list");
			if (subItem != null) {
				music_list = new ArrayList<MUSIC>();
				for (int j = 0; j < subItem.length(); j++) {
					MUSIC music = new MUSIC();
					music.fromJson(subItem.getJSONObject(j));
					music_list.add(music);
				}
			}

			// A new PHOTO is assigned even when actor_img is absent, so after any parse actor_img
			// is non-null and toJson will emit it.
			PHOTO img1 = new PHOTO();
			img1.fromJson(item.optJSONObject("actor_img"));
			actor_img = img1;

			auth_level = item.optInt("auth_level");
			chat_userid = item.optString("chat_userid");
			chat_password = item.optString("chat_password");
			is_reported = item.optInt("is_reported");
		}
	}

	/**
	 * Reads the same keys as fromServer plus lastUpdateTime, so it can restore toJson output;
	 * optLong gives 0 when that key is missing.
	 */
	public void fromJson(JSONObject item) throws JSONException {
		if (item != null) {
			actor_id = item.optString("actor_id");
			actor_name = item.optString("actor_name");
			aa_realname = item.optString("aa_realname");
			aa_artname = item.optString("aa_artname");
			aa_kind = item.optString("aa_kind");
			aa_group = item.optString("aa_group");
			aa_address = item.optString("aa_address");
			aa_overview = item.optString("aa_overview");
			actor_sex = item.optInt("actor_sex");
			actor_kind = item.optInt("actor_kind");
			actor_follow = item.optInt("actor_follow");
			actor_followed_count = item.optInt("actor_followed_count");

			JSONArray subItem = item.optJSONArray("music_list");
			if (subItem != null) {
				music_list = new ArrayList<MUSIC>();
				for (int j = 0; j < subItem.length(); j++) {
					MUSIC music = new MUSIC();
					music.fromJson(subItem.getJSONObject(j));
					music_list.add(music);
				}
			}

			PHOTO img1 = new PHOTO();
			img1.fromJson(item.optJSONObject("actor_img"));
			actor_img = img1;

			auth_level = item.optInt("auth_level");
			chat_userid = item.optString("chat_userid");
			chat_password = item.optString("chat_password");
			is_reported = item.optInt("is_reported");
			lastUpdateTime = item.optLong("lastUpdateTime");
		}
	}

	/**
	 * music_list is written only when non-null, so a null list omits the key while an empty list
	 * writes an empty array.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("actor_id", actor_id);
		localItemObject.put("actor_name", actor_name);
		localItemObject.put("aa_realname", aa_realname);
		localItemObject.put("aa_artname", aa_artname);
		localItemObject.put("aa_kind", aa_kind);
		localItemObject.put("aa_group", aa_group);
		localItemObject.put("aa_address", aa_address);
		localItemObject.put("aa_overview", aa_overview);
		localItemObject.put("actor_sex", actor_sex);
		localItemObject.put("actor_kind", actor_kind);
		localItemObject.put("actor_follow", actor_follow);
		localItemObject.put("actor_followed_count", actor_followed_count);

		JSONArray itemJSONArray = new JSONArray();
		if (music_list != null) {
			for (int i = 0; i < music_list.size(); i++) {
				MUSIC itemData = music_list.get(i);
				JSONObject itemJSONObject = itemData.toJson();
				itemJSONArray.put(itemJSONObject);
			}
			localItemObject.put("music_list", itemJSONArray);
		}
		if (actor_img != null) {
			localItemObject.put("actor_img", actor_img.toJson());
		}
		localItemObject.put("auth_level", auth_level);
		localItemObject.put("chat_userid", chat_userid);
		localItemObject.put("chat_password", chat_password);
		localItemObject.put("is_reported", is_reported);
		localItemObject.put("lastUpdateTime", lastUpdateTime);

		return localItemObject;
	}

	/**
	 * This is a threshold test, not equality. For auth_level 70 (AUTH_FAIL_LEVEL_ACTOR) or 80 it
	 * returns true while is_AuthReal returns false; any value below 50 returns false.
	 */
	public Boolean is_AuthRealAbove() {
		return auth_level >= ACTOR.AUTH_LEVEL_REALNAME;
	}

	/**
	 * True only at 90 and above: 80 gives false here but true in is_AuthReadyActor.
	 */
	public Boolean is_AuthActorAbove() {
		return auth_level >= ACTOR.AUTH_LEVEL_ACTOR;
	}

	public Boolean is_AuthNone() {
		return auth_level == ACTOR.AUTH_LEVEL_NORMAL;
	}

	public Boolean is_AuthReal() {
		return auth_level == ACTOR.AUTH_LEVEL_REALNAME;
	}

	public Boolean is_AuthActor() {
		return auth_level == ACTOR.AUTH_LEVEL_ACTOR;
	}

	public Boolean is_AuthReadyReal() {
		return auth_level == ACTOR.AUTH_READY_LEVEL_REALNAME;
	}

	public Boolean is_AuthReadyActor() {
		return auth_level == ACTOR.AUTH_READY_LEVEL_ACTOR;
	}
}
