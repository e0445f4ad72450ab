/*
 * Robolectric tests of the settings screen. It must load each setting from its own
 * SharedPreferences file, named like its key, and fall back to defaults when nothing is stored. It
 * must check the mail address before saving, store every setting as a string and tell
 * FetcherService to rebuild its timer. The save and setting helpers read and write that store
 * directly, and FetcherServiceTest uses them too.
 */
package com.nordadex.GeminiHoroscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmailAccountActivityTest {

	static void save(String key, String value) {
		// Each setting is stored in a preferences file named after its key, under that same key.
		// commit writes synchronously, so the next screen or service built in the test sees the
		// value.
		RuntimeEnvironment.getApplication().getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	static String setting(String key) {
		// Returns null when the key was never stored, which the tests use to prove that nothing
		// was saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, null);
	}

	private static EmailAccountActivity open() {
		EmailAccountActivity activity = Robolectric.buildActivity(EmailAccountActivity.class).setup().get();
		// Runs any work the screen queued during setup before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static boolean checked(EmailAccountActivity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	@Test
	public void opensWithTheSavedValuesElseTheDefaults() {
		EmailAccountActivity defaults = open();
		// The defaults, with nothing stored: mail off with the address field hidden, thumbnails
		// on, tone off and the poll spinner at position 5.
		assertFalse(checked(defaults, R.id.chkSendMail));
		assertEquals(View.GONE, defaults.findViewById(R.id.txtEmail).getVisibility());
		assertTrue(checked(defaults, R.id.chkShowThumbnails));
		assertFalse(checked(defaults, R.id.chkTone));
		assertEquals(5, ((Spinner) defaults.findViewById(R.id.spinPollFreq)).getSelectedItemPosition());

		// A stored address turns the mail box on and fills the field. Tone, vibrate and LED are
		// stored as "Y" or "N", while SHOW_THUMBNAIL uses "false".
		save("IS_EMAIL_ACTIVE", "reader@example.com");
		save("IS_TONE_ACTIVE", "Y");
		save("IS_VIBRATE_ACTIVE", "N");
		save("IS_LED_ACTIVE", "Y");
		save("SHOW_THUMBNAIL", "false");
		save("POLL_FREQUENCY", "60");
		EmailAccountActivity saved = open();
		assertTrue(checked(saved, R.id.chkSendMail));
		assertEquals(View.VISIBLE, saved.findViewById(R.id.txtEmail).getVisibility());
		assertEquals("reader@example.com", ((EditText) saved.findViewById(R.id.txtEmail)).getText().toString());
		assertTrue(checked(saved, R.id.chkTone));
		assertFalse(checked(saved, R.id.chkVibrate));
		assertTrue(checked(saved, R.id.chkLedFlash));
		assertFalse(checked(saved, R.id.chkShowThumbnails));
		// A stored frequency of "60" selects position 4; together with position 2 being saved as
		// "15", this pins how the spinner maps positions to minute values.
		assertEquals(4, ((Spinner) saved.findViewById(R.id.spinPollFreq)).getSelectedItemPosition());
	}

	@Test
	public void saveRefusesAMissingOrInvalidMailAddressAndStoresNothing() {
		EmailAccountActivity activity = open();
		((CheckBox) activity.findViewById(R.id.chkSendMail)).setChecked(true);
		EditText mail = activity.findViewById(R.id.txtEmail);

		// With mail checked and the field empty, the save is refused.
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals("Please Enter Your Mail Address", ShadowToast.getTextOfLatestToast());

		mail.setText("reader@example");
		activity.findViewById(R.id.btnSave).performClick();
		// An address whose domain has no dot is refused as invalid.
		assertEquals("Please Enter A Valid Mail Address", ShadowToast.getTextOfLatestToast());

		// After a refused save nothing has been written and the screen stays open.
		assertEquals(null, setting("IS_TONE_ACTIVE"));
		assertEquals(null, setting("POLL_FREQUENCY"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void goodSaveStoresEverySettingAndTellsTheService() {
		EmailAccountActivity activity = open();
		((CheckBox) activity.findViewById(R.id.chkSendMail)).setChecked(true);
		((EditText) activity.findViewById(R.id.txtEmail)).setText("reader@example.com");
		((CheckBox) activity.findViewById(R.id.chkVibrate)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.chkShowThumbnails)).setChecked(false);
		((Spinner) activity.findViewById(R.id.spinPollFreq)).setSelection(2);
		// Position 2, chosen above, must be saved as "15". Idling first lets the selection change
		// be processed before Save is clicked.
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.btnSave).performClick();

		assertEquals("Save Successful!", ShadowToast.getTextOfLatestToast());
		assertEquals("reader@example.com", setting("IS_EMAIL_ACTIVE"));
		assertEquals("N", setting("IS_TONE_ACTIVE"));
		assertEquals("Y", setting("IS_VIBRATE_ACTIVE"));
		assertEquals("N", setting("IS_LED_ACTIVE"));
		assertEquals("false", setting("SHOW_THUMBNAIL"));
		assertEquals("15", setting("POLL_FREQUENCY"));
		// A good save must start FetcherService with save=timer, which FetcherServiceTest shows
		// makes the service rebuild its countdown, and must then finish the screen.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(FetcherService.class.getName(), service.getComponent().getClassName());
		assertEquals("timer", service.getStringExtra("save"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsTheCountdownThatTheServiceBroadcasts() {
		EmailAccountActivity activity = open();

		Robolectric.buildService(FetcherService.class).create();
		shadowOf(Looper.getMainLooper()).idle();

		// The open screen shows the countdown that the service broadcasts; 02:59:58 is the first
		// value for the default 180-minute interval.
		assertEquals("02:59:58", ((TextView) activity.findViewById(R.id.timer)).getText().toString());
	}
}
