/*
 * Tests of the polling service against the local feed server from AppTestBase and a GreenMail SMTP
 * server on a free port. GMailSender is pointed at that SMTP server through the mail.smtp.host and
 * mail.smtp.port system properties. Time moves by idling the main looper for a number of minutes,
 * after which any fetch thread the service started is joined. The tests cover the countdown
 * broadcasts, storing the response, notifying and mailing only when the newest item changed,
 * surviving an empty feed or a failed mail, rebuilding the countdown for a new frequency, and the
 * single analytics event at start.
 */
package com.nordadex.GeminiHoroscopes;

import static com.nordadex.GeminiHoroscopes.EmailAccountActivityTest.save;
import static com.nordadex.GeminiHoroscopes.EmailAccountActivityTest.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FetcherServiceTest extends AppTestBase {

	private GreenMail mail;

	@Before
	public void startMailServer() {
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		// The From address checked below is this account, so the service must log in with it.
		mail.setUser("alerts@example.com", "alerts@example.com", "change-me");
		// These system properties override GMailSender's default host and port for the whole JVM.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
	}

	@After
	public void stopMailServer() {
		mail.stop();
	}

	private static void idleMinutes(FetcherService service, int minutes) throws InterruptedException {
		// Advances the looper's clock by the given minutes and runs every timer due in that span.
		// The fetch thread is read only after idling, because a due poll creates it during the
		// idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
		if (service.callGetRssFeed != null)
			service.callGetRssFeed.join(20000);
	}

	private static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	private static String lastTimerValue() {
		// The countdown is sent as broadcasts carrying timerValue; the last one holds the current
		// value.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1).getStringExtra("timerValue");
	}

	@Test
	public void pollsTheFeedThenNotifiesAndMailsOnlyWhenTheNewestItemChanged() throws Exception {
		save("IS_EMAIL_ACTIVE", "reader@example.com");
		save("IS_TONE_ACTIVE", "Y");
		save("IS_VIBRATE_ACTIVE", "N");
		save("IS_LED_ACTIVE", "Y");
		FetcherService service = Robolectric.buildService(FetcherService.class).create().get();
		assertEquals("Running", setting("ServiceStatus"));

		idleMinutes(service, 179);
		// At 179 minutes the countdown reads 00:00:58 and no response is stored yet, so the first
		// poll comes only at the full 180 minutes.
		assertEquals("00:00:58", lastTimerValue());
		assertNull(setting("response"));

		idleMinutes(service, 1);
		assertTrue(setting("response").contains("Gemini Daily: Love is in the air"));
		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		// Tone "Y" and LED "Y" give DEFAULT_SOUND and DEFAULT_LIGHTS, while vibrate "N" leaves out
		// DEFAULT_VIBRATE.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, notification.defaults);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AndroidRssReader.class.getName(), tap.getComponent().getClassName());
		// The tap intent carries the stored response itself together with hasResponse, which lets
		// the list open without fetching.
		assertTrue(tap.getBooleanExtra("hasResponse", false));
		assertEquals(setting("response"), tap.getStringExtra("response"));

		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("New Gemini horoscope", received[0].getSubject());
		assertEquals("reader@example.com", received[0].getAllRecipients()[0].toString());
		// The display name is "Gemini Horoscopes", and the address is the account set up in
		// startMailServer.
		assertEquals("Gemini Horoscopes <alerts@example.com>", received[0].getFrom()[0].toString());
		assertEquals("A new Gemini horoscope has arrived. Open the app to read it.", received[0].getContent().toString().trim());

		// The same feed at the next poll is not new.
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		idleMinutes(service, 180);
		assertTrue(notifications().isEmpty());
		assertEquals(1, mail.getReceivedMessages().length);

		// Tapping the notification shows its items without the network.
		server.stop(0);
		AndroidRssReader list = startList(tap);
		assertNull(list.callGetRssFeed);
		// Only rows 1 to 4 are compared with the sample rows.
		assertEquals(AndroidRssReaderTest.SAMPLE_ROWS.subList(1, 5), rows(list).subList(1, 5));
	}

	@Test
	public void pollSkipsAnEmptyFeedAndToastsAFailedMailOfTheNextNewFeed() throws Exception {
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A crash on one of the service's threads would reach the default handler, so collecting
		// the crashes lets the test assert that none happened; the finally block restores the
		// previous handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			FetcherService service = Robolectric.buildService(FetcherService.class).create().get();
			idleMinutes(service, 180);
			assertEquals(1, notifications().size());

			// An empty feed at the second poll must be skipped without a crash.
			serveFeed("");
			idleMinutes(service, 180);
			assertTrue(crashes.isEmpty());

			// A header title outside the items, and an offset read as such.
			serveFeed("<title>Gemini feed</title>" + item("Fresh reading", "2026-12-16T10:00:00+01:00"));
			save("IS_EMAIL_ACTIVE", "reader@example.com");
			// Stopping the mail server makes the send fail, which must end in a toast starting
			// with "SendMail " rather than a crash.
			mail.stop();
			idleMinutes(service, 180);
			// An extra idle delivers the toast that the fetch thread queued before it finished.
			shadowOf(Looper.getMainLooper()).idle();
			// The stored time is in UTC: 10:00 at +01:00 becomes 09:00.
			assertEquals("Wed Dec 16 09:00:00 UTC 2026", setting("LATESTDATE"));
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("SendMail "));
			assertTrue(crashes.isEmpty());
		}
		finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void saveWithAnotherFrequencyRebuildsTheCountdown() throws Exception {
		ServiceController<FetcherService> controller = Robolectric.buildService(FetcherService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("02:59:58", lastTimerValue());

		save("POLL_FREQUENCY", "5");
		controller.withIntent(new Intent().putExtra("save", "timer")).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// After "5" is saved and save=timer is sent, the countdown starts over at 00:04:58, and
		// the poll then comes after 5 minutes instead of 180.
		assertEquals("00:04:58", lastTimerValue());

		idleMinutes(controller.get(), 5);
		assertTrue(setting("response").contains("Gemini Daily: Love is in the air"));
	}

	@Test
	public void startTracksOneAnalyticsEventOnlyWhenOnline() {
		Robolectric.buildService(FetcherService.class).create();
		// Analytics calls show up under the log tag GoogleAnalyticsTracker; one start while online
		// logs exactly one event naming the service.
		assertEquals(1, ShadowLog.getLogsForTag("GoogleAnalyticsTracker").size());
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(0).msg.contains("Gemini Horoscopes/Service Started/FetcherService"));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildService(FetcherService.class).create();
		// With no active network, a second start adds no event, so the count stays at one.
		assertEquals(1, ShadowLog.getLogsForTag("GoogleAnalyticsTracker").size());
	}
}
