/*
 * Stand-in for the Facebook SDK sample's session events (sign-in service, not rebuilt here): keeps
 * its auth listeners and tells them of login success or failure.
 */
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	/** Nothing here logs out, so no logout listener is ever told. */
	public static void addLogoutListener(LogoutListener listener) {
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners)
			listener.onAuthSucceed();
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners)
			listener.onAuthFail(error);
	}
}
