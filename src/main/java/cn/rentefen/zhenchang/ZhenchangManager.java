package cn.rentefen.zhenchang;

import android.content.Context;

import cn.rentefen.BeeFramework.Utils.Utils;

/**
 * Service keys from the manifest's application meta-data.
 */
public class ZhenchangManager {

	/** Push service API key (meta-data "api_key"). */
	public static String getPushKey(Context context) {
		return Utils.getAppKey(context, "api_key");
	}

	/** Analytics key (meta-data "UMENG_APPKEY"), null when absent. */
	public static String getUmengKey(Context context) {
		return Utils.getAppKey(context, "UMENG_APPKEY");
	}
}
