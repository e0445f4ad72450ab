package com.nordadex.GeminiHoroscopes;

import android.util.Log;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Util {
	/**
	 * Replaced with a new list at the start of each parse, so it always holds the most recent
	 * parse result.
	 */
	public static ArrayList<RssObject> recentItems = null;

	/**
	 * Tried in array order and the first successful parse wins. parse(String) need not consume the
	 * whole input, so the zone-less ISO pattern comes after those that read a zone: tried first, it
	 * would match a date-time with a zone and ignore the zone.
	 */
	public static final SimpleDateFormat[] DATE_FORMATS =
		{ 
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"),
   	    new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z"),
   	    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz"),
   	    new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss zzz"),
   	    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"),
   	    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'") 
   	    };  //six different formats for getting published on
   
	/**
	 * Returns null when the response has no entity, has an error status, or when any exception is
	 * thrown. Callers must handle null.
	 */
	public static String MakeRssFeedsRequest(String topic_short_code) {
		String requestURL = AndroidRssReader.url + topic_short_code;
		String response = null;
		Log.i("FetcherService", "MakeRssFeedsRequest: requestURL:" + requestURL);
		try {
			HttpClient httpClient = HttpClientFactory.getThreadSafeClient();
			HttpGet httpRequest = new HttpGet(requestURL);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() >= 300) {
				EntityUtils.consume(httpResponse.getEntity());
				throw new HttpResponseException(httpResponse.getStatusLine().getStatusCode(), httpResponse.getStatusLine().getReasonPhrase());
			}
			HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity != null) 
				response = EntityUtils.toString(httpEntity);
		} catch (Exception ex) {
			Log.i("FetcherService", "MakeRssFeedsRequest: exception with message->"+ ex.getMessage());
		}
		return response;
	}

	public static ArrayList<RssObject> ParseResponse(String response) {
		try {
			RssObject currentMessage = null;

			// Matched case-insensitively. Each "feed" element becomes one item.
			String ITEM = "feed";
			String PUB_DATE = "publishedon";
			String DESCRIPTION = "description";
			String THUMB = "thumburl";
			String LINK = "link";
			String SOURCE = "source";
			String TITLE = "title";

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();			
			// A null response makes StringReader throw, so this method then returns null.
			xpp.setInput(new StringReader(response));
			int eventType = xpp.getEventType();
			String currentTag = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					recentItems = new ArrayList<RssObject>();
					currentTag = "";
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
				} else if (eventType == XmlPullParser.START_TAG) {
					currentTag = xpp.getName();
					if (currentTag.equalsIgnoreCase(ITEM)) {
						currentMessage = new RssObject();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					currentTag = xpp.getName();
					if (currentTag.equalsIgnoreCase(ITEM)) {
						recentItems.add(currentMessage);
						currentMessage = null;
					}
					// Cleared so whitespace text between elements is not written into the field
					// that just closed.
					currentTag = "";
				} else if (eventType == XmlPullParser.TEXT && currentMessage != null) {
					String data = xpp.getText();
	
					// Text outside a feed element, such as a header title, is skipped. If a
					// field's text arrives in several TEXT events, the last one overwrites the
					// earlier ones.
					if (currentTag.equalsIgnoreCase(TITLE)) {
						currentMessage.setTitle(data.trim());
					} 
					else if (currentTag.equalsIgnoreCase(LINK)) {
						currentMessage.setLink(data.trim());
					} 
					else if (currentTag.equalsIgnoreCase(THUMB)) {
						currentMessage.setThumb(data.trim());
					} 
					else if (currentTag.equalsIgnoreCase(SOURCE)) {
						currentMessage.setSource(data.trim());
					} 
					else if (currentTag.equalsIgnoreCase(DESCRIPTION)) {
						currentMessage.setDescription(data.trim());
					} 
					else if (currentTag.equalsIgnoreCase(PUB_DATE)) {
						// Falls back to the current time when no pattern matches.
						Date convertedDate = new Date();
						// A trailing "Z" or "+hh:mm" is written as "+0000" or "+hhmm", the offset
						// that the zone-aware patterns read.
						String dateToConvert = data.trim().replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
						
						try {convertedDate = DATE_FORMATS[0].parse(dateToConvert);}   
						catch (ParseException ex1) {
							try {convertedDate = DATE_FORMATS[1].parse(dateToConvert);}
							catch (ParseException ex2) {
								try {convertedDate = DATE_FORMATS[2].parse(dateToConvert);}
								catch (ParseException ex3) {
									try {convertedDate = DATE_FORMATS[3].parse(dateToConvert);}
									catch (ParseException ex4) {
										try {convertedDate = DATE_FORMATS[4].parse(dateToConvert);}
										catch (ParseException ex5) {convertedDate = new Date();}						
									}
								}
							}
						}
						
						currentMessage.setDate(convertedDate);
					}
				}
				eventType = xpp.next();
			}

			Log.i("FetcherService", "Parse Response: Parse complete: events are:"+ recentItems.size());
			return recentItems;
		} catch (Exception ex) {
			Log.i("FetcherService","Parsing exception with message->"+ ex.getMessage());
		}
		return null;
	}
}
