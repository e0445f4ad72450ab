/*
 * Checks that HttpClientFactory always hands out the same DefaultHttpClient, backed by
 * ThreadSafeClientConnManager, and that two threads can fetch the feed through it at once from a
 * FeedServer serving stubs/feed directly.
 */
package com.nordadex.GeminiHoroscopes;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class HttpClientFactoryTest {

	@Test
	public void givesOneSharedThreadSafeClientThatFetchesFromSeveralThreads() throws Exception {
		final DefaultHttpClient client = HttpClientFactory.getThreadSafeClient();
		assertSame(client, HttpClientFactory.getThreadSafeClient());
		assertTrue(client.getConnectionManager() instanceof ThreadSafeClientConnManager);

		HttpServer server = FeedServer.start(0, new File("stubs/feed"));
		final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/GetFeed.aspx?ShortCode=GEMINI";
		// Each thread writes only its own slot. On an exception it stores the exception's text, so
		// the assertion message shows why that fetch failed.
		final String[] bodies = new String[2];
		Thread[] threads = new Thread[2];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			threads[i] = new Thread(() -> {
				try {
					bodies[n] = EntityUtils.toString(client.execute(new HttpGet(url)).getEntity());
				}
				catch (Exception e) {
					bodies[n] = e.toString();
				}
			});
			threads[i].start();
		}
		// join waits at most 20 seconds per thread; a thread that is still running leaves its slot
		// null, which fails the test.
		for (Thread thread : threads)
			thread.join(20000);
		server.stop(0);
		assertTrue(bodies[0], bodies[0].contains("<feeds>"));
		assertTrue(bodies[1], bodies[1].contains("<feeds>"));
	}
}
