/*
 * Holds a session, coll_type and PAGINATION for a music list request. fromJson rebuilds the nested
 * session and pagination objects; toJson writes coll_type every time but session and pagination
 * only when set.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.PAGINATION;
import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "collectMusicRequest")
public class collectMusicRequest extends Model{
	@Column(name = "session")
	public SESSION session;
	@Column(name = "coll_type")
	public int coll_type;
	@Column(name = "pagination")
	public PAGINATION pagination;
	
	/**
	 * TYPE_COLL (0) and TYPE_MY (1) are the values offered for coll_type; they are not checked
	 * here.
	 */
	public static int TYPE_COLL = 0;
    public static int TYPE_MY = 1;
    
	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject != null){
			// pagination is parsed before session, but each reads its own key, so the order has no
			// effect.
			PAGINATION pagination = new PAGINATION();
			pagination.fromJson(localJSONObject.optJSONObject("pagination"));
			this.pagination = pagination;
			// A missing coll_type reads as 0, the same as TYPE_COLL.
			coll_type = localJSONObject.optInt("coll_type");
			SESSION session = new SESSION();
			session.fromJson(localJSONObject.optJSONObject("session"));
		    this.session = session;
		}
	}
	
	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		if(null != session)
			localItemObject.put("session", session.toJson());
		
		localItemObject.put("coll_type", coll_type);
		
		if(null != pagination)
			localItemObject.put("pagination", pagination.toJson());
		return localItemObject;
	}
}
