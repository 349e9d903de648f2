/*
 * Carries phone and idcode strings, copied from JSON by fromJson and back to JSON by toJson under
 * the same keys.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "checkidCodeRequest")
public class checkidCodeRequest extends Model{
	@Column(name = "phone")
	public String phone;
	@Column(name = "idcode")
	public String idcode;
	
	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject !=null){
			// Either field becomes an empty string when its key is missing, so a parsed request
			// has no null fields.
			phone = localJSONObject.optString("phone");
			idcode = localJSONObject.optString("idcode");
		}
	}

	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		localItemObject.put("phone", phone);
		localItemObject.put("idcode", idcode);
		
		return localItemObject;
	}
}
