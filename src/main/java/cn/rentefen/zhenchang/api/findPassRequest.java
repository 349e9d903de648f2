/*
 * Carries the four string fields of a password reset request, each mapped to a JSON key of the
 * same name in both directions.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="findPassRequest")
public class findPassRequest extends Model {
    @Column(name="name")
	public String name; // 用户名
    @Column(name="phone")
    public String phone; // 手机号码
    @Column(name="idcode")
    public String idcode; // 验证码
    @Column(name="new_passwd")
    public String new_passwd; // 新密码
	
    /**
     * With a non-null argument every field is overwritten, and an absent key reads as an empty
     * string. A null argument keeps the current values.
     */
    public void fromJson(JSONObject itemObject) throws JSONException {
		if (itemObject != null) {
			this.name = itemObject.optString("name");
			this.phone = itemObject.optString("phone");
			this.idcode = itemObject.optString("idcode");
			this.new_passwd = itemObject.optString("new_passwd");
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		// JSONObject.put removes a key whose value is null, so a request built without new_passwd
		// sends no "new_passwd" key at all.
		localItemObject.put("name", this.name);
		localItemObject.put("phone", this.phone);
		localItemObject.put("idcode", this.idcode);
		localItemObject.put("new_passwd", this.new_passwd);
		
		return localItemObject;
	}
}
