/*
 * Checks the boot path from end to end. A boot broadcast must make BootReceiver start
 * AndroidRssReader as a new task with ATBOOT set. That activity, built from the same intent, must
 * then finish at once, start no fetch thread and start FetcherService.
 */
package com.nordadex.GeminiHoroscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootStartsTheServiceThroughTheListScreenWhichFinishesAtOnce() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered on the main looper, so the looper has to be idled before the
		// started activity can be read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(AndroidRssReader.class.getName(), start.getComponent().getClassName());
		assertTrue(start.hasExtra("ATBOOT"));
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Building the activity from the captured intent keeps the ATBOOT extra that selects the
		// boot path.
		AndroidRssReader list = Robolectric.buildActivity(AndroidRssReader.class, start).setup().get();
		assertTrue(list.isFinishing());
		assertNull(list.callGetRssFeed);
		assertEquals(FetcherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
