/*
 * Builds a Facebook-styled dialog entirely in code, with a blue title bar, a three-line message
 * box and a Post button, then posts the typed text to the user's feed together with the data set
 * by setPostData. The constructor lays out the views and sizes the window from the screen.
 * setPostData must run before the button is pressed, because onClick reads the stored client,
 * token, caption, name and link. A press with blank text only shows a toast. Otherwise the request
 * runs on a new thread, and showPostResult moves back to the main looper to report the result and,
 * on success, close the dialog.
 */
package com.facebook.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordadex.GeminiHoroscopes.R;

import java.io.IOException;
import java.net.MalformedURLException;

public class FbWallPostDialog extends Dialog implements View.OnClickListener {

	static final String FB_ICON = "facebook_icon.png";
	static final String DISPLAY_STRING = "touch";
	/**
	 * Width and height insets in dp, subtracted from the screen size so the dialog leaves a
	 * border. Landscape trims less width than portrait.
	 */
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * ARGB colour with full alpha, used for both the title bar and the Post button background.
	 */
	static final int FB_BLUE = 0xFF6D84B4;
	static final int MARGIN = 4;
	static final int PADDING = 2;
	private Facebook mFacebook;
	private String AccessToken;
	private String Message;
	private String Caption;
	private String Name;
	private String Link;
	private LinearLayout mContent;
	private TextView mTitle;
	private Button btnPost;
	private EditText txtMessage;
	
	private ProgressDialog mSpinner = new ProgressDialog(getContext());

	public FbWallPostDialog(Context context) {
		super(context);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
		// mContent must exist before setUpTitle and setUpContentView, since both append to it in
		// order: title, label, text box, button.
		mContent = new LinearLayout(getContext());
		mContent.setBackgroundColor(Color.WHITE);
		mContent.setOrientation(LinearLayout.VERTICAL);
		setUpTitle();
		setUpContentView();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// Each inset is converted from dp to pixels and rounded by adding 0.5 before the int cast.
		// For example, 40 dp at density 1.5 gives 60.5, which becomes 60 px, so a 480-pixel-wide
		// portrait screen yields a 420 px wide layout.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		float[] dimensions = (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? DIMENSIONS_DIFF_LANDSCAPE
				: DIMENSIONS_DIFF_PORTRAIT;

		addContentView(mContent, new LinearLayout.LayoutParams(display
				.getWidth()
				- ((int) (dimensions[0] * scale + 0.5f)), display.getHeight()
				- ((int) (dimensions[1] * scale + 0.5f))));

	}

	private void setUpTitle() {
		// A window feature must be requested before content is added; this runs before
		// addContentView in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable icon = getContext().getResources().getDrawable(
				R.drawable.facebook_icon);
		mTitle = new TextView(getContext());
		mTitle.setText("Facebook");
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setBackgroundColor(FB_BLUE);
		mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
		mTitle.setCompoundDrawablePadding(MARGIN + PADDING);
		// Puts the icon to the left of the title text at its intrinsic size, spaced by MARGIN +
		// PADDING pixels.
		mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		mContent.addView(mTitle);
	}
	/**
	 * Keeps references that onClick later copies into the request bundle; nothing is checked here.
	 */
	public void setPostData(Facebook mFacebook,String AccessToken,String Caption,String Name,String Link)
	{		
		this.mFacebook=mFacebook;
		this.AccessToken=AccessToken;	
		this.Message=Message;
		this.Caption=Caption;
		this.Name=Name;
		this.Link=Link;

	}

	private void setUpContentView() {
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		// param1 is shared by the label and the button, so both get a 10 px margin on every side.
		// param2 stretches the text box to full width with side margins only.
		param1.setMargins(10, 10, 10, 10);
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		param2.setMargins(10, 0, 10, 0);
		
		TextView tv=new TextView(getContext());
		tv.setText("Post to Wall");
		tv.setTextColor(Color.BLACK);
		tv.setLayoutParams(param1);
		mContent.addView(tv);
		txtMessage=new EditText(getContext());
		txtMessage.setLines(3);
		txtMessage.setLayoutParams(param2);
		mContent.addView(txtMessage);
		btnPost=new Button(getContext());
		btnPost.setBackgroundColor(FB_BLUE);
		btnPost.setText("Post");
		btnPost.setTextColor(Color.WHITE);
		btnPost.setLayoutParams(param1);
		btnPost.setOnClickListener(this);
		mContent.addView(btnPost);
	}

	

	/** Shows how a post went on the main thread; only a sent post closes the dialog. */
	private void showPostResult(final String text, final boolean posted) {
		// Toasts and dismiss belong on the UI thread, but this is called from the worker thread in
		// onClick; posting to a handler on the main looper moves them there.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
				if (posted)
					dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		if (v == btnPost) {
			// A trimmed length of 0 means nothing or only whitespace, which is rejected without a
			// network call. The untrimmed text is what gets sent.
			if(txtMessage.getText().toString().trim().length()!=0)
			{
 					// The bundle is final so the worker's Runnable can capture it. It is filled on
 					// the UI thread before the thread starts.
 					final Bundle b=new Bundle();
 					b.putString("message",txtMessage.getText().toString());
					b.putString("access_token",this.AccessToken);
					b.putString("caption",Caption);
					b.putString("name",Name);
					b.putString("link",Link);					
				// request waits for the network round trip, so it runs on its own thread.
				new Thread(new Runnable() {
					public void run() {
 				try {
					// Sends the bundle as a POST to the "me/feed" path and returns the response
					// text. The response is only logged, so any call that returns without an
					// exception counts as posted.
					String response = mFacebook.request("me/feed", b,"POST");
					Log.d("UPDATE RESPONSE",""+response);
					showPostResult("Posted To Facebook!", true);

					} catch (MalformedURLException e) {
					// Both failure paths keep the dialog open for another try and show the
					// exception message in the toast.
					Log.e("MALFORMED URL", ""+e.getMessage());
					showPostResult("Post Failed: " + e.getMessage(), false);
					} catch (IOException e) {
					Log.e("IOEX",""+e.getMessage());
					showPostResult("Post Failed: " + e.getMessage(), false);
					}
					}
				}).start();
			}
			else
			{
				Toast.makeText(this.getContext(), "Message Can't Be Empty.", Toast.LENGTH_SHORT).show();				
			}
		}
	}
}
