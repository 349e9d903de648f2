// Stands in for the carrier's open-platform SDK (billing and sign-in; no registry serves it): an access token and the phone it was issued for.
package com.ailk.openplatform.task;

public class Oauth2AccessToken {

	private String token;
	private String expiresIn;
	private String phone = "";

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token == null ? "" : token;
		this.expiresIn = expiresIn == null ? "" : expiresIn;
	}

	/** The token from the "token" value of a codeAuthToken reply. */
	public static Oauth2AccessToken parseAccessToken(String token) {
		return new Oauth2AccessToken(token, "");
	}

	public String getToken() {
		return token;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone == null ? "" : phone;
	}
}
