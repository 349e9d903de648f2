/*
 * Carries a request naming one product_id together with the user SESSION. Both are mapped to and
 * from same-named JSON keys.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="expireproductRequest")
public class expireproductRequest extends Model {
    @Column(name="product_id")
	public String product_id;
	
    @Column(name="session")
	public SESSION session;
	
    /**
     * Only a non-null argument has any effect. In that case session is always recreated, and a
     * missing "product_id" reads as an empty string.
     */
    public void fromJson(JSONObject itemObject) throws JSONException {
		if (itemObject != null) {
			this.session = new SESSION();
			this.session.fromJson(itemObject.optJSONObject("session"));
			this.product_id = itemObject.optString("product_id");
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		// A null product_id is dropped from the output by JSONObject.put. session is written only
		// when set.
		localItemObject.put("product_id", this.product_id);
		if(session!=null)localItemObject.put("session", session.toJson());
		
		return localItemObject;
	}
}
