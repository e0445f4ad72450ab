/*
 * Stand-in for Google Analytics' tracker (an analytics service, not rebuilt here): trackEvent
 * queues the event; dispatch() writes the queued events to the log and empties the queue.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> queue = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * The context is ignored here, while the SDK's tracker uses it to store events until they are
	 * dispatched.
	 */
	public void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		queue.add(category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized boolean dispatch() {
		for (String event : queue)
			Log.i("GoogleAnalyticsTracker", accountId + " event " + event);
		queue.clear();
		return true;
	}
}
