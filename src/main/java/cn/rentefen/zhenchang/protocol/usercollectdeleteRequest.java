/*
 * Pairs a session with a string record id for a delete request, converting both to and from JSON
 * and mapping them to model columns.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "usercollectdeleteRequest")
public class usercollectdeleteRequest extends Model {


	public void fromJson(JSONObject obj) throws JSONException {
		

		if (obj != null) {

			SESSION session = new SESSION();
			session.fromJson(obj.optJSONObject("session"));
			this.session = session;	

			// optString gives an empty string when "rec_id" is missing.
			rec_id = obj.optString("rec_id");

		}
	}

	public JSONObject toJson() throws JSONException
	 {
		JSONObject obj = new JSONObject();
		


		  if(session!=null){
			obj.put("session", session.toJson());
		  }

		// If rec_id is null, put removes the key instead of writing it.
		obj.put("rec_id", rec_id);
	 	return obj;
	 	}
	 @Column(name = "session")
	public SESSION session;
	 @Column(name = "rec_id")
	public String rec_id;
}
