/*
 * Request that carries only a session, parsed from and written to the "session" key and stored in
 * the session column.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "userinfoRequest")
public class userinfoRequest extends Model {


	public void fromJson(JSONObject obj) throws JSONException {
		

		if (obj != null) {

			SESSION session = new SESSION();
			session.fromJson(obj.optJSONObject("session"));
			this.session = session;	

		}
	}

	public JSONObject toJson() throws JSONException
	 {
		JSONObject obj = new JSONObject();
		


		  // Without a session the result is an empty object, since no other key is written.
		  if(session!=null){
			obj.put("session", session.toJson());
		  }

	 	return obj;
	 	}


	@Column(name = "session")
	public SESSION session;
}
