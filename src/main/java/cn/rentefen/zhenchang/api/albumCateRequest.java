/*
 * Request for album categories with no parameters: fromJson ignores its input and toJson always
 * returns a new empty JSON object.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="albumCateRequest")

public class albumCateRequest extends Model{
    
    public  albumCateRequest() {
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
