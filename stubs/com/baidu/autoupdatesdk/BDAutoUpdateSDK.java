// Stands in for the Baidu auto-update SDK (no registry serves it): there is never a newer build, so the flow ends at once.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BDAutoUpdateSDK {

	/** Calls back onCheckComplete on the main thread. */
	public static void uiUpdateAction(Context context, final UICheckUpdateCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCheckComplete();
				}
			}
		});
	}
}
