/*
 * Carries a product list query made of a SESSION, an integer is_buy_sell flag, a keyword and a
 * PAGINATION. It is converted to and from JSON with same-named keys.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.PAGINATION;
import cn.rentefen.zhenchang.protocol.SESSION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="productListRequest")
public class productListRequest extends Model {
    @Column(name="session")
	public SESSION session; // 用户会话结构体
	
    @Column(name="is_buy_sell")
	public int is_buy_sell;
    @Column(name="keyword")
	public String keyword; // 搜索关键字
	
    @Column(name="pagination")
	public PAGINATION pagination; // 分页结构体
	
    /**
     * With a non-null argument both nested objects are always recreated. An absent is_buy_sell
     * becomes 0 and an absent keyword becomes an empty string.
     */
    public void fromJson(JSONObject itemObject) throws JSONException {
		if (itemObject != null) {
			this.session = new SESSION();
			this.session.fromJson(itemObject.optJSONObject("session"));
			this.is_buy_sell = itemObject.optInt("is_buy_sell");
			this.keyword = itemObject.optString("keyword");
			this.pagination = new PAGINATION();
			this.pagination.fromJson(itemObject.optJSONObject("pagination"));
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		// Nested objects are written only when set, while is_buy_sell is always written, as 0 by
		// default. A null keyword is removed by JSONObject.put.
		if(session!=null)localItemObject.put("session", this.session.toJson());
		
		localItemObject.put("is_buy_sell", this.is_buy_sell);
		localItemObject.put("keyword", this.keyword);
		
		if(pagination!=null)localItemObject.put("pagination", this.pagination.toJson());
		
		return localItemObject;
	}
}
