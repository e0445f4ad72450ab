/*
 * Edits notification and polling settings: tone, vibrate, LED and thumbnail toggles, an optional
 * e-mail address, and a poll interval chosen from a spinner. LoadData fills the widgets from
 * stored preferences at the end of onCreate, after the spinner and checkbox listeners are
 * attached. As a result, checking the send-mail box there also sets IS_EMAIL_ACTIVE. Save
 * validates the address when e-mail is on, writes each value through SaveSettings, starts
 * FetcherService with a "save" extra and closes the screen. While the screen is resumed, a
 * broadcast receiver shows timer text sent by the service.
 */
package com.nordadex.GeminiHoroscopes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class EmailAccountActivity extends Activity implements View.OnClickListener {

	private Context _context = null;
	private Button btnSave = null;
	private CheckBox chkVibrate=null,chkShowThumbnails=null,chkTone=null,chkLedFlash=null,chkSendMail=null;
	
	
	private Spinner spinner;
	/**
	 * Mirrors the send-mail checkbox and is set only by its listener, so it becomes true when
	 * LoadData finds a stored address.
	 */
	private boolean IS_EMAIL_ACTIVE;
	/**
	 * Poll interval in minutes, as text, set from the spinner position. Save stores this string as
	 * is.
	 */
	private String POLL_FREQUENCY;
	private EditText txtEmail=null;
	private static final String TAG = "EmailAccountActivity";
	/**
	 * Labels indexed 0 to 8. Their order must match the switch in onItemSelected and the chain in
	 * LoadData; for example, index 4 " 1 Hour" maps to "60".
	 */
	private String[] freqs = {" 5 Minutes"," 10 Minutes"," 15 Minutes"," 30 Minutes"," 1 Hour"," 3 Hours"," 6 Hours"," 12 Hours"," 24 Hours"};
	private TextView timer=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_account_activity);
		_context=getApplicationContext();
		btnSave=(Button)findViewById(R.id.btnSave);		
		chkVibrate=(CheckBox) findViewById(R.id.chkVibrate);
		chkShowThumbnails=(CheckBox) findViewById(R.id.chkShowThumbnails);
		chkTone=(CheckBox) findViewById(R.id.chkTone);
		chkLedFlash=(CheckBox) findViewById(R.id.chkLedFlash);
		chkSendMail=(CheckBox) findViewById(R.id.chkSendMail);
		txtEmail=(EditText)findViewById(R.id.txtEmail);
		timer = (TextView)findViewById(R.id.timer);
		
		// When a hardware keyboard is present, the soft keyboard is kept hidden.
		if(this.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) {
		   // The user has a physical keyboard or one has been paired via Bluetooth.  
		   // You should NOT show the touch screen keyboard here.
			this.getWindow().setSoftInputMode(
    			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 

		} 
			
			    
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_list_item, freqs);
		
		
		spinner = (Spinner)findViewById(R.id.spinPollFreq);

		spinner.setAdapter(adapter);
		// Index 5 (" 3 Hours", stored as "180") stays selected when no saved frequency matches.
		spinner.setSelection(5);
			
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Reads the position from the spinner itself; it matches arg2 for a selection
				// event.
				int item = spinner.getSelectedItemPosition();
				Log.i("spinner is    click----","----spinnr"+item);
			
				switch (item) {
				case 0:
					POLL_FREQUENCY = "5";
					break;
				case 1:
					POLL_FREQUENCY = "10";
					break;
				case 2:
					POLL_FREQUENCY = "15";
					break;
				case 3:
					POLL_FREQUENCY = "30";
					break;
				case 4:
					POLL_FREQUENCY = "60";
					break;
				case 5:
					POLL_FREQUENCY = "180";
					break;
				case 6:
					POLL_FREQUENCY = "360";
					break;
				case 7:
					POLL_FREQUENCY = "720";
					break;
				case 8:
					POLL_FREQUENCY = "1440";
					break;

				// The nine-item adapter only yields positions 0 to 8; any other position would
				// leave the previous value unchanged.
				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		chkSendMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				IS_EMAIL_ACTIVE=isChecked;
				// The address box shows only while mail is on. GONE hides it without leaving empty
				// space.
				if(isChecked)
				{
					txtEmail.setVisibility(View.VISIBLE);
				}
				else
				{
					txtEmail.setVisibility(View.GONE);
				}

			}
		});
		btnSave.setOnClickListener(this);		      
		LoadData();
	}
	private void LoadData()
	{
		
		// This key holds the address itself rather than a flag: an empty value means off, and any
		// text means on and is the address.
		String settings=GetSettings("IS_EMAIL_ACTIVE");
		if(settings.length()!=0)
		{
			txtEmail.setText(settings);
			txtEmail.setVisibility(View.VISIBLE);
			chkSendMail.setChecked(true);
		}

		settings=GetSettings("IS_TONE_ACTIVE");
		// Only an exact "Y" checks the box; a missing key returns "" and leaves it unchecked.
		if(settings.equals("Y"))
		{
			chkTone.setChecked(true);
		}
		else
		{
			chkTone.setChecked(false);
		}

		
		settings=GetSettings("IS_VIBRATE_ACTIVE");
		if(settings.equals("Y"))
		{
			chkVibrate.setChecked(true);
		}
		else
		{
			chkVibrate.setChecked(false);
		}
		
		settings=GetSettings("IS_LED_ACTIVE");
		if(settings.equals("Y"))
		{
			chkLedFlash.setChecked(true);
		}
		else
		{
			chkLedFlash.setChecked(false);
		}
		
		
		settings=GetSettings("SHOW_THUMBNAIL");
		// Thumbnails default to on: a missing value ("") counts the same as "true".
		if(settings.equals("")||settings.equals("true"))
		{
			chkShowThumbnails.setChecked(true);
		}
		else
		{
			chkShowThumbnails.setChecked(false);
		}
		
		
		// Reverses the spinner switch. A missing or unknown value keeps the default selection.
		settings=GetSettings("POLL_FREQUENCY");
		if (settings.equals("5")) {
			spinner.setSelection(0);
		} else if (settings.equals("10")) {
			spinner.setSelection(1);
		} else if (settings.equals("15")) {
			spinner.setSelection(2);
		} else if (settings.equals("30")) {
			spinner.setSelection(3);
		} else if (settings.equals("60")) {
			spinner.setSelection(4);
		} else if (settings.equals("180")) {
			spinner.setSelection(5);
		} else if (settings.equals("360")) {
			spinner.setSelection(6);
		} else if (settings.equals("720")) {
			spinner.setSelection(7);
		} else if (settings.equals("1440")) {
			spinner.setSelection(8);
		}
		
	}
	private void SaveSettings(String key,String value)
	 {
		// Each key lives in its own preferences file named after the key, so GetSettings must open
		// the file with the same name to read the value back.
		SharedPreferences settings =_context.getSharedPreferences(key, Context.MODE_PRIVATE);
	 	
	 	// Get the Editor So We Can Make Changes To It
	 	SharedPreferences.Editor editPrefs = settings.edit();
	 	
	 	// Store the value under its key
	    editPrefs.putString(key,value);
	 	
	 	// Commit The Changes...
	 	editPrefs.commit();
	 }
	
	 private String GetSettings(String Key)
	 {
		 // LoadData relies on this "" default to recognise a first run.
		 return _context.getSharedPreferences(Key, Context.MODE_PRIVATE).getString(Key, "");
	 }

	@Override
	public void onClick(View v) {
		if(v==btnSave)
		{
			if(IS_EMAIL_ACTIVE&&txtEmail.getText().length()==0)
			{
				Toast.makeText(_context, "Please Enter Your Mail Address", Toast.LENGTH_SHORT).show();
			}			
			else if(IS_EMAIL_ACTIVE&&(!txtEmail.getText().toString().contains("@")||!txtEmail.getText().toString().contains(".")))
			{
				Toast.makeText(_context, "Please Enter A Valid Mail Address", Toast.LENGTH_SHORT).show();				
			}
			else
			{
				if(chkTone.isChecked())
					SaveSettings("IS_TONE_ACTIVE", "Y");
				else
					SaveSettings("IS_TONE_ACTIVE", "N");
				if(chkVibrate.isChecked())
					SaveSettings("IS_VIBRATE_ACTIVE", "Y");
				else
					SaveSettings("IS_VIBRATE_ACTIVE", "N");				
				if(chkLedFlash.isChecked())
					SaveSettings("IS_LED_ACTIVE", "Y");
				else
					SaveSettings("IS_LED_ACTIVE", "N");
				if(IS_EMAIL_ACTIVE)
					SaveSettings("IS_EMAIL_ACTIVE", txtEmail.getText().toString());
				else
					SaveSettings("IS_EMAIL_ACTIVE", "");	
				
				if(chkShowThumbnails.isChecked())
					SaveSettings("SHOW_THUMBNAIL", "true");
				else
					SaveSettings("SHOW_THUMBNAIL", "false");
				
				// Saves the interval last, after the checkbox values.
				SaveSettings("POLL_FREQUENCY",POLL_FREQUENCY);
			
				Toast.makeText(_context, "Save Successful!", Toast.LENGTH_SHORT).show();
				// The service is started only after every setting has been committed, with the
				// extra "save" set to "timer".
				Intent intent = new Intent(this, FetcherService.class);
				intent.putExtra("save", "timer");
				this.startService(intent);
				finish();
			}
		}
		
	}
	protected void setCurrent(Class nextClass) {		
		Intent intent = new Intent(this,
				nextClass);
		startActivity(intent);			
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here pairs with registering in onResume, so the receiver is active only
		// while the screen is resumed.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(broadcastReceiver, new IntentFilter(
				"com.nordadex.GeminiHoroscopes.FetcherService"));
		
		try {
			// Blocks the calling thread for one second after registering.
			Thread.sleep(1 * 1000);
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Handles intents with the action "com.nordadex.GeminiHoroscopes.FetcherService" and shows
	 * their "timerValue" extra in the timer view. A missing extra gives null.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			final String timerValue = intent.getStringExtra("timerValue");
			Log.d(TAG, "broadcast received: " + timerValue);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					timer.setText(timerValue);
				}
			});

			
		}
	};

	
	
}
