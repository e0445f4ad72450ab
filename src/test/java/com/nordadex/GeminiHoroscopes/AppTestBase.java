/*
 * Base for the tests that need a feed. Before each test it copies stubs/feed into a temporary
 * folder, starts FeedServer on a free port over that folder and points AndroidRssReader.url at it;
 * after each test it stops the server. Tests change what is served through serveFeed, start the
 * list through startList and read the result through rows.
 */
package com.nordadex.GeminiHoroscopes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Serves a copy of stubs/feed through the feed server replacement, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected HttpServer server;

	@Before
	public void startFeedServer() throws Exception {
		// A fixed UTC default zone keeps the expected date strings the same on every machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Copying into a temporary folder lets serveFeed overwrite GEMINI.xml without changing
		// stubs/feed.
		for (File file : new File("stubs/feed").listFiles())
			Files.copy(file.toPath(), new File(folder.getRoot(), file.getName()).toPath());
		// Port 0 lets the system pick a free port; the real port is read back from the server's
		// address.
		server = FeedServer.start(0, folder.getRoot());
		// Everything up to ShortCode= is set here; the tests serve that short code's feed from
		// GEMINI.xml.
		AndroidRssReader.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/GetFeed.aspx?ShortCode=";
	}

	@After
	public void stopFeedServer() {
		server.stop(0);
	}

	/** Replaces the served feed of the app's short code. */
	protected void serveFeed(String items) throws Exception {
		Files.write(new File(folder.getRoot(), "GEMINI.xml").toPath(), ("<feeds>" + items + "</feeds>").getBytes("UTF-8"));
	}

	protected static String item(String title, String date) {
		// Builds one feed element. The link is made from the title with spaces turned into
		// hyphens, the source is always "Test" and the description is "About " plus the title.
		return "<feed><title>" + title + "</title><link>http://horoscopes.example/" + title.replace(' ', '-')
				+ ".html</link><thumburl>none</thumburl><source>Test</source><description>About " + title
				+ "</description><publishedon>" + date + "</publishedon></feed>";
	}

	protected AndroidRssReader startList(Intent intent) throws Exception {
		AndroidRssReader activity = Robolectric.buildActivity(AndroidRssReader.class, intent).setup().get();
		// setup only starts the fetch, so the activity is returned only after that thread and the
		// main-looper work it queued have both run.
		awaitFetch(activity);
		return activity;
	}

	/**
	 * Waits up to 20 seconds for the fetch thread if one was started, then runs the queued
	 * main-looper tasks. Without a thread it only idles the looper.
	 */
	protected static void awaitFetch(AndroidRssReader activity) throws InterruptedException {
		Thread fetch = activity.callGetRssFeed;
		if (fetch != null)
			fetch.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each row of the list as "title | date | source | icon". */
	protected static List<String> rows(AndroidRssReader activity) {
		ListView list = activity.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		// No adapter means nothing has been shown yet, which counts as no rows.
		if (list.getAdapter() == null)
			return rows;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Asks the adapter for a fresh view at each position instead of reading the on-screen
			// children, so rows outside the visible area are included too.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.title) + " | " + text(row, R.id.date) + " | " + text(row, R.id.source) + " | "
					+ icon((ImageView) row.findViewById(R.id.imgIcon)));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * A hidden image always reads "hidden". A drawable made from a resource is named by its
	 * resource entry; any other drawable is treated as a bitmap and described by its size, for
	 * example "thumbnail 32x32".
	 */
	private static String icon(ImageView img) {
		Drawable drawable = img.getDrawable();
		if (img.getVisibility() != View.VISIBLE)
			return "hidden";
		if (drawable == null)
			return "none";
		int id = shadowOf(drawable).getCreatedFromResId();
		if (id > 0)
			return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
		return "thumbnail " + ((BitmapDrawable) drawable).getBitmap().getWidth() + "x" + ((BitmapDrawable) drawable).getBitmap().getHeight();
	}
}
