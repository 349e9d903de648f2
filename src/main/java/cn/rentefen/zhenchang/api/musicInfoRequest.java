/*
 * Carries an album id, a music id and a SESSION for a music detail request, mapped to and from
 * same-named JSON keys.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="musicInfoRequest")
public class musicInfoRequest extends Model {
    @Column(name="album_id")
	public String album_id;
    @Column(name="music_id")
	public String music_id;
    @Column(name="session")
	public SESSION session; // 用户会话结构体
	
    /**
     * Only a non-null argument changes anything. session is then always rebuilt, and a missing id
     * reads as an empty string.
     */
    public void fromJson(JSONObject itemObject) throws JSONException {
		if (itemObject != null) {
			this.session = new SESSION();
			this.session.fromJson(itemObject.optJSONObject("session"));
			this.album_id = itemObject.optString("album_id");
			this.music_id = itemObject.optString("music_id");
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		// A null id is dropped from the output by JSONObject.put rather than written as null.
		localItemObject.put("album_id", this.album_id);
		localItemObject.put("music_id", this.music_id);
		// session is written only when set, so a request built without one sends no "session" key.
		if(session!=null)localItemObject.put("session", this.session.toJson());
		
		return localItemObject;
	}
}
