/*
 * Wraps a single article_id string for JSON round trips: fromJson reads it and toJson writes it
 * back.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "articleInfoRequest")
public class articleInfoRequest extends Model{
	@Column(name="article_id")
	public String article_id;

	public void fromJson(JSONObject localJSONObject) throws JSONException{
		if(localJSONObject !=null){
			// optString gives an empty string when the key is missing.
			article_id = localJSONObject.optString("article_id");
			
		}
	}
	
	@Override
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		
		// A null article_id makes put drop the key instead of writing a null value.
		localItemObject.put("article_id", article_id);
		return localItemObject;
	}
}
