/*
 * Caches the server base URL in a static field on first use, and rewrites relative callback URLs
 * in ajax before the request is handed to AQuery.
 */
package cn.rentefen.BeeFramework.model;

import android.content.Context;

import cn.rentefen.BeeFramework.Utils.Utils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

/**
 * AQuery that resolves relative request paths ("/main_page") against the API server named by the
 * manifest meta-data API_SERVER. The url handed back to callbacks is the full one, so it still ends
 * with the path.
 */
public class BeeQuery extends AQuery {

	private static String serverUrl;
	private Context mContext;

	public BeeQuery(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 2 is the development environment (shows the bug view); this build is a release build.
	 */
	public static int environment() {
		return 1;
	}

	public static String baseUrl(Context context) {
		// The cache is filled only when the meta-data exists, so a missing key is looked up again
		// on every call and yields an empty base.
		if (serverUrl == null) {
			String url = Utils.getAppKey(context, "API_SERVER");
			if (url != null) {
				// Trailing slashes are stripped so that the join in ajax never doubles one:
				// "base//" becomes "base", then "base" + "/x" gives "base/x".
				while (url.endsWith("/")) {
					url = url.substring(0, url.length() - 1);
				}
				serverUrl = url;
			}
		}
		return serverUrl == null ? "" : serverUrl;
	}

	@Override
	public <K> AQuery ajax(AjaxCallback<K> callback) {
		String url = callback.getUrl();
		// Only paths starting with "/" are prefixed; absolute URLs pass through unchanged.
		if (url != null && url.startsWith("/")) {
			callback.url(baseUrl(mContext) + url);
		}
		return super.ajax(callback);
	}
}
