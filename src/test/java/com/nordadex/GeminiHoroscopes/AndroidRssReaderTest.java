/*
 * Robolectric tests of the list screen against the local feed server set up by AppTestBase. Each
 * test starts AndroidRssReader through startList, which waits for the fetch thread and idles the
 * main looper, and then reads the adapter's rows as "title | date | source | icon" strings. They
 * cover caching of the first response in shared preferences, the row limit, entity and time-zone
 * handling, the empty, offline and unreachable cases, case-insensitive search, row taps that open
 * DetailsView, refresh, the settings entries and the ad views.
 */
package com.nordadex.GeminiHoroscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.millennialmedia.android.MMAdView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AndroidRssReaderTest extends AppTestBase {

	/**
	 * Rows expected from the GEMINI.xml feed. The icon column is either a bitmap thumbnail given
	 * by its pixel size or the name of a drawable resource, as rendered by rows().
	 * FetcherServiceTest reuses this list.
	 */
	static final List<String> SAMPLE_ROWS = Arrays.asList(
			"Gemini Daily: Love is in the air | 15 Dec 2026 08:30:00 GMT | Daily Stars | thumbnail 32x32",
			"Weekly Gemini forecast in pictures | 14 Dec 2026 18:00:00 GMT | Star Charts | photo",
			"Gemini career reading | 13 Dec 2026 12:00:00 GMT | Astro TV | video",
			"Monthly LOVE outlook for Gemini | 12 Dec 2026 09:15:00 GMT | Astro TV | video",
			"Mercury and the Gemini mind | 11 Dec 2026 07:45:00 GMT | Daily Stars | news");

	/**
	 * A bare ACTION_MAIN intent, without the ATBOOT or hasResponse extras that send the activity
	 * down the boot or notification paths in the other tests.
	 */
	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN);
	}

	/**
	 * Uses a fixed time without an offset; because AppTestBase sets the default zone to UTC, it
	 * shows as 10:00:00 GMT.
	 */
	private static String item(String title) {
		return item(title, "2026-12-01T10:00:00");
	}

	@Test
	public void firstStartFetchesAndCachesTheFeedAndALaterStartShowsTheCache() throws Exception {
		AndroidRssReader first = startList(launcher());

		assertEquals(SAMPLE_ROWS, rows(first));
		// The cache must hold the exact response body. Here that is the feed file with its ${base}
		// placeholder replaced by this server's address, so the expected text is built the same
		// way.
		String cached = RuntimeEnvironment.getApplication().getSharedPreferences("response", Context.MODE_PRIVATE).getString("response", "");
		assertEquals(new String(Files.readAllBytes(new File("stubs/feed/GEMINI.xml").toPath()), "UTF-8")
				.replace("${base}", "http://127.0.0.1:" + server.getAddress().getPort()), cached);

		serveFeed(item("Fresh reading"));
		// The feed changed, yet the second start must start no fetch thread and must still show
		// the old rows, which proves that the list came from the cache.
		AndroidRssReader later = startList(launcher());
		assertNull(later.callGetRssFeed);
		assertEquals(SAMPLE_ROWS, rows(later));
	}

	@Test
	public void showsAtMostMaxNumFeedsRows() throws Exception {
		StringBuilder items = new StringBuilder();
		// The feed has 55 items and the limit is 50. The first 50 are kept in feed order, so row
		// 49 is "Reading 49".
		for (int i = 0; i < 55; i++)
			items.append(item("Reading " + i));
		serveFeed(items.toString());

		List<String> rows = rows(startList(launcher()));

		assertEquals(50, rows.size());
		assertEquals("Reading 49 | 1 Dec 2026 10:00:00 GMT | Test | news", rows.get(49));

		ArrayList<RssObject> three = new ArrayList<RssObject>(Arrays.asList(new RssObject(), new RssObject(), new RssObject()));
		// ShrinkTo cuts a longer list down to the limit and leaves a shorter one as it is: 3 items
		// with a limit of 2 give 2, and with a limit of 50 give 3.
		assertEquals(2, AndroidRssReader.ShrinkTo(three, 2).size());
		assertEquals(3, AndroidRssReader.ShrinkTo(three, 50).size());
	}

	@Test
	public void feedWithAHeaderTitleEntitiesAndZonedDatesShowsEveryItemAtItsTime() throws Exception {
		// A feed-level title must not become a row, and &#38; must decode with or without its
		// semicolon. Offsets are converted to GMT: 10:00 at +0100 shows as 09:00, and 10:00 at
		// -05:00 shows as 15:00.
		serveFeed("<title>Gemini feed</title>" + item("Love &#38; money") + item("Sun &#38 Moon", "2026-12-01T10:00:00+0100")
				+ item("Rising", "2026-12-01T10:00:00-05:00"));

		assertEquals(Arrays.asList("Love & money | 1 Dec 2026 10:00:00 GMT | Test | news", "Sun & Moon | 1 Dec 2026 09:00:00 GMT | Test | news",
				"Rising | 1 Dec 2026 15:00:00 GMT | Test | news"), rows(startList(launcher())));
	}

	@Test
	public void feedWithoutItemsToastsAndShowsTheEmptyText() throws Exception {
		// An empty item list still gives a valid document, a feeds element with no children.
		serveFeed("");

		AndroidRssReader activity = startList(launcher());

		assertEquals("No Rss Feed found", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());
		assertTrue(rows(activity).isEmpty());
	}

	@Test
	public void offlineStartToastsNoNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network in the shadow ConnectivityManager makes the app see no
		// connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);

		startList(launcher());

		assertEquals("No Network Connection!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerToastsServerException() throws Exception {
		// With the server stopped before the start, the fetch fails to connect; only the toast's
		// prefix is checked, because the exception text after it varies.
		server.stop(0);

		startList(launcher());

		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Server Exception: "));
	}

	@Test
	public void searchKeepsTitlesContainingTheTextIgnoringCase() throws Exception {
		AndroidRssReader activity = startList(launcher());
		EditText search = activity.findViewById(R.id.txtSearchText);

		// "lOvE" must keep rows 0 and 3, which contain "Love" and "LOVE", and the filter must
		// apply as soon as the text changes, with no submit step.
		search.setText("lOvE");
		assertEquals(Arrays.asList(SAMPLE_ROWS.get(0), SAMPLE_ROWS.get(3)), rows(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.txtEmpty).getVisibility());

		search.setText("Taurus");
		assertTrue(rows(activity).isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());
	}

	/**
	 * Clicks a list position, checks that DetailsView was started, then builds that screen from
	 * the captured intent, so the screen shows exactly the extras the list put there.
	 */
	private static DetailsView tapRow(AndroidRssReader activity, int position) {
		ListView list = activity.findViewById(R.id.list);
		shadowOf(list).performItemClick(position);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsView.class.getName(), details.getComponent().getClassName());
		return Robolectric.buildActivity(DetailsView.class, details).setup().get();
	}

	private static String shown(DetailsView details) {
		return ((TextView) details.findViewById(R.id.title)).getText() + " | " + ((TextView) details.findViewById(R.id.date)).getText()
				+ " | " + ((TextView) details.findViewById(R.id.source)).getText() + " | "
				+ ((TextView) details.findViewById(R.id.description)).getText();
	}

	@Test
	public void tappingARowOpensItsDetailsBeforeAndAfterASearch() throws Exception {
		AndroidRssReader activity = startList(launcher());

		// Before the search, position 1 is the second sample item.
		assertEquals("Weekly Gemini forecast in pictures | 14 Dec 2026 18:00:00 GMT | Star Charts | The week ahead, drawn from the stars.",
				shown(tapRow(activity, 1)));

		((EditText) activity.findViewById(R.id.txtSearchText)).setText("love");
		// After filtering for "love", position 1 is the fourth sample item, so the tap must map
		// through the filtered list rather than the full one.
		assertEquals("Monthly LOVE outlook for Gemini | 12 Dec 2026 09:15:00 GMT | Astro TV | What December holds for the twins.",
				shown(tapRow(activity, 1)));
	}

	@Test
	public void refreshFetchesTheChangedFeed() throws Exception {
		AndroidRssReader activity = startList(launcher());
		serveFeed(item("Fresh reading"));

		// The refresh item must start a new fetch thread; awaitFetch joins it before the rows are
		// read.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.mRefresh));
		awaitFetch(activity);

		assertEquals(Arrays.asList("Fresh reading | 1 Dec 2026 10:00:00 GMT | Test | news"), rows(activity));
	}

	@Test
	public void optionsAndTheSettingsButtonsOpenTheSettingsScreen() throws Exception {
		AndroidRssReader activity = startList(launcher());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.mOptionsMenu));
		// The options menu, the list's settings image and the details screen's settings image must
		// all lead to EmailAccountActivity.
		assertEquals(EmailAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.imgSettings).performClick();
		assertEquals(EmailAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		DetailsView details = tapRow(activity, 0);
		details.findViewById(R.id.imgSettings).performClick();
		assertEquals(EmailAccountActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachScreenPutsAnAdViewInItsAdLayout() throws Exception {
		AndroidRssReader activity = startList(launcher());

		assertTrue(((LinearLayout) activity.findViewById(R.id.linearLayoutAd)).getChildAt(0) instanceof MMAdView);
		DetailsView details = tapRow(activity, 0);
		assertTrue(((LinearLayout) details.findViewById(R.id.linearLayoutAd)).getChildAt(0) instanceof MMAdView);
		// Heights above zero show that the ad view did not crowd the list or the description out
		// of the layout.
		assertTrue(activity.findViewById(R.id.list).getHeight() > 0);
		assertTrue(details.findViewById(R.id.description).getHeight() > 0);
	}
}
