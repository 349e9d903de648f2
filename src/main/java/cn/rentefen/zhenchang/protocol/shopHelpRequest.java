/*
 * Request with no fields: fromJson reads nothing, and toJson returns a new empty JSON object on
 * each call, so it serializes to {}.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "shopHelpRequest")
public class shopHelpRequest extends Model {


	public void fromJson(JSONObject obj) throws JSONException {
		

		if (obj != null) {

		}
	}

	public JSONObject toJson() throws JSONException
	 {
		JSONObject obj = new JSONObject();
		 
	 	return obj;
	 	}
}
