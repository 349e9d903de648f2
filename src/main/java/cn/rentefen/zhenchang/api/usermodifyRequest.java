/*
 * Carries a profile update: the session, a new password, full name, mobile phone, overview text
 * and an integer sex value. fromJson reads them from a JSON object, and toJson writes them back
 * under the same keys, adding the session only when present.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "usermodifyRequest")
public class usermodifyRequest extends Model {

    @Column(name = "session")
    public SESSION session;

    @Column(name = "new_passwd")
    public String new_passwd;

    @Column(name = "user_fullname")
    public String user_fullname;

    @Column(name = "mobile_phone")
    public String mobile_phone;

    @Column(name = "overview")
    public String overview;

    /**
     * A primitive int, so it is 0 until set and toJson always emits it.
     */
    @Column(name = "sex")
    public int sex;

    public usermodifyRequest() {
        super();
    }

    /**
     * Absent string keys become empty strings and an absent sex becomes 0. Parsing therefore
     * cannot tell a missing field from one sent as empty or zero.
     */
    public void fromJson(JSONObject json) throws JSONException {
        if (json != null) {
            SESSION localSession = new SESSION();
            localSession.fromJson(json.optJSONObject("session"));
            this.session = localSession;

            this.new_passwd = json.optString("new_passwd");
            this.user_fullname = json.optString("user_fullname");
            this.mobile_phone = json.optString("mobile_phone");
            this.overview = json.optString("overview");
            this.sex = json.optInt("sex");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        // Fields left null are dropped from the output by org.json's put, so a caller can omit a
        // value by leaving it null. Empty strings produced by fromJson are still written.
        localItemObject.put("new_passwd", new_passwd);
        localItemObject.put("user_fullname", user_fullname);
        localItemObject.put("mobile_phone", mobile_phone);
        localItemObject.put("overview", overview);
        localItemObject.put("sex", sex);

        if (session != null) {
            localItemObject.put("session", session.toJson());
        }

        return localItemObject;
    }
}
