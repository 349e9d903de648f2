/*
 * Base for request models. Each model owns a BeeQuery bound to its context and an ordered,
 * duplicate-free list of BusinessResponse listeners, which OnMessageResponse notifies in
 * registration order.
 */
package cn.rentefen.BeeFramework.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {

	protected Context mContext;
	protected BeeQuery aq;
	private ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		mContext = context;
		aq = new BeeQuery(context);
	}

	public void addResponseListener(BusinessResponse listener) {
		// Adding the same listener twice is ignored, so a listener is never told twice about one
		// reply.
		if (!businessResponseArrayList.contains(listener)) {
			businessResponseArrayList.add(listener);
		}
	}

	public void removeResponseListener(BusinessResponse listener) {
		businessResponseArrayList.remove(listener);
	}

	/**
	 * Called first in every request callback, jo being null on failure. It tells no listener:
	 * models parse and store the reply, then call OnMessageResponse.
	 */
	public void callback(String url, JSONObject jo, AjaxStatus status) {
	}

	/**
	 * Tells every listener; one removed meanwhile (even by an earlier listener) is skipped.
	 */
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
		// The loop walks a snapshot, so a listener can register or remove listeners during
		// notification without a ConcurrentModificationException. A listener added meanwhile is
		// first told on the next reply.
		ArrayList<BusinessResponse> listeners = new ArrayList<BusinessResponse>(businessResponseArrayList);
		for (BusinessResponse listener : listeners) {
			if (!businessResponseArrayList.contains(listener)) {
				continue;
			}
			try {
				listener.OnMessageResponse(url, jo, status);
			} catch (JSONException e) {
				// A JSONException from one listener is logged and does not stop the remaining
				// listeners from being told.
				e.printStackTrace();
			}
		}
	}
}
