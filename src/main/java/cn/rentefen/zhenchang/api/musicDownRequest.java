/*
 * Carries a single music_id for a download request, read with optString and written back under the
 * same key.
 */
package cn.rentefen.zhenchang.api;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="musicDownRequest")
public class musicDownRequest extends Model {
    @Column(name="music_id")
	public String music_id;
	
    /**
     * A null argument leaves music_id unchanged. A missing key gives an empty string.
     */
    public void fromJson(JSONObject itemObject) throws JSONException {
		if (itemObject != null) {
			this.music_id = itemObject.optString("music_id");
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		// A null music_id is removed by JSONObject.put, giving an empty object.
		localItemObject.put("music_id", this.music_id);
		
		return localItemObject;
	}
}
