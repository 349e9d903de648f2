// Stands in for the carrier's open-platform SDK (billing and sign-in; no registry serves it): keeps the access token and its phone in the preferences given.
package com.ailk.openplatform.utils;

import android.content.SharedPreferences;

import com.ailk.openplatform.task.Oauth2AccessToken;

public class OauthUtil {

	public static final String KEY_ACCESS_TOKEN = "openplatform_access_token";
	public static final String KEY_TOKEN_PHONE = "openplatform_token_phone";

	/** The saved token, "" when none. */
	public static String getAccessToken(SharedPreferences prefs) {
		return prefs.getString(KEY_ACCESS_TOKEN, "");
	}

	/** The phone saved with the token, "" when none. */
	public static String getTokenPhone(SharedPreferences prefs) {
		return prefs.getString(KEY_TOKEN_PHONE, "");
	}

	public static void saveOauth(SharedPreferences prefs, Oauth2AccessToken token) {
		prefs.edit().putString(KEY_ACCESS_TOKEN, token.getToken()).putString(KEY_TOKEN_PHONE, token.getPhone()).commit();
	}

	public static void setTokenPhone(SharedPreferences prefs, String phone) {
		prefs.edit().putString(KEY_TOKEN_PHONE, phone).commit();
	}
}
