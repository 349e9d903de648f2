/*
 * Represents a request with no parameters: it serializes to an empty JSON object and ignores
 * whatever it is asked to parse.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "topKeyRequest")
public class topKeyRequest extends Model {

    public topKeyRequest() {
        super();
    }

    /**
     * Accepts any input, including null, and changes nothing, since the class declares no fields.
     */
    public void fromJson(JSONObject json) throws JSONException {

    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        return localItemObject;
    }
}
