/*
 * Carries a comment request made of a music id, the comment text and a user SESSION. Each maps
 * one-to-one onto a JSON key of the same name in both directions.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="commentProcRequest")
public class commentProcRequest extends Model {
    @Column(name="music_id")
	public String music_id;
    @Column(name="content")
	public String content;
    @Column(name="session")
	public SESSION session;
	
    /**
     * A null argument changes nothing. Otherwise session is always rebuilt from whatever "session"
     * holds, and absent string keys become empty strings through optString.
     */
    public void fromJson(JSONObject itemObject) throws JSONException {
		if (itemObject != null) {
			this.session = new SESSION();
			this.session.fromJson(itemObject.optJSONObject("session"));
			this.music_id = itemObject.optString("music_id");
			this.content = itemObject.optString("content");
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		// JSONObject.put with a null value removes the key, so an unset music_id or content is
		// left out of the output rather than written as null.
		localItemObject.put("music_id", this.music_id);
		localItemObject.put("content", this.content);
		if(session!=null)localItemObject.put("session", session.toJson());
		
		return localItemObject;
	}
}
