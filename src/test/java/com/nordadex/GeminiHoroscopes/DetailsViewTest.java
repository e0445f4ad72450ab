/*
 * Robolectric tests of the details screen, built from an intent with the TITLE, DATE, SOURCE, LINK
 * and DESCRIPTION extras. They check that the link image opens the link, and that the share image
 * shows a FbWallPostDialog which refuses a blank message and otherwise posts the item. They also
 * check that the post runs off the main thread and that a failed post leaves the dialog open. Sent
 * requests are read from the static Facebook.REQUESTS list.
 */
package com.nordadex.GeminiHoroscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.android.Facebook;
import com.facebook.android.FbWallPostDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsViewTest {

	private static final String LINK = "http://horoscopes.example/gemini/daily-love.html";
	private DetailsView details;

	@Before
	public void openDetails() {
		// REQUESTS is static and outlives a single test, so without clearing it the counts would
		// include posts from earlier tests.
		Facebook.REQUESTS.clear();
		Intent intent = new Intent().putExtra("TITLE", "Gemini Daily: Love is in the air").putExtra("DATE", "15 Dec 2026 08:30:00 GMT")
				.putExtra("SOURCE", "Daily Stars").putExtra("LINK", LINK).putExtra("DESCRIPTION", "Venus smiles on Gemini today.");
		details = Robolectric.buildActivity(DetailsView.class, intent).setup().get();
	}

	@Test
	public void tappingTheImageOpensTheLink() {
		details.findViewById(R.id.imgLink).performClick();

		Intent view = shadowOf(details).getNextStartedActivity();
		// The link must open through ACTION_VIEW with the link as the intent's data.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(LINK, view.getDataString());
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return (T) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void shareLogsInAndPostsTheItemWithANonBlankMessage() throws Exception {
		details.findViewById(R.id.imgFaceBook).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FbWallPostDialog);
		assertTrue(dialog.isShowing());
		View content = dialog.getWindow().getDecorView();
		EditText message = find(content, EditText.class);
		Button post = find(content, Button.class);

		// A message of only spaces counts as empty: the toast appears and no request is recorded.
		message.setText("   ");
		post.performClick();
		assertEquals("Message Can't Be Empty.", ShadowToast.getTextOfLatestToast());
		assertTrue(Facebook.REQUESTS.isEmpty());

		message.setText("Lovely day");
		post.performClick();
		// The first toast was already counted, so this waits for a second toast, the one posted by
		// the post's worker thread.
		awaitToast(1);
		assertEquals("Posted To Facebook!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Facebook.REQUESTS.size());
		Bundle sent = Facebook.REQUESTS.get(0);
		// The request must be a POST to me/feed that carries the typed message, a non-empty token,
		// the caption, the item's title as name and its link.
		assertEquals("me/feed", sent.getString("path"));
		assertEquals("POST", sent.getString("method"));
		assertEquals("Lovely day", sent.getString("message"));
		assertFalse(sent.getString("access_token").isEmpty());
		assertEquals("Gemini Horoscopes", sent.getString("caption"));
		assertEquals("Gemini Daily: Love is in the air", sent.getString("name"));
		assertEquals(LINK, sent.getString("link"));
		// A successful post closes the dialog.
		assertFalse(dialog.isShowing());
	}

	/** Runs the main looper until the post's thread has had its toast shown. */
	private static void awaitToast(int shownBefore) throws InterruptedException {
		// Polls up to 2000 times at 10 ms, about 20 seconds, idling the main looper each round so
		// that a toast posted from the worker thread gets shown. On timeout it returns quietly and
		// the caller's assertions then fail.
		for (int i = 0; i < 2000 && ShadowToast.shownToastCount() <= shownBefore; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void postRunsOffTheMainThreadAndAFailedPostKeepsTheDialogAndItsMessage() throws Exception {
		final List<Boolean> onMainThread = new ArrayList<Boolean>();
		// This request records whether it ran on the main looper and then always throws, which
		// exercises the failure path.
		Facebook failing = new Facebook("app") {
			@Override
			public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
				onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
				throw new IOException("network is unreachable");
			}
		};
		FbWallPostDialog dialog = new FbWallPostDialog(details);
		dialog.setPostData(failing, "token", "Gemini Horoscopes", "Gemini Daily", LINK);
		dialog.show();
		EditText message = find(dialog.getWindow().getDecorView(), EditText.class);
		message.setText("Lovely day");

		find(dialog.getWindow().getDecorView(), Button.class).performClick();
		awaitToast(0);

		// The list holds exactly one false: one request was made, and it ran off the main thread.
		assertEquals(Arrays.asList(false), onMainThread);
		assertEquals("Post Failed: network is unreachable", ShadowToast.getTextOfLatestToast());
		// After a failure the dialog stays open and the typed text is kept.
		assertTrue(dialog.isShowing());
		assertEquals("Lovely day", message.getText().toString());
	}
}
