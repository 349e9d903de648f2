/*
 * Parses the sign-up reply into a status object and a SIGNUP_DATA payload and writes them back to
 * JSON. Apart from the payload type, it follows the same pattern as the sign-in reply, handing
 * each nested key to that type's own fromJson and toJson.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SIGNUP_DATA;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "usersignupResponse")
public class usersignupResponse extends Model {

    @Column(name = "status")
    public STATUS status;

    @Column(name = "data")
    public SIGNUP_DATA data;

    public usersignupResponse() {
        super();
    }

    /**
     * Status is parsed before data. For non-null input, both fields end up non-null whichever keys
     * the reply contained.
     */
    public void fromJson(JSONObject json) throws JSONException {
        if (json != null) {
            STATUS localStatus = new STATUS();
            localStatus.fromJson(json.optJSONObject("status"));
            this.status = localStatus;

            SIGNUP_DATA localData = new SIGNUP_DATA();
            localData.fromJson(json.optJSONObject("data"));
            this.data = localData;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        // Unset fields are skipped, so only keys with objects behind them appear in the output.
        if (status != null) {
            localItemObject.put("status", status.toJson());
        }

        if (data != null) {
            localItemObject.put("data", data.toJson());
        }

        return localItemObject;
    }
}
