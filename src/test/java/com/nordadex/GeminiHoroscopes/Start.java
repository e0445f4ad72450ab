/*
 * Relies on AppTestBase for startList and rows and asserts nothing, so it fails only when
 * something throws.
 */
package com.nordadex.GeminiHoroscopes;

import android.content.Intent;

import org.junit.Test;

/**
 * Starts the app as Android would here: the feed server replacement serving stubs/feed, then the
 * launcher activity under Robolectric pointed at it. Prints the rows that its list shows.
 * Run: mvn -B -q test -Dtest=Start
 */
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Printed first, so the address appears even if starting the activity throws.
		System.out.println("Feed: " + AndroidRssReader.url);
		for (String row : rows(startList(new Intent(Intent.ACTION_MAIN))))
			System.out.println(row);
	}
}
