/*
 * Holds the response to bonus validation, a STATUS and a VALIDATE_BONUS_DATA, each parsed from its
 * own key and written back only when non-null.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "validatebonusResponse")
public class validatebonusResponse extends Model {


	public void fromJson(JSONObject obj) throws JSONException {
		

		if (obj != null) {

			// Both nested objects are recreated on each non-null parse, so values from an earlier
			// parse never carry over into the new one.
			STATUS status = new STATUS();
			status.fromJson(obj.optJSONObject("status"));
			this.status = status;	

			VALIDATE_BONUS_DATA data = new VALIDATE_BONUS_DATA();
			data.fromJson(obj.optJSONObject("data"));
			this.data = data;	

		}
	}

	public JSONObject toJson() throws JSONException
	 {
		JSONObject obj = new JSONObject();
	 	JSONArray jsonarr = new JSONArray();
		


		  if(status!=null){
		  JSONObject statusobj= status.toJson();
			obj.put("status", statusobj);
		  }

		  // Status and data are checked separately, so a response that holds only one of them
		  // yields only that key.
		  if(data!=null){
		  JSONObject dataobj= data.toJson();
			obj.put("data", dataobj);
		  }

	 	return obj;
	 	}
	 @Column(name = "status")
	public STATUS status;
	 @Column(name = "data")
	public VALIDATE_BONUS_DATA data;
}
