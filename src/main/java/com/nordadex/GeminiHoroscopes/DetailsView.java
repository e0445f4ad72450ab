/*
 * Shows one item taken from the launching intent's extras (title, date, source, description and
 * link), plus a banner ad, a settings button and a Facebook share button. Tapping the link image
 * opens the stored URL with an ACTION_VIEW intent. Sharing creates a new Facebook client, restores
 * any saved session, registers session listeners and starts authorization. When the login dialog
 * completes, the returned access token, a caption resource, the shown title and the link go to an
 * FbWallPostDialog, which performs the post.
 */
package com.nordadex.GeminiHoroscopes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.FbWallPostDialog;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.millennialmedia.android.MMAdView;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

public class DetailsView extends Activity implements View.OnClickListener {

	// TextViews and URL
	private TextView title, date, source, description;
	private ImageView imgLink = null;
	/**
	 * Stays "" when the intent has no extras. The same value is what a link tap parses and what
	 * the wall post sends.
	 */
	private String url = "";
	private ImageButton imgSettings;
	private ImageView imgFaceBook;
	/**
	 * Activity context kept for LoginDialogListener, which builds the post dialog after login. It
	 * is set after the ad setup in onCreate.
	 */
	private Context _context = null;
	private Intent thisIntent = null;

	
	private MMAdView adview = null;  // required for advertising
	// App ID for Millennial Media
	static final String MYAPID = "YOUR_MM_APID";


	
	// Facebook Variables
	private static String  FACEBOOK_APPID="";
    /**
     * Publishing permission requested at login so the later feed post is allowed.
     */
    private static final String[] FACEBOOK_PERMISSION = new String[] {"publish_stream"};
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Querying ID From resources
		FACEBOOK_APPID=GetStringResources(R.string.facebook_app_id);
		
		Log.i("DetailsView", "onCreate");
		thisIntent = this.getIntent();
		setContentView(R.layout.details);

		// Call MillenialMedia Ad
		setUpMillenialMedia();

		// Set context
		_context = this;

		// Initiating Views
		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);
		source = (TextView) findViewById(R.id.source);
		description = (TextView) findViewById(R.id.description);
		imgLink = (ImageView) findViewById(R.id.imgLink);

		// Setting Description text to scrollable
		description.setMovementMethod(new ScrollingMovementMethod());

		// Checking if received object is not null
		if (thisIntent != null) {
			// getExtras can be null even when the intent is not. A missing key gives null from
			// getString, and setText shows that as empty text.
			if (thisIntent.getExtras() != null) {
				title.setText(thisIntent.getExtras().getString("TITLE"));
				date.setText(thisIntent.getExtras().getString("DATE"));
				source.setText(thisIntent.getExtras().getString("SOURCE"));
				description.setText(thisIntent.getExtras().getString(
						"DESCRIPTION"));
				Log.i("detailsview", "...");
				url = thisIntent.getExtras().getString("LINK");
			}
		}
		imgLink.setOnClickListener(this);

		// Settings Button
		imgSettings = (ImageButton) findViewById(R.id.imgSettings);
		imgSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrent(EmailAccountActivity.class);

			}
		});

		// Facebook
		imgFaceBook = (ImageView) findViewById(R.id.imgFaceBook);
		imgFaceBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CODE FOR SHARING ON FACEBOOK
				ShareOnFaceBook();
			}
		});
		
	}

	/**
	 * Wraps Resources.getString and logs each lookup.
	 */
	private String GetStringResources(int id) {
		Log.i("DetailsView", "getStringResources");
		return getResources().getString(id);
	}


	
	private void ShareOnFaceBook() {
		// A new client and runner are made on every tap, so each share starts from the session
		// restored from storage.
		mFacebook = new Facebook(FACEBOOK_APPID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

        SessionStore.restore(mFacebook, this);
        SessionEvents.addAuthListener(new SampleAuthListener());
        SessionEvents.addLogoutListener(new SampleLogoutListener());
		// Returns at once; the outcome arrives later through LoginDialogListener.
		mFacebook.authorize(this, FACEBOOK_PERMISSION,-1, new LoginDialogListener());
	}
		
	protected void setCurrent(Class nextClass) {
		Intent intent = new Intent(this, nextClass);
		startActivity(intent);
	}

	private Drawable LoadImageFromWebOperations(String url) {
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			Drawable d = Drawable.createFromStream(is, "src name");
			return d;
		} catch (Exception e) {
			System.out.println("Exc=" + e);
			return null;
		}
	}
	

	
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
			FbWallPostDialog wallPostDialog = new FbWallPostDialog(_context);
			// The token comes from the completed dialog's values. The title is read from the view
			// at this moment.
			wallPostDialog.setPostData(mFacebook,values.getString("access_token"),GetStringResources(R.string.facebook_caption),title.getText().toString(),url);
			wallPostDialog.show();
		}

		/**
		 * Facebook errors, dialog errors and cancel (below) are all reported through
		 * SessionEvents.onLoginError, and no post dialog is shown.
		 */
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}
	
	/**
	 * Both callbacks are empty, so these registrations change nothing on screen.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {

	    public void onAuthSucceed() {
	        
	    }

	    public void onAuthFail(String error) {
	        
	    }
	}

	public class SampleLogoutListener implements SessionEvents.LogoutListener {
	    public void onLogoutBegin() {
	        
	    }
	    
	    public void onLogoutFinish() {
	        
	    }
	}

	@Override
	public void onClick(View v) {
		// Only the link image is routed here; the settings and Facebook views have their own
		// anonymous listeners.
		if (v == imgLink) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}

	}

	// Millenia Media task
	private void setUpMillenialMedia() {

		// Get the ad container from the details layout
		LinearLayout linearLayoutAd = (LinearLayout) findViewById(R.id.linearLayoutAd);

		// Create a hash table
		Hashtable<String, String> map = new Hashtable<String, String>();

		// Add values to map
		map.put("age", GetStringResources(R.string.mm_age));
		// Ad targeting comes from string resources, and the banner size is passed as the strings
		// "480" by "72".
		map.put("zip", GetStringResources(R.string.mm_zip));
		map.put("keywords", GetStringResources(R.string.mm_keywords));
		map.put("height", "72");
		map.put("width", "480");

		// The ad view is created once per activity instance, but callForAd runs on every call.
		if (this.adview == null) {
			this.adview = new MMAdView(this, MYAPID, "MMBannerAdBottom", true,
					map);
			this.adview.setId(1897808290);
		}
		// Asks for an ad before the view is attached to the container below.
		this.adview.callForAd();

		// Add the millenia media add to the layout
		linearLayoutAd.addView(adview, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


	}
	
	
	
}
