/*
 * Stand-in for the Facebook SDK's session (a sign-in service, not rebuilt here). authorize()
 * completes at once, handing the listener an access token: the one SessionStore restored, else
 * one it issues. request() keeps each request it is given, as the service's record of what was
 * sent, and answers with the id of the new post.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** Every request the service has received, its params with "path" and "method" added. */
	public static final List<Bundle> REQUESTS = new ArrayList<Bundle>();

	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/**
	 * Activity, permissions and activityCode are ignored here, while the SDK uses them to open its
	 * sign-in screen rather than finish at once.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		if (accessToken == null)
			accessToken = appId + "|" + UUID.randomUUID();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws MalformedURLException, IOException {
		Bundle request = new Bundle(params);
		request.putString("path", graphPath);
		request.putString("method", httpMethod);
		synchronized (REQUESTS) {
			REQUESTS.add(request);
			// The id is just the running request count, so the first request gets "1".
			return "{\"id\":\"" + REQUESTS.size() + "\"}";
		}
	}
}
