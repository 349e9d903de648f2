// Stands in for the Umeng analytics SDK (no registry serves it): records the page visits it is told of and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

	/** "onResume <class> <appKey>" / "onPause <class>", in call order. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context, String appKey, String channel) {
		// The channel argument is dropped here, unlike the SDK, which reports it.
		calls.add("onResume " + context.getClass().getSimpleName() + " " + appKey);
	}

	public static void onPause(Context context) {
		calls.add("onPause " + context.getClass().getSimpleName());
	}
}
