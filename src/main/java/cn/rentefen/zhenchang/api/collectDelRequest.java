/*
 * Holds a session, a target_id and a coll_type for a request, converting them to and from JSON
 * under matching keys.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "collectDelRequest")
public class collectDelRequest extends Model{
	@Column(name = "session")
	public SESSION session;
	@Column(name = "target_id")
	public String target_id;
	@Column(name = "coll_type")
	public int coll_type;
	
	/**
	 * TYPE_ALBUM (0) and TYPE_SONG (1) are values for coll_type; nothing in this class checks that
	 * coll_type is one of them.
	 */
	public static int TYPE_ALBUM = 0;
    public static int TYPE_SONG = 1;
    
	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject != null){
			SESSION session = new SESSION();
			session.fromJson(localJSONObject.optJSONObject("session"));
			this.session = session;
			
			target_id = localJSONObject.optString("target_id");
			// optInt gives 0 when coll_type is missing or not numeric, which equals TYPE_ALBUM.
			coll_type = localJSONObject.optInt("coll_type");
		}
	}
	
	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		localItemObject.put("target_id", target_id);
		localItemObject.put("coll_type", coll_type);
		
		if(null != session)
			localItemObject.put("session", session.toJson());
		
		return localItemObject;
	}
}
