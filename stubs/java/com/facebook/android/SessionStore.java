/*
 * Stand-in for the Facebook SDK sample's session store (sign-in service, not rebuilt here):
 * restore() reads a saved access token from the app's preferences into the Facebook object.
 */
package com.facebook.android;

import android.content.Context;

public class SessionStore {

	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";

	public static boolean restore(Facebook session, Context context) {
		String token = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(TOKEN, null);
		if (token == null)
			return false;
		session.setAccessToken(token);
		// Any saved token counts here, while the SDK sample also checks its expiry.
		return true;
	}
}
