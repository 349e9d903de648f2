/*
 * Carries a session and the bonus_sn string for bonus validation, converting both between JSON and
 * model columns through fromJson and toJson.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "validatebonusRequest")
public class validatebonusRequest extends Model {


	public void fromJson(JSONObject obj) throws JSONException {
		

		if (obj != null) {

			SESSION session = new SESSION();
			session.fromJson(obj.optJSONObject("session"));
			this.session = session;	

			// A missing "bonus_sn" becomes an empty string through optString, not null.
			bonus_sn = obj.optString("bonus_sn");

		}
	}

	public JSONObject toJson() throws JSONException
	 {
		JSONObject obj = new JSONObject();
	 	JSONArray jsonarr = new JSONArray();
		


		  if(session!=null){
		  JSONObject sessionobj= session.toJson();
			obj.put("session", sessionobj);
		  }

		// A null bonus_sn leaves the key out, because put with a null value removes the mapping.
		obj.put("bonus_sn", bonus_sn);
	 	return obj;
	 	}
	 @Column(name = "session")
	public SESSION session;
	 @Column(name = "bonus_sn")
	public String bonus_sn;
}
