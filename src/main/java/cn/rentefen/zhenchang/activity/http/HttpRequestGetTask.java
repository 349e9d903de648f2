/*
 * Runs OpenPlatformProvider.request in doInBackground and passes the outcome to HttpCallListener
 * in onPostExecute, on the UI thread. The Boolean arguments given to execute are never read.
 */
package cn.rentefen.zhenchang.activity.http;

import android.os.AsyncTask;

import com.ailk.openplatform.entitys.OpenPlatformProvider;

import java.util.Map;

/**
 * Runs one open-platform request off the UI thread and hands the reply text to the listener on
 * the UI thread. The listener always gets a string: on failure a JSON error reply.
 */
public class HttpRequestGetTask extends AsyncTask<Boolean, Void, String> {

	/**
	 * Used in place of a reply so the listener parses the same returnCode/description shape it
	 * gets from a server error.
	 */
	private static final String ERROR_REPLY = "{\"returnCode\":\"-1\",\"description\":\"网络连接失败，请稍后再试\"}";

	private OpenPlatformProvider provider;
	private Map<String, String> params;
	private HttpCallListener listener;

	public HttpRequestGetTask(OpenPlatformProvider provider, Map<String, String> params, HttpCallListener listener) {
		this.provider = provider;
		this.params = params;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Boolean... args) {
		try {
			// Any exception becomes null, so onPostExecute can substitute ERROR_REPLY.
			return provider.request(params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// A null or empty result becomes ERROR_REPLY; with no listener the result is dropped.
		if (listener != null)
			listener.onReceived(result == null || result.length() == 0 ? ERROR_REPLY : result);
	}
}
