/*
 * Reacts only to the boot-completed broadcast by launching AndroidRssReader in a new task with the
 * ATBOOT extra set.
 */
package com.nordadex.GeminiHoroscopes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts AndroidRssReader on the boot path once the device has booted; it starts FetcherService and
 * finishes.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent start = new Intent(context, AndroidRssReader.class);
			// A receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			start.putExtra("ATBOOT", true);
			context.startActivity(start);
		}
	}
}
