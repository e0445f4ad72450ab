/*
 * Lazily builds one shared Apache HTTP client with a thread-safe connection manager, then returns
 * that same instance on every later call.
 */
package com.nordadex.GeminiHoroscopes;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {

	   private static DefaultHttpClient client;

	   public synchronized static DefaultHttpClient getThreadSafeClient() {

	      if (client != null)
	         return client;

	      client = new DefaultHttpClient();
	      ClientConnectionManager mgr = client.getConnectionManager();

	      HttpParams params = client.getParams();
	      // The first default client only lends its params and scheme registry; this client
	      // replaces it and shares those params.
	      client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);

	      return client;
	   }
	}
