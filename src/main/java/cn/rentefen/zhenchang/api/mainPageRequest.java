/*
 * Parameterless request: fromJson reads nothing, and toJson hands back a new empty JSON object
 * each time it is called.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="mainPageRequest")
public class mainPageRequest extends Model {
    public void fromJson(JSONObject itemObject) throws JSONException {
	}
	
	public JSONObject toJson() throws JSONException {
		return new JSONObject();
	}
}
