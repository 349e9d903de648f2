/*
 * Parses the reply to the phone code request, which holds only a status object, and can
 * re-serialize it under the same status key.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "reqIdCodeResponse")
public class reqIdCodeResponse extends Model {

    @Column(name = "status")
    public STATUS status;

    public reqIdCodeResponse() {
        super();
    }

    public void fromJson(JSONObject json) throws JSONException {
        // A non-null argument always produces a new STATUS. It is built from optJSONObject's
        // result, which is null when the status key is absent.
        if (json != null) {
            STATUS localstatus = new STATUS();
            localstatus.fromJson(json.optJSONObject("status"));
            this.status = localstatus;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        // Only a null status, as on a freshly constructed object, leaves the status key out.
        if (status != null) {
            localItemObject.put("status", status.toJson());
        }

        return localItemObject;
    }
}
