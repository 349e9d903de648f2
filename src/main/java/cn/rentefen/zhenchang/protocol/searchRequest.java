/*
 * Maps a search request's pagination and filter between JSON and model columns, handing each
 * nested object to its own fromJson and toJson.
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "searchRequest")
public class searchRequest extends Model {


	public void fromJson(JSONObject obj) throws JSONException {
		

		if (obj != null) {

			// Whenever obj is non-null, both fields are replaced by new objects, even when a key
			// is absent and optJSONObject returns null.
			PAGINATION pagination = new PAGINATION();
			pagination.fromJson(obj.optJSONObject("pagination"));
			this.pagination = pagination;	

			FILTER filter = new FILTER();
			filter.fromJson(obj.optJSONObject("filter"));
			this.filter = filter;	

		}
	}

	public JSONObject toJson() throws JSONException
	 {
		JSONObject obj = new JSONObject();
		


		  // Null fields are left out of the output rather than written as JSON null.
		  if(pagination!=null){
			obj.put("pagination", pagination.toJson());
		  }

		  if(filter!=null){
			obj.put("filter", filter.toJson());
		  }

	 	return obj;
	 	}
	 @Column(name = "pagination")
	public PAGINATION pagination;
	 @Column(name = "filter")
	public FILTER filter;
}
