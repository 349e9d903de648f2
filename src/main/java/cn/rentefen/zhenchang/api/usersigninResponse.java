/*
 * Parses the sign-in reply into a status object and a SIGNIN_DATA payload and serializes both
 * back. Each nested object does its own field mapping; this class only routes the status and data
 * keys to them.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SIGNIN_DATA;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "usersigninResponse")
public class usersigninResponse extends Model {

    @Column(name = "status")
    public STATUS status;

    @Column(name = "data")
    public SIGNIN_DATA data;

    public usersigninResponse() {
        super();
    }

    /**
     * Both fields are replaced with new objects on every non-null input, even when a key is
     * missing. A missing key passes null to that object's fromJson.
     */
    public void fromJson(JSONObject json) throws JSONException {
        if (json != null) {
            STATUS localstatus = new STATUS();
            localstatus.fromJson(json.optJSONObject("status"));
            this.status = localstatus;

            SIGNIN_DATA localdata = new SIGNIN_DATA();
            localdata.fromJson(json.optJSONObject("data"));
            this.data = localdata;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        // Each nested object is written only when set, so a newly constructed instance yields an
        // empty JSON object.
        if (status != null) {
            localItemObject.put("status", status.toJson());
        }

        if (data != null) {
            localItemObject.put("data", data.toJson());
        }

        return localItemObject;
    }
}
