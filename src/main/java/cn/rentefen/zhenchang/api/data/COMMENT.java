/*
 * Holds one comment's text, author nickname, timing values and user image, read from and written
 * to JSON under matching keys.
 */
package cn.rentefen.zhenchang.api.data;

import cn.rentefen.zhenchang.protocol.PHOTO;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "COMMENT")
public class COMMENT extends Model {
	@Column(name = "content")
	public String content;
	@Column(name = "nickname")
	public String nickname;
	@Column(name = "difftime")
	public int difftime;
	@Column(name = "addtime")
	public String addtime;

	@Column(name = "user_img")
	public PHOTO user_img;

	public void fromJson(JSONObject item) throws JSONException {
		if (item != null) {
			content = item.optString("content");
			nickname = item.optString("nickname");
			// difftime goes through optInt and is 0 when missing, while addtime is kept as the
			// unparsed text from the JSON.
			difftime = item.optInt("difftime");
			addtime = item.optString("addtime");

			// user_img is replaced by a new PHOTO even without the key, so toJson then always
			// writes it.
			PHOTO img1 = new PHOTO();
			img1.fromJson(item.optJSONObject("user_img"));

			user_img = img1;
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("content", content);
		localItemObject.put("nickname", nickname);
		localItemObject.put("difftime", difftime);
		localItemObject.put("addtime", addtime);
		if (user_img != null) {
			localItemObject.put("user_img", user_img.toJson());
		}
		return localItemObject;
	}
}
