/*
 * Models a product request: the session, an integer is_buy_sell value and five string fields for
 * kind, price, type, description and summary. fromJson loads every field from a JSON object, and
 * toJson writes them back under identical keys, adding the session last and only when one is set.
 * Price travels as a string, not as a number.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "reqproductRequest")
public class reqproductRequest extends Model {

    @Column(name = "session")
    public SESSION session;

    /**
     * A primitive int, so it is 0 before parsing and is always present in toJson output.
     */
    @Column(name = "is_buy_sell")
    public int is_buy_sell;

    @Column(name = "req_kind")
    public String req_kind;

    @Column(name = "req_price")
    public String req_price;

    @Column(name = "req_type")
    public String req_type;

    @Column(name = "req_desc")
    public String req_desc;

    @Column(name = "req_summary")
    public String req_summary;

    public reqproductRequest() {
        super();
    }

    /**
     * A missing key yields 0 for is_buy_sell and an empty string for each text field. A null
     * argument leaves every field as it was.
     */
    public void fromJson(JSONObject json) throws JSONException {
        if (json != null) {
            SESSION localSession = new SESSION();
            localSession.fromJson(json.optJSONObject("session"));
            this.session = localSession;

            this.is_buy_sell = json.optInt("is_buy_sell");
            this.req_kind = json.optString("req_kind");
            this.req_price = json.optString("req_price");
            this.req_type = json.optString("req_type");
            this.req_desc = json.optString("req_desc");
            this.req_summary = json.optString("req_summary");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        // String fields that are still null, as on a new object, are left out, because org.json's
        // put removes a key whose value is null.
        localItemObject.put("is_buy_sell", is_buy_sell);
        localItemObject.put("req_kind", req_kind);
        localItemObject.put("req_price", req_price);
        localItemObject.put("req_type", req_type);
        localItemObject.put("req_desc", req_desc);
        localItemObject.put("req_summary", req_summary);

        if (session != null) {
            localItemObject.put("session", session.toJson());
        }

        return localItemObject;
    }
}
