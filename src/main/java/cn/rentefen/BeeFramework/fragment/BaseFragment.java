/*
 * Fragment that can be registered as a model response listener. The default OnMessageResponse
 * ignores every reply, so subclasses override it.
 */
package cn.rentefen.BeeFramework.fragment;

import android.support.v4.app.Fragment;

import cn.rentefen.BeeFramework.model.BusinessResponse;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment implements BusinessResponse {

	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
	}
}
