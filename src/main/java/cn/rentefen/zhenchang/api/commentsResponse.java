/*
 * Parses a comment-list reply into a STATUS, a list of COMMENT objects, at most one MUSIC and a
 * PAGINATED, and writes the same shape back. toJson rebuilds the "data" nesting and always emits
 * both the "comments" and "music" arrays, even when they are empty.
 */
package cn.rentefen.zhenchang.api;

import cn.rentefen.zhenchang.api.data.COMMENT;
import cn.rentefen.zhenchang.api.data.MUSIC;
import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.rentefen.zhenchang.protocol.STATUS;
import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name="commentsResponse")
public class commentsResponse extends Model {
    @Column(name="status")
	public STATUS status;
	
	/**
	 * Only appended to by fromJson and never cleared, so parsing twice into one instance keeps the
	 * earlier comments and adds the new ones after them.
	 */
	public ArrayList<COMMENT> comments = new ArrayList<COMMENT>();
	public MUSIC music = null;
    @Column(name="paginated")
	public PAGINATED paginated;
	
    public void fromJson(JSONObject itemObject) throws JSONException {
		if (itemObject != null) {
			this.status = new STATUS();
			this.status.fromJson(itemObject.optJSONObject("status"));
			
			JSONObject dataArrayObject = itemObject.optJSONObject("data");
			// "comments" and "music" are read from inside the "data" object, while status and
			// paginated sit at the top level. A reply without "data" reads as neither.
			if (dataArrayObject == null) dataArrayObject = new JSONObject();
			JSONArray subItemArray = dataArrayObject.optJSONArray("comments");
			if(subItemArray!=null){
				for(int i=0; i<subItemArray.length(); i++){
					// getJSONObject throws JSONException when an element is not an object, which
					// ends the parse with status already set and earlier comments already added.
					JSONObject subItemObject = subItemArray.getJSONObject(i);
					COMMENT comment = new COMMENT();
					comment.fromJson(subItemObject);
					comments.add(comment);
				}
			}
			
			// Music arrives as an array but only its first entry is kept. For an array of three
			// tracks, music holds entry 0 and entries 1 and 2 are dropped, so toJson later writes
			// a one-element array.
			subItemArray = dataArrayObject.optJSONArray("music");
			if(subItemArray!=null && subItemArray.length()>0){
					JSONObject subItemObject = subItemArray.getJSONObject(0);
					music = new MUSIC();
					music.fromJson(subItemObject);
			}
			
			// paginated is replaced on every non-null parse, even when the reply has no
			// "paginated" key.
			this.paginated = new PAGINATED();
			this.paginated.fromJson(itemObject.optJSONObject("paginated"));
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		
		if(status!=null)localItemObject.put("status", status.toJson());
		
		JSONObject dataObj = new JSONObject();
		JSONArray itemJSONArray = new JSONArray();
		JSONObject itemJSONObject;
		for(int i=0; i<comments.size(); i++){
			COMMENT itemData = comments.get(i);
			itemJSONObject = itemData.toJson();
			itemJSONArray.put(itemJSONObject);
		}
		dataObj.put("comments", itemJSONArray);
		// A fresh array keeps music apart from the comments. An unset music gives an empty "music"
		// array, and a set one gives an array of exactly one element.
		itemJSONArray = new JSONArray();
		if(music!=null){
			itemJSONObject = music.toJson();
			itemJSONArray.put(itemJSONObject);
		}
		dataObj.put("music", itemJSONArray);
		localItemObject.put("data", dataObj);
		
		if(paginated!=null)localItemObject.put("paginated", paginated.toJson());
		
		return localItemObject;
	}
}
