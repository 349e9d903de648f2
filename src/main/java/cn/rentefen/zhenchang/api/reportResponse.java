/*
 * Reads and writes the server's reply to a report, which carries only a status object. fromJson
 * and toJson mirror each other over that single status key.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "reportResponse")
public class reportResponse extends Model {

    @Column(name = "status")
    public STATUS status;

    public reportResponse() {
        super();
    }

    /**
     * Whenever the input is non-null, status is set to a new STATUS. After parsing it is therefore
     * not null, even if the reply lacked a status object.
     */
    public void fromJson(JSONObject json) throws JSONException {
        if (json != null) {
            STATUS localStatus = new STATUS();
            localStatus.fromJson(json.optJSONObject("status"));
            this.status = localStatus;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        if (status != null) {
            localItemObject.put("status", status.toJson());
        }

        return localItemObject;
    }
}
