/* Stand-in for the Facebook SDK's asynchronous request runner (sign-in service, not rebuilt here). */
package com.facebook.android;

public class AsyncFacebookRunner {

	/**
	 * The session argument is ignored here, while the SDK's runner keeps it to send its requests
	 * through.
	 */
	public AsyncFacebookRunner(Facebook facebook) {
	}
}
