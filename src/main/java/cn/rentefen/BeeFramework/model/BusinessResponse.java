/*
 * Callback contract between models and screens. Implementations may throw JSONException while
 * reading a reply, and BaseModel catches and logs it separately for each listener.
 */
package cn.rentefen.BeeFramework.model;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Told of every finished request of a model it is registered with. The url ends with the request
 * path (e.g. "/user/info"); jo is null when the request failed.
 */
public interface BusinessResponse {
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
