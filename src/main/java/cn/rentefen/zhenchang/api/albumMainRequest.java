/*
 * Request with no parameters: fromJson does nothing with its input, and toJson always returns a
 * new empty JSON object.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="albumMainRequest")

public class albumMainRequest extends Model{
    
    public  albumMainRequest() {
    }

    public  void fromJson(JSONObject jsonObject) throws JSONException
    {
    }

    public  JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        return localItemObject;
    }

}
