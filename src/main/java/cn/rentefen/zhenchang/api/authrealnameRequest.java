/*
 * Bundles a session with five strings (realname, auth_no, expire_date, chat_userid, chat_password)
 * and maps them to and from JSON under the same keys; the nested session is parsed into a new
 * SESSION and written only when present.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "authrealnameRequest")
public class authrealnameRequest extends Model{
	@Column(name = "session")
	public SESSION session;
	@Column(name = "realname")
	public String realname;
	@Column(name = "auth_no")
	public String auth_no;
	@Column(name = "expire_date")
	public String expire_date;
	@Column(name = "chat_userid")
	public String chat_userid;
	@Column(name = "chat_password")
	public String chat_password;

	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject !=null){
			SESSION session = new SESSION();
			session.fromJson(localJSONObject.optJSONObject("session"));
			this.session = session;
			
			// Each optString call yields an empty string for a missing key; expire_date is kept as
			// text and is not parsed as a date.
			realname = localJSONObject.optString("realname");
			auth_no = localJSONObject.optString("auth_no");
			expire_date = localJSONObject.optString("expire_date");
			chat_userid = localJSONObject.optString("chat_userid");
			chat_password = localJSONObject.optString("chat_password");
			
		}
	}
	
	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		localItemObject.put("realname", realname);
		localItemObject.put("auth_no", auth_no);
		localItemObject.put("expire_date", expire_date);
		localItemObject.put("chat_userid", chat_userid);
		localItemObject.put("chat_password", chat_password);
		
		// The session goes last and only when set, so a request without one serializes just the
		// five strings.
		if(null != session)
			localItemObject.put("session", session.toJson());
		
		return localItemObject;
	}
}
