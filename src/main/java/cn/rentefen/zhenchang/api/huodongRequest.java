/*
 * Request with no parameters. fromJson ignores its input, and toJson returns a new empty JSON
 * object on every call, so the body carries no fields.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="huodongRequest")
public class huodongRequest extends Model {
    public void fromJson(JSONObject itemObject) throws JSONException {
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		return localItemObject;
	}
}
