// Stands in for the carrier's open-platform SDK (billing and sign-in; no registry serves it): the app's credentials.
package com.ailk.openplatform.entitys;

public class OpenConsumer {

	public final String appKey;
	public final String appSecret;
	public final String callbackHost;
	public final String urlScheme;

	public OpenConsumer(String appKey, String appSecret, String callbackHost, String urlScheme) {
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.callbackHost = callbackHost;
		this.urlScheme = urlScheme;
	}
}
