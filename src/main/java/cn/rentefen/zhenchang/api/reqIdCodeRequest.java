/*
 * Builds the JSON body that asks for a code by phone number with an integer join_check value, and
 * parses the same shape back.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "reqIdCodeRequest")
public class reqIdCodeRequest extends Model {

    @Column(name = "phone")
    public String phone;

    @Column(name = "join_check")
    public int join_check;

    public reqIdCodeRequest() {
        super();
    }

    /**
     * A missing phone becomes an empty string, and a missing or non-numeric join_check becomes 0.
     */
    public void fromJson(JSONObject json) throws JSONException {
        if (json != null) {
            this.phone = json.optString("phone");
            this.join_check = json.optInt("join_check");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        localItemObject.put("phone", phone);
        // join_check is a primitive, so it is always written, as 0 when never set.
        localItemObject.put("join_check", join_check);

        return localItemObject;
    }
}
