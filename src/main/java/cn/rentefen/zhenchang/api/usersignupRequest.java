/*
 * Holds the account fields sent to /user/signup and converts them to and from JSON. The
 * ActiveAndroid annotations map the same fields to table columns.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up request: account name, password, phone and the code sent to that phone.
 */
@Table(name = "usersignupRequest")
public class usersignupRequest extends Model{
	@Column(name = "name")
	public String name;
	@Column(name = "password")
	public String password;
	@Column(name = "phone")
	public String phone;
	@Column(name = "idcode")
	public String idcode;

	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject !=null){
			// Missing keys read as empty strings, and a null object changes nothing.
			name = localJSONObject.optString("name");
			password = localJSONObject.optString("password");
			phone = localJSONObject.optString("phone");
			idcode = localJSONObject.optString("idcode");
		}
	}

	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();

		// put with a null value removes the key, so unset fields are left out of the JSON instead
		// of being sent as null.
		localItemObject.put("name", name);
		localItemObject.put("password", password);
		localItemObject.put("phone", phone);
		localItemObject.put("idcode", idcode);

		return localItemObject;
	}
}
