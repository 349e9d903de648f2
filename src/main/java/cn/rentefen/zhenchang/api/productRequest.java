/*
 * Holds the session and product id sent for a product request, with column annotations that map
 * both fields to a table. fromJson fills the fields from a JSON object and toJson rebuilds one, so
 * an object built by hand or read from JSON serializes to the same two keys.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "productRequest")
public class productRequest extends Model {

    @Column(name = "session")
    public SESSION session;

    @Column(name = "product_id")
    public String product_id;

    public productRequest() {
        super();
    }

    /**
     * A null argument leaves the fields unchanged. A missing product_id becomes an empty string,
     * because that is what optString returns by default.
     */
    public void fromJson(JSONObject json) throws JSONException {
        if (json != null) {
            SESSION localSession = new SESSION();
            localSession.fromJson(json.optJSONObject("session"));
            this.session = localSession;

            this.product_id = json.optString("product_id");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        localItemObject.put("product_id", product_id);

        // The session key is written only when a session is set. product_id is always put, but
        // org.json drops the key when its value is null.
        if (session != null) {
            localItemObject.put("session", session.toJson());
        }

        return localItemObject;
    }
}
