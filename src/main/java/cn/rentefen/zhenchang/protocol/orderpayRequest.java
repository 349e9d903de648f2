/*
 * Carries a session and a numeric order id between JSON and a persisted model row: fromJson fills
 * the fields, and toJson rebuilds an object with the keys "session" and "order_id".
 */
package cn.rentefen.zhenchang.protocol;

import cn.external.activeandroid.Model;
import cn.external.activeandroid.annotation.Column;
import cn.external.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "orderpayRequest")
public class orderpayRequest extends Model {


	public void fromJson(JSONObject obj) throws JSONException {
		

		if (obj != null) {

			SESSION session = new SESSION();
			session.fromJson(obj.optJSONObject("session"));
			this.session = session;	

			// optInt yields 0 when "order_id" is missing or is not a number, so an id of 0 cannot
			// be told apart from an absent one.
			order_id = obj.optInt("order_id");

		}
	}

	public JSONObject toJson() throws JSONException
	 {
		JSONObject obj = new JSONObject();
	 	JSONArray jsonarr = new JSONArray();
		


		  if(session!=null){
		  JSONObject sessionobj= session.toJson();
			obj.put("session", sessionobj);
		  }

		obj.put("order_id", order_id);
	 	return obj;
	 	}
	 @Column(name = "session")
	public SESSION session;
	 @Column(name = "order_id")
	public int order_id;
}
