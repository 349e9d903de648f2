/*
 * Provides the request path every model here uses. A model builds a request, and post serialises
 * it into the form field json, sends it through the model's BeeQuery, and on return fills a
 * STATUS, runs the model's Reply only on success, and always notifies the model's listeners last.
 * The paging helpers hold the shared rule of PAGE_COUNT rows per page and the choice between
 * refilling and appending. load and save keep one JSON document per name in the app's cache
 * directory, and they swallow errors so that a missing or broken file reads as null.
 */
package cn.rentefen.zhenchang.api.model;

import android.content.Context;

import cn.external.activeandroid.Model;
import cn.rentefen.BeeFramework.model.BaseModel;
import cn.rentefen.BeeFramework.model.BeeCallback;
import cn.rentefen.BeeFramework.model.BeeQuery;
import cn.rentefen.zhenchang.api.data.ALBUM;
import cn.rentefen.zhenchang.api.data.a_AlbumList;
import cn.rentefen.zhenchang.protocol.PAGINATED;
import cn.rentefen.zhenchang.protocol.PAGINATION;
import cn.rentefen.zhenchang.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plumbing shared by the models: posting a request, reading the reply status, paging and the
 * small JSON cache kept in the cache directory.
 */
final class ModelHelper {

	/**
	 * Rows per page in every paged request; page() divides the held row count by this value.
	 */
	static final int PAGE_COUNT = 10;

	/** Parses a successful reply into the model; runs before the listeners are told. */
	interface Reply {
		void ok(JSONObject jo) throws JSONException;
	}

	/**
	 * A fresh params map is made on each call because post puts the json field into it.
	 */
	static void post(BaseModel model, BeeQuery aq, String path, Object request, STATUS lastStatus, Reply reply) {
		post(model, aq, path, request, new HashMap<String, Object>(), lastStatus, reply);
	}

