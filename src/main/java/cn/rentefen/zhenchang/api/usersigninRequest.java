/*
 * Holds the name and password sent to /user/signin and converts them to and from JSON. As an
 * ActiveAndroid Model, it also maps them to table columns.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in request: account name and password.
 */
@Table(name = "usersigninRequest")
public class usersigninRequest extends Model{
	@Column(name = "name")
	public String name;
	@Column(name = "password")
	public String password;

	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject !=null){
			// A missing key reads as an empty string, and a null object leaves both fields
			// unchanged.
			name = localJSONObject.optString("name");
			password = localJSONObject.optString("password");
		}
	}

	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();

		localItemObject.put("name", name);
		localItemObject.put("password", password);

		return localItemObject;
	}
}
