/*
 * Carries a report submission: the session plus four string fields for the report type, collection
 * type, target id and report text. fromJson copies them out of a JSON object and toJson writes the
 * same keys back. The column annotations let the same object be stored as a table row.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "reportRequest")
public class reportRequest extends Model {

    @Column(name = "session")
    public SESSION session;

    @Column(name = "report_type")
    public String report_type;

    @Column(name = "coll_type")
    public String coll_type;

    @Column(name = "target_id")
    public String target_id;

    @Column(name = "report_contents")
    public String report_contents;

    public reportRequest() {
        super();
    }

    /**
     * Each missing string key yields an empty string, so a parsed request never holds null text
     * fields. A null argument changes nothing.
     */
    public void fromJson(JSONObject json) throws JSONException {
        if (json != null) {
            // A fresh SESSION replaces any earlier one even when the JSON has no session object.
            // In that case optJSONObject passes null to SESSION.fromJson.
            SESSION localSession = new SESSION();
            localSession.fromJson(json.optJSONObject("session"));
            this.session = localSession;

            this.report_type = json.optString("report_type");
            this.coll_type = json.optString("coll_type");
            this.target_id = json.optString("target_id");
            this.report_contents = json.optString("report_contents");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        // String fields that are null are dropped by org.json's put rather than written as JSON
        // null.
        localItemObject.put("report_type", report_type);
        localItemObject.put("coll_type", coll_type);
        localItemObject.put("target_id", target_id);
        localItemObject.put("report_contents", report_contents);

        if (session != null) {
            localItemObject.put("session", session.toJson());
        }

        return localItemObject;
    }
}
