/*
 * Parses a reply made of a status object and a data array of strings into status and the keys
 * list, and serializes both back to the same shape.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "topKeyResponse")
public class topKeyResponse extends Model {

    @Column(name = "status")
    public STATUS status;

    /**
     * Unlike status, this field has no column annotation. It starts empty, and fromJson appends to
     * it.
     */
    public ArrayList<String> keys = new ArrayList<String>();

    public topKeyResponse() {
        super();
    }

    /**
     * keys is not cleared here, so parsing twice into the same object appends the second array
     * after the first. For example, two replies of two keys each leave four entries.
     */
    public void fromJson(JSONObject json) throws JSONException {
        if (json != null) {
            STATUS localstatus = new STATUS();
            localstatus.fromJson(json.optJSONObject("status"));
            this.status = localstatus;

            // A missing or non-array data key leaves keys untouched.
            JSONArray localJSONArray = json.optJSONArray("data");
            if (localJSONArray != null) {
                for (int i = 0; i < localJSONArray.length(); i++) {
                    // getString can throw JSONException for an entry it cannot read. The exception
                    // ends the loop and reaches the caller, with the earlier entries already
                    // added.
                    String key = localJSONArray.getString(i);
                    keys.add(key);
                }
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        if (status != null) {
            localItemObject.put("status", status.toJson());
        }

        // data is always written, as an empty array when keys is empty, so the output has a data
        // key even when status is absent.
        JSONArray keyArray = new JSONArray();
        for (int i = 0; i < keys.size(); i++) {
            keyArray.put(keys.get(i));
        }
        localItemObject.put("data", keyArray);

        return localItemObject;
    }
}
