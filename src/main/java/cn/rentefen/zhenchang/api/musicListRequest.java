/*
 * Carries a music list query made of actor_id, keyword, three integer flags and a PAGINATION. Each
 * is mapped to a same-named JSON key in both directions.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.protocol.PAGINATION;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="musicListRequest")
public class musicListRequest extends Model {
    @Column(name="actor_id")
    public String actor_id;
    @Column(name="keyword")
	public String keyword;
    @Column(name="is_hot")
	public int is_hot; // 是否热词
    @Column(name="is_bell")
	public int is_bell; // 是否铃声
    @Column(name="search_type")
	public int search_type;
    @Column(name="pagination")
	public PAGINATION pagination;// 分页结构体
	
    /**
     * optInt turns an absent or non-numeric flag into 0, and optString turns an absent string into
     * an empty string. A non-null argument therefore overwrites every field.
     */
    public void fromJson(JSONObject itemObject) throws JSONException {
		if (itemObject != null) {
			this.pagination = new PAGINATION();
			this.pagination.fromJson(itemObject.optJSONObject("pagination"));
			this.actor_id = itemObject.optString("actor_id");
			this.is_hot = itemObject.optInt("is_hot");
			this.is_bell = itemObject.optInt("is_bell");
			this.keyword = itemObject.optString("keyword");
			this.search_type = itemObject.optInt("search_type");
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		// The int flags are always written, as 0 when unset, while null strings are dropped by
		// JSONObject.put. A fresh request with no pagination serializes to just is_hot, is_bell
		// and search_type, all 0.
		localItemObject.put("actor_id", this.actor_id);
		localItemObject.put("keyword", this.keyword);
		localItemObject.put("is_hot", this.is_hot);
		localItemObject.put("is_bell", this.is_bell);
		localItemObject.put("search_type", this.search_type);
		if(pagination!=null)localItemObject.put("pagination", this.pagination.toJson());
		
		return localItemObject;
	}
}
