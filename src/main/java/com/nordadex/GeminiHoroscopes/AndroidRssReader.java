/*
 * Shows a list of feed items that it downloads from a web endpoint, parses from XML and lets the
 * user filter with a search box. onCreate takes the raw response from an intent extra, from the
 * cached "response" setting, or from a fresh download on a worker thread through GetRssFeed. When
 * it has a response, ParseResponse fills recentItems and PopulateView, on the UI thread, trims
 * that list, copies it into allItems and binds the adapter. The adapter always reads allItems,
 * which the search watcher rebuilds from recentItems on each edit. A launch flagged as boot only
 * starts FetcherService and finishes.
 */
package com.nordadex.GeminiHoroscopes;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AndroidRssReader extends Activity
{
	private Intent					thisIntent;
	private Activity				thisActivity;
	private Context					_context;
	private ListView				_listView;
	private NotificationManager	mNotificationManager;
	/**
	 * One notification id, used both to cancel the previous notification and to post the new one,
	 * so at most one of these shows at a time.
	 */
	private static final int	HELLO_ID	= 1;
	private Intent					intent;

	// date formats tried in order when parsing the publish date of a feed, the zone-less one after
	// those that read a zone
	public static final SimpleDateFormat[] DATE_FORMATS = { new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"),
			new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z"), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz"),
			new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss zzz"), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'") };

	/**
	 * Replaced with a new instance each time the list is populated or the search text changes.
	 */
	private RSSListViewAdapter	             adapter;
	/**
	 * Parsed items in feed order. ParseResponse swaps in a new list at the start of each document,
	 * and PopulateView trims it in place to MAX_NUM_OF_FEED.
	 */
	private ArrayList<RssObject>           recentItems	= new ArrayList<RssObject>();
	/**
	 * The rows the adapter shows: a copy of recentItems after PopulateView, or the matching subset
	 * after a search edit.
	 */
	private ArrayList<RssObject>			  allItems	= new ArrayList<RssObject>();
	/**
	 * The default of 50 is replaced in onCreate by the max_num_feeds string resource; a
	 * non-numeric resource makes parseInt throw there.
	 */
	public int										MAX_NUM_OF_FEED			= 50;

	/**
	 * Progress dialog shown while a request or parse is running. PopulateView and both failure
	 * paths of MakeRssFeedsRequest dismiss it, and each checks it for null first.
	 */
	private ProgressDialog						mDialog						= null;
	/**
	 * Clearing this field in onPause or onDestroy drops only the reference; a thread that has
	 * started keeps running to its end.
	 */
	Thread											callGetRssFeed				= null;
	private ProgressDialog						_busyDialog;
	/**
	 * Static, so it is shared by every instance of this activity; onCreate sets it from the
	 * "ATBOOT" extra and resets it after starting the service.
	 */
	public static boolean						ATBOOT						= false;
	private EditText									txtSearchText;
	
	private MMAdView adview = null;
	  static final String MYAPID = "YOUR_MM_APID";
	/**
	 * Base of the feed request; MakeRssFeedsRequest appends the topic_short_code resource to it
	 * directly.
	 */
	public static String url="http://apps.example/GetFeed.aspx?ShortCode=";
	private TextView _txtEmpty;

	 private ImageButton imgSettings;
	 

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Log.i("AndroidRssReader", "onCreate");
		// The same service intent is used by both start paths below.
		intent = new Intent(this, FetcherService.class);

		thisIntent = getIntent();
		thisActivity = this;
		_context = getApplicationContext();

		// Removing the extra from the intent object that getIntent returns means a later check on
		// that same object no longer takes the boot path.
		if(thisIntent.hasExtra("ATBOOT")){
			AndroidRssReader.ATBOOT=true;
			thisIntent.removeExtra("ATBOOT");
		}

		MAX_NUM_OF_FEED = Integer.parseInt(this.GetStringResources(R.string.max_num_feeds));

		// keep the soft keyboard hidden when a physical qwerty keyboard is present
		if(this.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY)
			 getWindow().setSoftInputMode(
			 WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		_listView = (ListView) findViewById(R.id.list);
		_txtEmpty=(TextView)findViewById(R.id.txtEmpty);
		txtSearchText = (EditText) findViewById(R.id.txtSearchText);
		
		imgSettings=(ImageButton)findViewById(R.id.imgSettings);
		txtSearchText.addTextChangedListener(filterTextWatcher);
		
		// Only installs the row click listener; the adapter itself is set later by PopulateView.
		SetListViewAdapter();
		
		setUpMillenialMedia();
		
		imgSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("AndroidRssReader", "image settings");
				SetCurrentActivity(EmailAccountActivity.class);
			}
		});

		// Boot launch: start the service, clear the flag and finish. After finish(), isFinishing()
		// is true, so moveTaskToBack is called with nonRoot set to true.
		if (AndroidRssReader.ATBOOT) {
			try{
			this.startService(intent);
			}catch(SecurityException ex){Log.i("AndroidRssReader","No Permission to start FetcherService!!");}
				AndroidRssReader.ATBOOT = false;
				finish();
				this.moveTaskToBack(isFinishing());
			
		}
		else {
			boolean hasResponse = thisIntent.getBooleanExtra("hasResponse", false);

			if (hasResponse) {
				final String response = thisIntent.getStringExtra("response");

				if (response != null) {
					Log.i("AndroidRssReader", "onCreate: response isn't null");
					// Parsing runs on the UI thread here. runOnUiThread called from the UI thread
					// runs PopulateView at once, and PopulateView dismisses this dialog.
					mDialog = ProgressDialog.show(this, "", "Parsing Feeds: Please wait...", true);
					mDialog.setCancelable(true);

					ParseResponse(response);

					runOnUiThread(PopulateView);

				}
				else {
					Log.i("AndroidRssReader", "GetRssReader: response is null");
				}

			}
			else {

				// GetSettings returns "" for a key that was never saved, so on a first launch this
				// takes the download path.
				String response = GetSettings("response");
				Log.i("AndroidRssReader", "response->" + response);
				if (response != null && !response.equals("")) {
					ParseResponse(response);

					runOnUiThread(PopulateView);
				}
				else {
					// The thread starts before mDialog is assigned. The runOnUiThread call that
					// GetRssFeed makes from its thread is queued and only runs after onCreate
					// returns, so by then mDialog is set.
					callGetRssFeed = new Thread(null, GetRssFeed, "Getting All Rss Feed");
					callGetRssFeed.start();
					mDialog = ProgressDialog.show(this, "", "Requesting Feeds: Please wait...", true);
					mDialog.setCancelable(true);

				}
			}
			// A SecurityException when starting the service is logged and ignored, so the list
			// still loads.
			if (!isMyServiceRunning()) {
				Log.i("AndroidRssReader", "onCreate: isMyServiceRunning-> false");
				try{
					this.startService(intent);
				}catch(SecurityException ex){Log.i("AndroidRssReader","No Permission to start FetcherService!!");}
			}
			else {
				Log.i("AndroidRssReader", "onCreate: isMyServiceRunning-> false");
			}

		}

	}

	/**
	 * Returns true once the listener is in place and false if that throws; onCreate ignores the
	 * result.
	 */
	private boolean SetListViewAdapter()
	{
		boolean res = false;

		try {

			_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> adapter, View view, int position, long rowId)
				{

					Log.i("AndroidRssReader", "listview onitemclicklistener");
					// The position indexes recentItems. Right after PopulateView, allItems is a
					// copy of it in the same order. After any search edit, ReloadListView installs
					// a listener that reads allItems instead.
					RssObject obj = recentItems.get(position);

					Intent i = new Intent(thisActivity, DetailsView.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("TITLE", obj.getTitle());
					mBundle.putString("DATE", obj.getDate().toGMTString());
					mBundle.putString("SOURCE", obj.getSource());
					mBundle.putString("LINK", obj.getLink());
					mBundle.putString("DESCRIPTION", obj.getDescription());
					mBundle.putString("THUMB", obj.getThumb());
					i.putExtras(mBundle);
					startActivity(i);

				}
			});

			res = true;
		}
		catch (Exception ex) {

		}

		return res;
	}

	/**
	 * Worker-thread fetch used by onCreate and Refresh: download, cache, update the dialog text,
	 * parse on this thread, then populate on the UI thread.
	 */
	Runnable	                 GetRssFeed	= new Runnable()
	             {
		@Override
		public void run()
		{
			Log.i("AndroidRssReader", "GetRssFeed: run");
			String response = MakeRssFeedsRequest();
			if (response != null) {
				Log.i("AndroidRssReader", "onCreate: response isn't null");
				// Cached so the next onCreate can parse this response without the network.
				SaveSettings("response", response);
				runOnUiThread(new Runnable() {
					public void run()
					{
						mDialog.setMessage("Parsing Feeds: Please wait...");
					}
				});

				ParseResponse(response);

				// When this activity is not the root of its task, recentItems is still replaced
				// but the views are not refreshed.
				if (thisActivity.isTaskRoot())
					runOnUiThread(PopulateView);
				else
					Log.i("AndroidRssReader", "not root!!");

			}
			else {
				Log.i("AndroidRssReader", "GetRssReader: response is null");
			}

		}
	};

	/**
	 * Must run on the UI thread because it changes views and the dialog.
	 */
	private Runnable	PopulateView	= new Runnable() {
													public void run()
													{

														if (mDialog != null)
															mDialog.dismiss();

														// Example: 80 parsed items with a maximum of 50
														// leave the first 50.
														ShrinkListTo(recentItems, MAX_NUM_OF_FEED);
														// ArrayList.clone makes a new list that holds the
														// same RssObject references.
														allItems=(ArrayList<RssObject>)recentItems.clone();

														if (allItems.size() > 0) {
															String LATESTDATE = allItems.get(0).getDate().toString();
															String LATESTLINK = allItems.get(0).getLink().toString();
															Log.i("AndroidRssReader", "..");
															// Both the first item's date and its link must
															// differ from the stored values. If only one of them
															// changed, neither one is saved.
															if (!GetSettings("LATESTDATE").equals(LATESTDATE) && !GetSettings("LATESTLINK").equals(LATESTLINK)) {
																SaveSettings("LATESTDATE", LATESTDATE);
																SaveSettings("LATESTLINK", LATESTLINK);
															}
														}

														Log.i("AndroidRssReader", "PopulateView: recentItems size:" + recentItems.size());
														if(recentItems.size()>0)
															_txtEmpty.setVisibility(View.GONE);
														else
															_txtEmpty.setVisibility(View.VISIBLE);
														// With no items the adapter is left as it was, so an
														// earlier list stays bound.
														if (recentItems.size() == 0)
															Toast.makeText(getBaseContext(), "No Rss Feed found", Toast.LENGTH_LONG).show();
														else {
															adapter = new RSSListViewAdapter();

															_listView.setAdapter(adapter);
														}

													}
												};

	/**
	 * Pull-parser loop that builds one RssObject for each <feed> element and collects it into
	 * recentItems. Tag names are compared ignoring case.
	 */
	private void ParseResponse(String response)
	{
		{
			final String PUB_DATE = "publishedon";
			final String SOURCE = "source";
			final String LINK = "link";
			final String TITLE = "title";
			final String ITEM = "feed";
			final String DESCRIPTION = "description";
			final String THUMB = "thumburl";

			// These replacements match the entity text with or without a trailing semicolon. They
			// run before parsing, so the parser sees the literal quote or apostrophe, and the
			// ampersand as the entity that it reads as one.
			response = response.replaceAll("&#34;?", "\"");
			response = response.replaceAll("&#38;?", "&amp;");
			response = response.replaceAll("&#39;?", "'");

			try {

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

				// With namespace processing on, getName gives the local name, so a prefixed tag
				// still matches the names above.
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(response));
				int eventType = xpp.getEventType();
				String currentTag = null;
				RssObject currentMessage = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {
						// The list is replaced here, so a parse that throws partway keeps only the
						// items whose closing tag was already reached.
						recentItems = new ArrayList<RssObject>();
						currentTag = "";
					}
					else if (eventType == XmlPullParser.END_DOCUMENT) {
						// everything is already parsed so nothing to do here yet
					}
					else if (eventType == XmlPullParser.START_TAG) {
						// Tracks the latest start tag, so the text events that follow are routed
						// to the matching field.
						currentTag = xpp.getName();
						if (currentTag.equalsIgnoreCase(ITEM)) {
							currentMessage = new RssObject();
						}
					}
					else if (eventType == XmlPullParser.END_TAG) {
						currentTag = xpp.getName();
						if (currentTag.equalsIgnoreCase(ITEM)) {
							// An item is only added at its closing tag. Fields outside the tags
							// listed above are ignored.
							recentItems.add(currentMessage);
							currentMessage = null;
						}
						// Reset so that whitespace text between elements matches no field.
						currentTag = "";
					}
					else if (eventType == XmlPullParser.TEXT && currentMessage != null) {
						String tagData = xpp.getText();

						// Field tags are read only inside a feed element, because currentMessage
						// is null everywhere else; text outside one, such as a header title, is
						// skipped.
						if (currentTag.equalsIgnoreCase(TITLE)) {
							currentMessage.setTitle(tagData.trim());
						}
						else if (currentTag.equalsIgnoreCase(LINK)) {
							currentMessage.setLink(tagData.trim());
						}
						else if (currentTag.equalsIgnoreCase(THUMB)) {
							currentMessage.setThumb(tagData.trim());
						}
						else if (currentTag.equalsIgnoreCase(SOURCE)) {
							currentMessage.setSource(tagData.trim());
						}
						else if (currentTag.equalsIgnoreCase(DESCRIPTION)) {
							currentMessage.setDescription(tagData.trim());

						}
						else if (currentTag.equalsIgnoreCase(PUB_DATE)) {
							// A trailing "Z" or "+hh:mm" is written as "+0000" or "+hhmm", the
							// offset that the zone-aware formats read.
							String dt = tagData.trim().replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");

							// Example: "2012-05-01T10:00:00+02:00" becomes
							// "2012-05-01T10:00:00+0200", which format 0 reads as 08:00 UTC.
							Date convertedDate;

							// SimpleDateFormat.parse(String) needs only a leading match, so the
							// zone-less ISO format 4 would accept a date-time with an offset and
							// drop it. Order matters: format 4 is only tried when the zone-aware
							// formats 0 to 3 fail. If none of formats 0 to 4 matches, the item gets
							// the current time.
							try {
								convertedDate = DATE_FORMATS[0].parse(dt);
							}
							catch (ParseException e) {
								try {
									// Format 1 reads day and month names in the device's default
									// locale.
									convertedDate = DATE_FORMATS[1].parse(dt);
								}
								catch (ParseException e1) {
									try {
										convertedDate = DATE_FORMATS[2].parse(dt);
									}
									catch (ParseException e2) {
										try {
											convertedDate = DATE_FORMATS[3].parse(dt);
										}
										catch (ParseException e3) {
											try {
												convertedDate = DATE_FORMATS[4].parse(dt);
											}
											catch (ParseException e4) {

												// With this fallback, every item that has a date tag
												// ends up with a non-null date.
												convertedDate = new Date();
											}

										}
									}
								}
							}
							currentMessage.setDate(convertedDate);
						}
					}
					eventType = xpp.next();
				}
				Log.i("AndroidRssReader", "Parse Response: Parse complete: events are:" + recentItems.size());
			}
			catch (Exception ex) {
				// Any parser or setter exception ends the loop; the items added so far stay in
				// recentItems.
				Log.i("AndroidRssReader", "Parsing exception with message->" + ex.getMessage());
			}

		}

	}

	/**
	 * Matches on the fully qualified class name string, so renaming or moving FetcherService needs
	 * this literal changed too. Returns false when no running service matches.
	 */
	private boolean isMyServiceRunning()
	{
		boolean res = false;
		ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.nordadex.GeminiHoroscopes.FetcherService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return res;
	}

	/**
	 * Runs on the worker thread. An error status is thrown as a server exception. It returns null
	 * when offline, when there is no entity, or on any exception. Offline and exception paths
	 * dismiss the dialog and toast on the UI thread.
	 */
	private String MakeRssFeedsRequest()
	{
		String response =  null;
		// The short code is appended without encoding.
		String requestURL= AndroidRssReader.url+GetStringResources(R.string.topic_short_code);
		Log.i("AndroidRssReader", "MakeRssFeedsRequest: requestURL:" + requestURL);
		try {
			if (IsOnline()) {
				HttpClient httpClient = HttpClientFactory.getThreadSafeClient();

				HttpGet httpRequest = new HttpGet(requestURL);

				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status of 300 or more counts as an error. The entity is consumed first so
				// the connection is released before the exception is thrown.
				if (httpResponse.getStatusLine().getStatusCode() >= 300) {
					EntityUtils.consume(httpResponse.getEntity());
					throw new HttpResponseException(httpResponse.getStatusLine().getStatusCode(), httpResponse.getStatusLine().getReasonPhrase());
				}

				HttpEntity responseEntity = httpResponse.getEntity();

				if (responseEntity != null) {
					response = EntityUtils.toString(responseEntity);
					Log.i("AndroidRssReader", "MakeRssFeedsRequest: responseEntity->" + response);
				
				}
			}
			else {
				// Views and the dialog may only be touched on the UI thread, so this is posted
				// there from the worker.
				runOnUiThread(new Runnable() {
					public void run()
					{
						if (mDialog != null)
							mDialog.dismiss();
						Toast.makeText(AndroidRssReader.this, "No Network Connection!!", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		catch (Exception ex) {
			Log.i("AndroidRssReader", "MakeRssFeedsRequest: exception with message->" + ex.getMessage());
			// Copied into a final local so the anonymous Runnable can read it.
			final String errorMessage = ex.getMessage();
			runOnUiThread(new Runnable() {
				public void run()
				{
					if (mDialog != null)
						mDialog.dismiss();
					Toast.makeText(AndroidRssReader.this, "Server Exception: " + errorMessage, Toast.LENGTH_LONG).show();
				}
			});

		}
		return response;
	}

	private String GetStringResources(int id)
	{
		Log.i("AndroidRssReader", "getStringResources");
		return this.getResources().getString(id);
	}

	/**
	 * Returns a new list of at most maxSize items and leaves the argument unchanged. For example,
	 * 3 items with a maxSize of 50 gives all 3.
	 */
	public static ArrayList<RssObject> ShrinkTo(ArrayList<RssObject> items, int maxSize)
	{
		Log.i("AndroidRssReader", "shrinkTo");
		
		return new ArrayList<RssObject>(items.subList(0, Math.min(maxSize, items.size())));
	}

	/**
	 * Trims the list in place, removing from the end so the indexes still to be visited stay
	 * valid. Does nothing when maxSize is at least the size; a maxSize of 0 empties the list.
	 */
	private void ShrinkListTo(ArrayList<RssObject> items, int maxSize)
	{
		Log.i("AndroidRssReader", "shrinkListTo");
		for (int i = items.size() - 1; i >= maxSize; i--) {
			items.remove(i);
		}
	}

	protected void SetCurrentActivity(@SuppressWarnings("rawtypes") Class o)
	{
		Intent i = new Intent(this, o);
		startActivity(i);

	}

	/**
	 * Each key has its own private preferences file named after that key. Returns "" when the key
	 * is missing.
	 */
	private String GetSettings(String Key)
	{
		Log.i("AndroidRssReader", "getSettings");

		 SharedPreferences prefs = _context.getSharedPreferences(Key,
		 Activity.MODE_PRIVATE);
		 return prefs.getString(Key, "");

	}

	/**
	 * commit writes before it returns; it is also called from the worker thread in GetRssFeed.
	 */
	private void SaveSettings(String Key, String Value){
		Log.i("AndroidRssReader", "SaveSettings");

		 SharedPreferences prefs = _context.getSharedPreferences(Key,
		 Activity.MODE_PRIVATE);
		
		 SharedPreferences.Editor editPrefs = prefs.edit();
		 editPrefs.putString(Key, Value);
		 editPrefs.commit();

	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean IsOnline()
	{

		Log.i("FetchService", "isOnline");
		ConnectivityManager cm = (ConnectivityManager) AndroidRssReader.this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	// Listening for changes in textbox text
	private TextWatcher	filterTextWatcher	= new TextWatcher()
					{

		// Rebinds the list to a new adapter over allItems, with a click listener that also reads
		// allItems, so a tap opens the filtered item shown on that row.
		private void ReloadListView()
		{
			Log.i("AndroidRssReader", "ReloadListView");
			adapter = new RSSListViewAdapter();

			_listView = (ListView) findViewById(R.id.list);
			_listView.setAdapter(adapter);
			_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapter, View view, int position, long rowId)
				{
					
					RssObject obj = allItems.get(position);

					Intent i = new Intent(thisActivity, DetailsView.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("TITLE", obj.getTitle());
					mBundle.putString("DATE", obj.getDate().toGMTString());
					mBundle.putString("SOURCE", obj.getSource());
					mBundle.putString("LINK", obj.getLink());
					mBundle.putString("DESCRIPTION", obj.getDescription());
					mBundle.putString("THUMB", obj.getThumb());
					i.putExtras(mBundle);
					startActivity(i);

				}
			});
		}

		@Override
		public void afterTextChanged(Editable arg0)
		{
			Log.i("AndroidRssReader", "filterTextWatcher: afterTextChanges");
			// Case-insensitive substring match on titles. Empty text matches every title, so
			// clearing the box restores the whole trimmed list.
			allItems	= new ArrayList<RssObject>();
			for (int i = 0; i < recentItems.size(); i++) {
				if(recentItems.get(i).getTitle().toLowerCase().contains(arg0.toString().toLowerCase()))
					allItems.add(recentItems.get(i));
			}
			
			if(allItems.size()>0)
				_txtEmpty.setVisibility(View.GONE);
			else
				_txtEmpty.setVisibility(View.VISIBLE);
			 ReloadListView();
		}

		// No-op, present only because TextWatcher requires it.
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

					};

	/**
	 * Posts a notification whose sound, vibration and lights each depend on a setting that equals
	 * "Y", then mails the address stored under IS_EMAIL_ACTIVE if there is one.
	 */
	private void NotifyUser()
	{
		String ns = Context.NOTIFICATION_SERVICE;
		Log.i("AndroidRssReader", "NotifyUser");
		mNotificationManager = (NotificationManager) getSystemService(ns);

		// Cancels the earlier notification before posting its replacement.
		mNotificationManager.cancel(HELLO_ID);

		// Set the icon, scrolling text and timestamp
		int icon = R.drawable.icon_big;
		CharSequence tickerText = this.getResources().getString(R.string.new_feed_arrived);
		System.out.println("notification" + tickerText);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Add sound if it's checked
		String IS_TONE_ACTIVE = GetSettings("IS_TONE_ACTIVE");
		if (IS_TONE_ACTIVE.equals("Y")) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		// Add vibrate if it's checked
		String IS_VIBRATE_ACTIVE = GetSettings("IS_VIBRATE_ACTIVE");
		if (IS_VIBRATE_ACTIVE.equals("Y")) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// A direct 100 ms vibration now, in addition to the notification's default vibration.
			v.vibrate(100);

		}

		// Add led light if it's checked
		String IS_LED_ACTIVE = GetSettings("IS_LED_ACTIVE");
		if (IS_LED_ACTIVE.equals("Y")) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;

			notification.ledARGB = 0xff00ff00;
			// The LED is on for 300 ms and off for 1000 ms.
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;

		}

		// intent to return to me when they click me
		CharSequence contentTitle = this.getResources().getString(R.string.app_name);
		CharSequence contentText = this.getResources().getString(R.string.new_feed_arrived);
		Intent notificationIntent = new Intent(this, AndroidRssReader.class);
		// Tapping the notification reopens this activity; request code 0 and no flags.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		notification.setLatestEventInfo(_context, contentTitle, contentText, contentIntent);

		// Send the notification
		mNotificationManager.notify(HELLO_ID, notification);

		String EmailAccount = GetSettings("IS_EMAIL_ACTIVE");
		// Any non-empty value is treated as the address to mail.
		if (EmailAccount.length() > 0) {
			SendEmail(EmailAccount);
		}
	}

	/**
	 * Account, password, subject, body and name all come from string resources, and the stored
	 * address is passed last. Any failure shows as a short toast.
	 */
	private void SendEmail(String EmailAccount)
	{
		Log.i("AndroidRssReader", "SendEmail");
		try {

			GMailSender sender = new GMailSender(GetStringResources(R.string.settings_email_account), GetStringResources(R.string.settings_email_pass));

			sender.sendMail(GetStringResources(R.string.settings_email_subject), GetStringResources(R.string.settings_email_body), GetStringResources(R.string.settings_email_name), EmailAccount);

		}
		catch (Exception e) {
			Toast.makeText(_context, "SendMail " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds rows from allItems, the filtered or full list.
	 */
	private class RSSListViewAdapter extends BaseAdapter
	{

		public RSSListViewAdapter()
		{
			super();
			Log.i("AndroidRssReader", "RSSListViewAdapter");

		}

		public int getCount()
		{
			return allItems != null ? allItems.size() : -1;
		}

		public Object getItem(int position)
		{
			return allItems != null ? allItems.get(position) : null;
		}

		public long getItemId(int position)
		{
			// The row position doubles as its id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			try {
				// A recycled row view is reused; a row layout is inflated only when none is given.
				if (convertView == null) {
					// LayoutInflator to call external xml layout ()

					convertView = LayoutInflater.from(_context).inflate(R.layout.rssfeedentry, null);

				}

				if (allItems != null) {
					TextView tv = (TextView) convertView.findViewById(R.id.title);

					tv.setText(allItems.get(position).getTitle());

					tv = (TextView) convertView.findViewById(R.id.date);

					tv.setText(allItems.get(position).getDate().toGMTString());

					tv = (TextView) convertView.findViewById(R.id.source);

					tv.setText(allItems.get(position).getSource());

					ImageView img = (ImageView) convertView.findViewById(R.id.imgIcon);

					// Thumbnails are shown when SHOW_THUMBNAIL is "true" or was never set.
					if (GetSettings("SHOW_THUMBNAIL").equals("true") || GetSettings("SHOW_THUMBNAIL").equals("")) {

						// A thumb shorter than 5 characters counts as missing, and the icon is
						// then chosen from the link. For example, a link ending in "png" gets the
						// photo icon; one ending in "mp4" or containing "video" gets the video
						// icon; anything else gets the news icon.
						if (allItems.get(position).getThumb().length() < 5) {
							if (allItems.get(position).getLink().endsWith("jpg") || allItems.get(position).getLink().endsWith("gif") || allItems.get(position).getLink().endsWith("bmp")
									|| allItems.get(position).getLink().endsWith("jpeg") || allItems.get(position).getLink().endsWith("png")) {
								img.setImageDrawable(getResources().getDrawable(R.drawable.photo));
							}
							else
								if (allItems.get(position).getLink().endsWith("flv") || allItems.get(position).getLink().endsWith("wav") || allItems.get(position).getLink().endsWith("mpeg")
										|| allItems.get(position).getLink().endsWith("mp4") || allItems.get(position).getLink().endsWith("3gp")
										|| allItems.get(position).getLink().contains("video")) {
									img.setImageDrawable(getResources().getDrawable(R.drawable.video));
								}
								else {

									img.setImageDrawable(getResources().getDrawable(R.drawable.news));
								}
						}
						else {

							// Fetched each time the row is bound, with no cache; a null result
							// leaves the image empty.
							Drawable thumb_image = LoadImageFromWebOperations(allItems.get(position).getThumb());
							img.setImageDrawable(thumb_image);

						}

					}
					else {
						img.setVisibility(View.GONE);
					}

				}

			}
			catch (Exception ex) {
				// Any failure while binding is printed, and the row is returned as it stands.
				System.out.println(ex.getClass() + ", " + ex.getMessage());
			}
			return convertView;
		}

		/**
		 * Opens the URL, decodes its content stream into a Drawable and returns null on any
		 * exception.
		 */
		private Drawable LoadImageFromWebOperations(String url)
		{
			Drawable d = null;
			Log.i("AndroidRssReader", "LoadImageFromWebOperations:url->"+AndroidRssReader.url);
			try {
				URL newurl = new URL(url);

				InputStream is = (InputStream) newurl.getContent();

				d = Drawable.createFromStream(is, "src name");
				is.close();

			}
			catch (Exception e) {
				System.out.println("Exc=" + e);
			}
			return d;
		}
	}

	@Override
	public void onDetachedFromWindow()
	{
		try {
			// An IllegalArgumentException thrown by the superclass is caught and logged instead of
			// ending the activity.
			super.onDetachedFromWindow();
			Log.d("AndroidRssReader", "inside onDe..");
		}
		catch (IllegalArgumentException e) {
			Log.d("AndroidRssReader", "Stopped keyboard crash");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case R.id.mRefresh:
				Refresh();
				return true;
			case R.id.mOptionsMenu:
				OptionsMenu();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The same worker-thread fetch as the download path in onCreate; each call starts a new
	 * thread.
	 */
	private void Refresh()
	{
		// One time thread to fetch the feed while this is active.
		callGetRssFeed = new Thread(null, GetRssFeed, "Getting All Rss Feed");
		callGetRssFeed.start();
		mDialog = ProgressDialog.show(AndroidRssReader.this, "", "Requesting Feeds: Please wait...", true);
		mDialog.setCancelable(true);

	}
	

	private void OptionsMenu()
	{
		SetCurrentActivity(EmailAccountActivity.class);
	}

	@Override
	protected void onDestroy()
	{
		
		Log.i("And..", "destroy");

		callGetRssFeed = null;
		// Detaches the watcher from the search box before the activity is destroyed.
		txtSearchText.removeTextChangedListener(filterTextWatcher);
	 	
        super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		Log.i("And..", "pause");
		callGetRssFeed = null;
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.i("onResume", "POLL_FREQUENCY->" + GetSettings("POLL_FREQUENCY"));

		// Starts the service with save=timer unless the "ServiceStatus" setting reads "Running";
		// that setting is not written here.
		if(!GetSettings("ServiceStatus").equals("Running")) {
	 		Intent intent = new Intent(this, FetcherService.class);
	 		intent.putExtra("save", "timer");
	 		this.startService(intent);
	 	}
	 	
	 	_listView.requestFocus();
	}
	
	/**
	 * Builds ad metadata from string resources plus a fixed 480 by 72 size, creates the ad view if
	 * there is none yet, requests an ad and adds the view to the ad layout.
	 */
	private void setUpMillenialMedia() {
	    
		LinearLayout linearLayoutAd = (LinearLayout) findViewById( R.id.linearLayoutAd );   
	    final Hashtable<String, String> metaValues = new Hashtable<String, String>();
        metaValues.put("age"     , GetStringResources(R.string.mm_age));
        metaValues.put("zip"     , GetStringResources(R.string.mm_zip));
        metaValues.put("keywords", GetStringResources(R.string.mm_keywords));
        metaValues.put("height", "72");
     	   metaValues.put("width", "480");
  	    	// The ad view and its listener are created only the first time.
  	    	if(adview == null) {
  	         adview = new MMAdView(this, MYAPID, "MMBannerAdBottom", true, metaValues);
  	    	adview.setId(1897808290);
  	    	adview.setListener(new MyAdListener());
  	    	}
  	    	adview.callForAd();
	    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    linearLayoutAd.addView(adview, layoutParams);	//add the ad view to the parent layout
	}
	
}
