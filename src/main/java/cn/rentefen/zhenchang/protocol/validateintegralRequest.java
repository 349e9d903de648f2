/*
 * Pairs a session with the integral amount, kept as a string, for a validation request: fromJson
 * reads "session" and "integral", and toJson writes them back.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "validateintegralRequest")
public class validateintegralRequest extends Model {


	public void fromJson(JSONObject obj) throws JSONException {
		

		if (obj != null) {

			SESSION session = new SESSION();
			session.fromJson(obj.optJSONObject("session"));
			this.session = session;	

			// The amount stays text: optString returns an empty string when the key is missing and
			// turns a number into its string form.
			integral = obj.optString("integral");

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

		obj.put("integral", integral);
	 	return obj;
	 	}
	 @Column(name = "session")
	public SESSION session;
	 @Column(name = "integral")
	public String integral;
}
