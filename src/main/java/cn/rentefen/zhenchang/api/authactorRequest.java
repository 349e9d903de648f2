/*
 * Gathers a session and eleven string fields for a request and converts them to and from JSON
 * under matching keys. fromJson rebuilds the SESSION from the nested "session" object and reads
 * each string with optString. toJson writes the strings first and appends the session only when
 * one is set.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "authactorRequest")
public class authactorRequest extends Model{
	@Column(name = "session")
	public SESSION session;
	@Column(name = "uname")
	public String uname;
	@Column(name = "artname")
	public String artname;
	@Column(name = "realname")
	public String realname;
	@Column(name = "arrkind")
	public String arrkind;
	@Column(name = "arrgroup")
	public String arrgroup;
	@Column(name = "arraddress")
	public String arraddress;
	@Column(name = "cname")
	public String cname;
	@Column(name = "cmobile")
	public String cmobile;
	@Column(name = "cphone")
	public String cphone;
	@Column(name = "caddress")
	public String caddress;
	@Column(name = "overview")
	public String overview;

	public void fromJson(JSONObject localJSONObject) throws JSONException{
		// A null input changes nothing, so the fields keep their earlier values.
		if(localJSONObject !=null){
			// The SESSION is replaced on every non-null parse, even if "session" is missing, in
			// which case its fromJson receives null.
			SESSION session = new SESSION();
			session.fromJson(localJSONObject.optJSONObject("session"));
			this.session = session;
			
			// Missing keys become empty strings, so after a parse none of these string fields is
			// null.
			uname = localJSONObject.optString("uname");
			artname = localJSONObject.optString("artname");
			realname = localJSONObject.optString("realname");
			arrkind = localJSONObject.optString("arrkind");
			arrgroup = localJSONObject.optString("arrgroup");
			arraddress = localJSONObject.optString("arraddress");
			cname = localJSONObject.optString("cname");
			cmobile = localJSONObject.optString("cmobile");
			cphone = localJSONObject.optString("cphone");
			caddress = localJSONObject.optString("caddress");
			overview = localJSONObject.optString("overview");
		}
	}
	
	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		// put drops keys whose value is null, so a request filled in by code may lack keys that a
		// parsed one always has.
		localItemObject.put("uname", uname);
		localItemObject.put("artname", artname);
		localItemObject.put("realname", realname);
		localItemObject.put("arrkind", arrkind);
		localItemObject.put("arrgroup", arrgroup);
		localItemObject.put("arraddress", arraddress);
		localItemObject.put("cname", cname);
		localItemObject.put("cmobile", cmobile);
		localItemObject.put("cphone", cphone);
		localItemObject.put("caddress", caddress);
		localItemObject.put("overview", overview);
		
		if(null != session)
			localItemObject.put("session", session.toJson());
		
		return localItemObject;
	}
}
