/*
 * Sign-up reply data that holds a session and a user. Each is parsed by its own fromJson from the
 * matching nested object, and each is serialised back under the same key.
 */
package cn.rentefen.zhenchang.protocol;

import cn.rentefen.zhenchang.api.data.USER;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of a sign-up reply: the new session and the user.
 */
@Table(name = "SIGNUP_DATA")
public class SIGNUP_DATA extends Model {

    @Column(name = "session")
    public SESSION session;

    @Column(name = "user")
    public USER user;

    public SIGNUP_DATA() {
        super();
    }

    public void fromJson(JSONObject subItemObject) throws JSONException {
    	if(null == subItemObject) {
    		return;
    	}

    	// The session is built separately from the shared SESSION instance. It is set even without
    	// a nested session object, in which case its ids stay empty.
    	SESSION session = new SESSION();
    	session.fromJson(subItemObject.optJSONObject("session"));
    	this.session = session;

    	USER user = new USER();
    	user.fromJson(subItemObject.optJSONObject("user"));
    	this.user = user;
    }

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		// A null member is skipped, so the output carries only the parts that are present.
		if(null != session) {
			localItemObject.put("session", this.session.toJson());
		}
		if(null != user) {
			localItemObject.put("user", this.user.toJson());
		}
        return localItemObject;
    }
}
