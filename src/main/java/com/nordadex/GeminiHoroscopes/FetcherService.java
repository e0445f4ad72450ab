package com.nordadex.GeminiHoroscopes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FetcherService extends Service {


	// ###### CONSTANT DEFINITIONS TO ENABLE OUR TIMER TO RUN CORRECTLY
	public static final String BROADCAST_ACTION = "com.nordadex.GeminiHoroscopes.FetcherService";
	protected static final int SECONDPASSEDIDENTIFIER = 0;
	// ####### INTENT TO UPDATE THE TIMER ON OUR GUI
	static Intent broadcastIntent;
	static Intent intent;
	static boolean first = true;

	private static final int HELLO_ID = 1;
	/**
	 * SimpleDateFormat instances are not thread-safe, so these shared formats should be used from
	 * one thread at a time.
	 */
	public static final SimpleDateFormat[] DATE_FORMATS = {
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"),
		new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z"),
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz"),
		new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss zzz"),
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"),
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"),};
	private final Handler handler = new Handler();

	private static final String TAG = "FetcherService";

	private NotificationManager mNotificationManager;

	Thread callGetRssFeed = null;
	int timerValue; // value of timer in minutes
	String errorMessage = null;

	private ArrayList<RssObject> recentItems = null;

	protected int mySecondsLeft = 0;
	protected int myMinutesLeft = 0;
	protected int myHoursLeft = 0;
	private String tTime = "";
	private SecondCountDownRunner countDownRunner;

	// ############# TIMER STUFF OVER

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		CallGoogleAnalytics();

		broadcastIntent = new Intent(BROADCAST_ACTION);
		// AndroidRssReader is launched from the notification, so the fetch results are attached to
		// this intent.
		intent = new Intent(this, AndroidRssReader.class);
		handleCommand(intent);
		SaveSettings("ServiceStatus", "Running");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		// a sticky restart delivers a null intent
		if (intent != null && intent.getExtras() != null) {
			String save = intent.getExtras().getString("save");
			if (save != null) {
				// Integer.valueOf throws NumberFormatException if the stored value is not numeric.
				// The timer is rebuilt only when the frequency really changed.
				int newTimerValue = Integer.valueOf(GetSettings("POLL_FREQUENCY"));
				if (newTimerValue != timerValue) {
					handleCommand(intent);
				}
			}
		}
		// Asks the system to recreate the service after it is killed, calling this again with a
		// null intent.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		if (intent.getExtras() != null) {
			String save = intent.getExtras().getString("save");
			if (save != null) {
				int newTimerValue = Integer.valueOf(GetSettings("POLL_FREQUENCY"));
				if (newTimerValue != timerValue) {
					handleCommand(intent);
				}
			}
		}
	}

	private void handleCommand(Intent intent) {
		Log.i(TAG, "handleCommand");
		timerValue = Integer.valueOf(GetSettings("POLL_FREQUENCY"));
		Log.i("Value of timer is ----", "---Timer" + timerValue);
		// stop and free up the old timer
		if (countDownRunner != null) {
			countDownRunner.cancel();
		}

		if (first) {
			first = false;
		} else {
			first = true;
		}

		System.out.println("tttttttimer valuePOLL_FREQUENCY" + timerValue);
		InitializeTickerDownTimer(timerValue);
		StartTickerDownTimer();
		Log.i(TAG, "handleCommand: poll_frequency->" + Integer.valueOf(GetSettings("POLL_FREQUENCY")));
	}

	@Override
	public void onDestroy() {
		countDownRunner.cancel();
		handler.removeCallbacks(sendUpdatesToUI);
		SaveSettings("ServiceStatus", "Stopped");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void CallGoogleAnalytics() {
		/** ################## CALL GOOGLE ANALYTICS */
		Log.i(TAG, "CallGoogleAnalytics");
		if (IsOnline()) {
			GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
			// Start the tracker in manual dispatch mode...
			tracker.start(GetStringResources(R.string.settings_google_tracker_id), this);
			tracker.trackEvent(getResources().getString(R.string.app_name), // Category
				GetStringResources(R.string.settings_google_tracker_action), // Action
				GetStringResources(R.string.settings_google_tracker_label), // Label
				0); // Value
			// In manual dispatch mode, events are queued until dispatch() sends them. Tracking
			// only happens when online.
			tracker.dispatch();
		}
	}

	private Runnable sendUpdatesToUI = new Runnable() {

			public void run() {
				Log.i(TAG, "sendUpdatesToUI");
				// The network request runs on its own thread so the main looper keeps ticking.
				callGetRssFeed = new Thread(null, GetRssFeed, "Getting All Rss Feeds");
				callGetRssFeed.start();

				int timerValue = Integer.valueOf(GetSettings("POLL_FREQUENCY"));
				InitializeTickerDownTimer(timerValue);
			}
		};

	Runnable GetRssFeed = new Runnable() {
		public void run() {
			Log.i(TAG, "GetRssFeed: run");
			if (IsOnline()) {
				String response = Util.MakeRssFeedsRequest(GetStringResources(R.string.topic_short_code));
				if (response != null) {
					Log.i(TAG, "onCreate: response isn't null");
					recentItems = Util.ParseResponse(response);
					SaveSettings("response", response);
					//Now perform a somple verification check
					boolean isNewRssFeed = AreNewRssFeedsAvailable(recentItems);
					if (isNewRssFeed) {
						Log.i(TAG, "New Rss Feed");

						// The static intent that opens AndroidRssReader carries the latest
						// response. The notification's PendingIntent is built from it.
						intent.putExtra("hasResponse", true);
						intent.putExtra("response", response);

						NotifyUser();
					} else {
						Log.i(TAG, "Old Rss Feed");
					}
				} else {
					Log.i(TAG, "GetRssReader: response is null");
					intent.putExtra("hasResponse", false);
					// errorMessage is only set when offline, so this passes whatever the last
					// offline check left, or null.
					intent.putExtra("errorMessage", errorMessage);
				}

			} else {
				errorMessage = "No Internet Connection!!";
			}
		}
	};

	public boolean IsOnline() {
		Log.i("FetchService", "isOnline");
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	private boolean AreNewRssFeedsAvailable(ArrayList<RssObject> _recentItems) {
		Log.i(TAG, "CheckIfRssFeedLatest: inside");
		if (_recentItems == null || _recentItems.isEmpty())
			return false;

		String LATESTDATE = _recentItems.get(0).getDate().toString();
		String LATESTLINK = _recentItems.get(0).getLink().toString();
		boolean retVal = false;
		Log.i(TAG, "latestdate->" + LATESTDATE + ", latestlink->" + LATESTLINK);
		Log.i(TAG, "getlatestdate->" + GetSettings("LATESTDATE") + "getlatestlink->" + GetSettings("LATESTLINK"));
		// A feed counts as new only when both the date and the link differ from the stored ones.
		// Only then are the new values saved. A feed with no items, or that failed to parse, is
		// not new.
		if (GetSettings("LATESTDATE").equals(LATESTDATE) || GetSettings("LATESTLINK").equals(LATESTLINK)) {
			//Rss has to be different in both datetime stamp and link
			retVal = false;
		} else {
			retVal = true;
			//save newest links and date
			SaveSettings("LATESTDATE", LATESTDATE);
			SaveSettings("LATESTLINK", LATESTLINK);
			Log.i(TAG, "check inside: latestdate->" + GetSettings("LATESTDATE"));
			Log.i(TAG, "check inside: latestlink->" + GetSettings("LATESTLINK"));
		}
		return retVal;
	}

	private String GetStringResources(int id) {
		Log.i(TAG, "getStringResources");
		return getResources().getString(id);
	}

	/**
	 * Each key is stored in its own preferences file named after the key. A missing key returns
	 * "180", so the poll frequency defaults to 180 minutes and the "Y" flags read as off.
	 */
	private String GetSettings(String Key) {
		Log.i("FetchService", "GetSettings");
		SharedPreferences settingsStorage = getApplicationContext().getSharedPreferences(Key, MODE_PRIVATE);
		return settingsStorage.getString(Key, "180");
	}

	private void SaveSettings(String key, String value) {
		Log.i("FetchService", "SaveSettings");
		SharedPreferences fileStorage = getSharedPreferences(key, MODE_PRIVATE);
		SharedPreferences.Editor editPrefs = fileStorage.edit();
		editPrefs.putString(key, value);
		editPrefs.commit();
	}

	private void NotifyUser() {
		Log.i("AndroidRssReader", "NotifyUser");
		// Get a reference to the NotificationManager
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager)getSystemService(ns);
		//clear old notifications
		mNotificationManager.cancel(HELLO_ID);
		// Create a new Notification

		// Set the icon, scrolling text and timestamp
		int icon = R.drawable.icon_big;
		CharSequence tickerText = getResources().getString(R.string.new_feed_arrived);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// Removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		String IS_TONE_ACTIVE = GetSettings("IS_TONE_ACTIVE");
		// Only the exact string "Y" enables each option.
		if (IS_TONE_ACTIVE.equals("Y")) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		String IS_VIBRATE_ACTIVE = GetSettings("IS_VIBRATE_ACTIVE");
		if (IS_VIBRATE_ACTIVE.equals("Y")) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			Vibrator v = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			v.vibrate(100);
		}
		String IS_LED_ACTIVE = GetSettings("IS_LED_ACTIVE");
		if (IS_LED_ACTIVE.equals("Y")) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			// Opaque green in ARGB, blinking 300 ms on and 1000 ms off.
			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
		}

		// The PendingIntent to launch our activity if the user selects this notification
		CharSequence contentTitle = getResources().getString(R.string.app_name);
		CharSequence contentText = getResources().getString(R.string.new_feed_arrived);
		// The extras are updated, so a notification left from an earlier feed opens the latest response.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Set the info for the viewsthat show in the notification panel.
		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

		// Send the notification.
		mNotificationManager.notify(HELLO_ID, notification);
		// Read without GetSettings' "180" default, so that no address saved means no mail.
		String EmailAccount = getSharedPreferences("IS_EMAIL_ACTIVE", MODE_PRIVATE).getString("IS_EMAIL_ACTIVE", "");
		if (EmailAccount.length() > 0) {
			SendEmail(EmailAccount);
		}
	}

	private void SendEmail(String EmailAccount) {
		Log.i("AndroidRssReader", "SendEmail");
		try {
			GMailSender sender = new GMailSender(GetStringResources(R.string.settings_email_account),
			        GetStringResources(R.string.settings_email_pass));
			sender.sendMail(GetStringResources(R.string.settings_email_subject),
			        GetStringResources(R.string.settings_email_body),
			        GetStringResources(R.string.settings_email_name), EmailAccount);

		} catch (final Exception e) {
			// The mail is sent on the fetch thread; the toast is shown on the main thread.
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(FetcherService.this, "SendMail " + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/* THE SECOND TIMER PART */
	private void InitializeTickerDownTimer(int _timerValue) {
		if (_timerValue > 0) {
			mySecondsLeft = 0;
			// Splits the minutes into the hours and minutes fields. For example, 180 gives 3:00
			// and 135 gives 2:15. A value of zero or less leaves the previous counters unchanged.
			myMinutesLeft = _timerValue % 60;
			myHoursLeft = (_timerValue / 60);
		}
	}

	/**
	 * Timer class to tick seconds
	 */
	private class SecondCountDownRunner extends CountDownTimer {

		public SecondCountDownRunner(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// sends message to update ui every second
			Message m = new Message();
			m.what = SECONDPASSEDIDENTIFIER;
			myTimerViewUpdateHandler.sendMessage(m);
		}

		@Override
		public void onFinish() {
			handler.removeCallbacks(sendUpdatesToUI);
			handler.postDelayed(sendUpdatesToUI, 0); // this runs the function now
			countDownRunner.cancel();
			Log.i("Timer finish---------", "-----restart again");
			handleCommand(intent); // restart again
		}
	}

	/**
	 * Manges messages asynchronously to update timer label...
	 */
	Handler myTimerViewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SECONDPASSEDIDENTIFIER:
					// Counts the shared fields down one second per message. For example, 02:00:00
					// becomes 01:59:59. Once everything is zero, it schedules a fetch.
					if (mySecondsLeft > 0) {
						mySecondsLeft--;
					}// just a seconds passed
					else if (myMinutesLeft > 0) {

						mySecondsLeft = 59;
						myMinutesLeft--;
					}// seconds is 0 and minutes not 0
					else if (myHoursLeft > 0) {
						mySecondsLeft = 59;
						myMinutesLeft = 59;
						myHoursLeft--;
					}// hours just decremented and seconds and minutes all
					// get update
					else {
						mySecondsLeft = 0;
						myMinutesLeft = 0;
						myHoursLeft = 0;
						// this is where we reload our service
						handler.removeCallbacks(sendUpdatesToUI);
						handler.postDelayed(sendUpdatesToUI, 0); // this runs the function now
					}
					if (myHoursLeft < 10) {
						tTime = "0" + myHoursLeft;
					} // for the leading zero of time 00:00:00
					else {
						tTime = "" + myHoursLeft;
					}
					if (myMinutesLeft < 10) {
						tTime = tTime + ":0" + myMinutesLeft;
					}// if minutes is less than 10 then adds a preceding
					// 0 to it.
					else {
						tTime = tTime + ":" + myMinutesLeft;
					}
					if (mySecondsLeft < 10) {
						tTime = tTime + ":0" + mySecondsLeft;
					} // same is the case for seconds ex: 06seconds will be
					// 6 is the time so put the extra 0 in front
					else {
						tTime = tTime + ":" + mySecondsLeft;
					}
					// SENDS INTENT BACK TO UPDATE THE APP WITH THE CURRENT
					// TIME
					broadcastIntent.putExtra("timerValue", tTime);
					sendBroadcast(broadcastIntent);
					//#################### at the end of the countdown fetch, then restart the timer
					if (myHoursLeft == 0 && myMinutesLeft == 0 && mySecondsLeft == 0) {
						handler.post(sendUpdatesToUI);
						handleCommand(intent); // restart again
						break;
					}
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	private void StartTickerDownTimer() {
		// starts the second timer
		countDownRunner = new SecondCountDownRunner(timerValue * 1000 * 60, 1000); // minutes -- seconds -- the one second
		countDownRunner.onTick(1000);
		countDownRunner.start();
		Log.i("timer start--------", "----timer");
	}
}
