// Stands in for the carrier's open-platform SDK (billing and sign-in; no registry serves it). No request leaves
// the device: request() answers from the stand-in's own state. Nobody is subscribed to the data package and
// orders are refused as unpaid, unless a test calls setSubscribedForTest(true).
package com.ailk.openplatform.entitys;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the platform: its URL, the app's credentials and header values. request(body) gives the
 * reply text, JSON with "returnCode" ("000000" = ok) and "description":
 * sendLoginCode issues an SMS code (read it with getLoginCode); codeAuthToken trades the phone and that
 * code for a "token"; qrySubedProducts lists "subedProducts" (the data package only while subscribed);
 * orderConfirm with updateType 1 is refused with "8888" (unpaid) unless subscribed, updateType 2 ends the
 * subscription. An unknown token gets "40307".
 */
public class OpenPlatformProvider {

	public static final String PRODUCT_ID = "0000002136";

	/** Every request made, oldest first: the body values plus "url". */
	public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static boolean subscribed;
	private static String subTime = "";
	private static final Map<String, String> loginCodes = new HashMap<String, String>(); // phone -> code
	private static final Map<String, String> tokens = new HashMap<String, String>(); // token -> phone
	private static final Random random = new Random();

	private final String url;
	private final OpenConsumer consumer;
	private final Map<String, String> headerParams;
	private final Context context;

	public OpenPlatformProvider(String url, OpenConsumer consumer, Map<String, String> headerParams, Context context) {
		this.url = url;
		this.consumer = consumer;
		this.headerParams = headerParams;
		this.context = context;
	}

	/** Only for tests: whether the data package counts as subscribed (paid). */
	public static synchronized void setSubscribedForTest(boolean value) {
		subscribed = value;
		subTime = value ? new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) : "";
	}

	public static synchronized boolean isSubscribed() {
		return subscribed;
	}

	/** The last SMS code sent to that phone and not yet used, or null. */
	public static synchronized String getLoginCode(String phone) {
		return loginCodes.get(phone);
	}

	public String getUrl() {
		return url;
	}

	/** Performs the request with these body values and returns the reply text. */
	public String request(Map<String, String> bodyParams) {
		Map<String, String> body = new HashMap<String, String>();
		if (bodyParams != null) {
			body.putAll(bodyParams);
		}
		Map<String, String> record = new HashMap<String, String>(body);
		record.put("url", url);
		requests.add(record);
		try {
			synchronized (OpenPlatformProvider.class) {
				return answer(url == null ? "" : url, body).toString();
			}
		} catch (JSONException e) {
			return "{\"returnCode\":\"9999\",\"description\":\"系统错误\"}";
		}
	}

	private static JSONObject answer(String url, Map<String, String> body) throws JSONException {
		if (url.endsWith("/verifyCode/sendLoginCode")) {
			String phone = value(body, "callNumber");
			if (phone.length() == 0) {
				return reply("40001", "手机号码不能为空");
			}
			loginCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
			return reply("000000", "验证码已发送");
		}
		if (url.endsWith("/token/codeAuthToken")) {
			String phone = value(body, "callNumber");
			String code = loginCodes.get(phone);
			if (code == null || !code.equals(value(body, "verifyCode"))) {
				return reply("40002", "验证码错误");
			}
			loginCodes.remove(phone);
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, phone);
			return reply("000000", "成功").put("token", token);
		}
		if (url.endsWith("/product/qrySubedProducts")) {
			if (!tokens.containsKey(value(body, "access_token"))) {
				return reply("40307", "令牌无效，请重新登录");
			}
			JSONArray products = new JSONArray();
			if (subscribed) {
				products.put(new JSONObject().put("productId", PRODUCT_ID).put("productName", "音乐流量包")
						.put("status", "1").put("subTime", subTime).put("unSubscribeable", true));
			}
			return reply("000000", "成功").put("subedProducts", products);
		}
		if (url.endsWith("/product/orderConfirm")) {
			if (!tokens.containsKey(value(body, "access_token"))) {
				return reply("40307", "令牌无效，请重新登录");
			}
			if (!PRODUCT_ID.equals(value(body, "productId"))) {
				return reply("40004", "产品不存在");
			}
			String type = value(body, "updateType");
			if ("1".equals(type)) {
				return subscribed ? reply("000000", "订购成功") : reply("8888", "未付费，订购失败");
			}
			if ("2".equals(type)) {
				if (!subscribed) {
					return reply("40005", "未订购该产品");
				}
				subscribed = false;
				subTime = "";
				return reply("000000", "退订成功");
			}
			return reply("40003", "参数错误");
		}
		return reply("40400", "不支持的接口");
	}

	private static String value(Map<String, String> body, String key) {
		String v = body.get(key);
		return v == null ? "" : v;
	}

	private static JSONObject reply(String code, String description) throws JSONException {
		return new JSONObject().put("returnCode", code).put("description", description);
	}
}