	/**
	 * Posts request (a Model or a JSONObject) as the form field "json"; other params (files)
	 * go along as they are. The reply's status is copied into lastStatus (when given), a
	 * successful reply goes to reply.ok, then every listener of the model is told, on failure
	 * too.
	 */
	static void post(final BaseModel model, BeeQuery aq, String path, Object request, Map<String, Object> params,
			final STATUS lastStatus, final Reply reply) {
		try {
			// A Model is turned into its JSON first, and anything else is sent through toString.
			// If toJson throws, json is left out and the request is still sent.
			params.put("json", (request instanceof Model ? ((Model) request).toJson() : request).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The model's own callback runs first, before the status is read or any data is
				// changed.
				model.callback(url, jo, status);
				// When the caller gives no lastStatus, a throwaway STATUS is used so the success
				// check still works.
				STATUS st = (lastStatus != null) ? lastStatus : new STATUS();
				// The status is reset before parsing, so fields the new reply leaves out don't
				// keep values from an earlier call on the same lastStatus.
				st.succeed = 0;
				st.error_code = 0;
				st.error_desc = "";
				try {
					if (jo != null) {
						st.fromJson(jo.optJSONObject("status"));
						// Only succeed == 1 counts as success; any other value skips reply.ok, and
						// the model's data stays as it was.
						if (st.succeed == 1 && reply != null)
							reply.ok(jo);
					} else {
						// With no JSON at all, as on a network or HTTP failure, the AJAX layer's
						// code and message are copied into error_code and error_desc.
						st.error_code = status.getCode();
						st.error_desc = status.getMessage() != null ? status.getMessage() : "";
					}
				} catch (JSONException e) {
					// A parse error from the status or from reply.ok is printed and swallowed, and
					// listeners are still told; reply.ok may have changed part of the data before
					// it threw.
					e.printStackTrace();
				}
				// This is always reached, on success or failure, and after reply.ok, so listeners
				// see the data already updated.
				model.OnMessageResponse(url, jo, status);
			}
		};
		// Replies are parsed as JSONObject, and params carries json plus any file parts.
		cb.url(path).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	/** Adds the file at path as the part name (nothing for an empty path). */
	static Map<String, Object> file(Map<String, Object> params, String name, String path) {
		if (path != null && path.length() > 0)
			params.put(name, new File(path));
		return params;
	}

	/** A request with no class of its own: key, value, key, value...; Model values as JSON. */
	static JSONObject json(Object... pairs) {
		JSONObject obj = new JSONObject();
		try {
			// pairs must have an even length and String keys; an odd count makes pairs[i + 1]
			// throw ArrayIndexOutOfBoundsException, and a non-String key throws
			// ClassCastException.
			for (int i = 0; i < pairs.length; i += 2) {
				Object value = pairs[i + 1];
				obj.put((String) pairs[i], value instanceof Model ? ((Model) value).toJson() : value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/** Page 1 for a first load, else the page after the rows already held. */
	static PAGINATION page(boolean first, int loaded) {
		PAGINATION pagination = new PAGINATION();
		// For example, holding 20 rows gives 20 / 10 + 1 = 3, and a first load is page 1 whatever
		// the count.
		pagination.page = first ? 1 : loaded / PAGE_COUNT + 1;
		pagination.count = PAGE_COUNT;
		return pagination;
	}

	/** Refills list in place (first page) or appends to it. */
	static <T> void fill(ArrayList<T> list, List<T> items, boolean first) {
		// The list is cleared in place rather than replaced, so anyone holding a reference to list
		// sees the new rows.
		if (first)
			list.clear();
		// When items is null, the list is left cleared on a first page or unchanged on a
		// more-load.
		if (items != null)
			list.addAll(items);
	}

	/** Reads a page of albums into data: refilled (first page) or appended, with its paging and time. */
	static Reply albums(final a_AlbumList data, final boolean first) {
		return new Reply() {
			public void ok(JSONObject jo) throws JSONException {
				// The paging is replaced even on a more-load, so it always describes the last page
				// fetched.
				data.paginated = albumPage(jo, data.album_list, first);
				data.lastUpdateTime = System.currentTimeMillis();
			}
		};
	}

	/** Reads a page of albums into list (refilled on the first page, else appended); gives its paging. */
	static PAGINATED albumPage(JSONObject jo, ArrayList<ALBUM> list, boolean first) throws JSONException {
		// The reply is parsed into a throwaway a_AlbumList, so the caller's list is changed only
		// by fill.
		a_AlbumList page = new a_AlbumList();
		page.fromJson(wrap(jo, "album_list"));
		fill(list, page.album_list, first);
		return page.paginated;
	}

	/** {key: reply.data, paginated: reply.paginated}: the shape the a_* fromJson read. */
	static JSONObject wrap(JSONObject jo, String key) throws JSONException {
		JSONObject obj = new JSONObject();
		// opt gives null for a missing key, and org.json's put with a null value removes the key,
		// so the result then lacks it.
		obj.put(key, jo.opt("data"));
		obj.put("paginated", jo.opt("paginated"));
		return obj;
	}

	static JSONObject load(Context context, String name) {
		File file = new File(context.getCacheDir(), name);
		// A missing file gives null, and callers pass that to fromJson unchanged.
		if (!file.exists())
			return null;
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized to the file length, and the loop keeps reading because one read
			// may return fewer bytes than asked.
			byte[] buf = new byte[(int) file.length()];
			int n = 0;
			while (n < buf.length) {
				int r = in.read(buf, n, buf.length - n);
				// If the file ends early, only the n bytes already read are decoded.
				if (r < 0) break;
				n += r;
			}
			in.close();
			return new JSONObject(new String(buf, 0, n, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	static void save(Context context, String name, Model data) {
		try {
			// Any earlier file of that name is overwritten, and failures are printed, not thrown.
			FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), name));
			out.write(data.toJson().toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
