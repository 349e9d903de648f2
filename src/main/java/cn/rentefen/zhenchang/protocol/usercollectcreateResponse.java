/*
 * Holds the status block of a response, read from and written to the "status" key, and toJson
 * omits that key while status is null.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "usercollectcreateResponse")
public class usercollectcreateResponse extends Model {


	public void fromJson(JSONObject obj) throws JSONException {
		

		if (obj != null) {

			// A new STATUS replaces any earlier one on every non-null parse, even if "status" is
			// missing.
			STATUS status = new STATUS();
			status.fromJson(obj.optJSONObject("status"));
			this.status = status;	

		}
	}

	public JSONObject toJson() throws JSONException
	 {
		JSONObject obj = new JSONObject();
		


		  if(status!=null){
			obj.put("status", status.toJson());
		  }

	 	return obj;
	 	}
	 @Column(name = "status")
	public STATUS status;
}
