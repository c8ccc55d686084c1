/*
 * Robolectric tests that drive the settings screen through its views and check two things: what
 * ends up in the shared preferences file and which controls are enabled. Each test starts with
 * open(), which launches the activity, and then clicks, types or moves the lifecycle with the
 * stored controller. Preference keys are used exactly as they appear in the screen's file.
 * Reopening after destroy shows what the screen reads back on a fresh launch.
 */
package com.peltefen.flashlight.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.peltefen.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private ActivityController<SettingsActivity> controller;
	private SettingsActivity activity;

	/**
	 * setup() runs create, start and resume; both fields are reassigned, so calling it again after
	 * destroy models a relaunch.
	 */
	private void open() {
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Unchecked cast to whatever type the caller expects, so asking for the wrong view type fails
	 * with ClassCastException at the call.
	 */
	private <T> T view(int id) {
		return (T) activity.findViewById(id);
	}

	private boolean checked(int id) {
		return this.<CompoundButton>view(id).isChecked();
	}

	private boolean enabled(int id) {
		return activity.findViewById(id).isEnabled();
	}

	/**
	 * This file name and mode must match what the screen writes, since every assertion on saved
	 * values reads it directly.
	 */
	private SharedPreferences prefs() {
		return activity.getSharedPreferences("com.peltefen.flashlight.PREF_KEY_TORCHIE",
		                                     Context.MODE_PRIVATE);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		this.<EditText>view(id).setText(text);
	}

	private String text(int id) {
		return this.<EditText>view(id).getText().toString();
	}

	@Test
	public void firstRunShowsDefaults() {
		open();
		assertTrue(checked(R.id.sw_settings_screen_on));
		assertTrue(checked(R.id.sw_settings_screen_lock));
		assertFalse(checked(R.id.sw_settings_screen_off));
		assertEquals("0", text(R.id.et_settings_screen_off_minutes));
		assertEquals("10", text(R.id.et_settings_screen_off_seconds));
		assertFalse(enabled(R.id.et_settings_screen_off_minutes));
		assertFalse(enabled(R.id.et_settings_screen_off_seconds));
		assertFalse(enabled(R.id.rb_settings_screen_off_indefinite));
		assertFalse(enabled(R.id.rb_settings_screen_off_timeout));
		assertTrue(checked(R.id.rb_settings_screen_off_timeout));
		assertFalse(checked(R.id.cb_vibrate));
		assertTrue(checked(R.id.rb_settings_flash_camera));
	}

	@Test
	public void switchesAreSavedAndTimerEnablesOptions() {
		open();
		click(R.id.sw_settings_screen_on);
		click(R.id.sw_settings_screen_lock);
		click(R.id.sw_settings_screen_off);
		// Each read defaults to the opposite of the expected value, so a key that was never
		// written fails the assertion.
		assertFalse(prefs().getBoolean("loUnSrpr", true));
		assertFalse(prefs().getBoolean("notQSrnU", true));
		assertTrue(prefs().getBoolean("fFoSrkG", false));
		assertTrue(enabled(R.id.rb_settings_screen_off_indefinite));
		assertTrue(enabled(R.id.et_settings_screen_off_minutes));
		assertTrue(enabled(R.id.et_settings_screen_off_seconds));

		click(R.id.sw_settings_screen_off);
		assertFalse(prefs().getBoolean("fFoSrkG", true));
		assertFalse(enabled(R.id.rb_settings_screen_off_timeout));
		assertFalse(enabled(R.id.et_settings_screen_off_minutes));

		// Once closed, the screen no longer hears preference changes.
		EditText minutes = view(R.id.et_settings_screen_off_minutes);
		// After destroy, a write to the timer key must not re-enable the field, which shows the
		// preference listener was removed.
		controller.pause().stop().destroy();
		prefs().edit().putBoolean("fFoSrkG", true).commit();
		assertFalse(minutes.isEnabled());
	}

	@Test
	public void indefiniteModeIsSavedAndDisablesFields() {
		open();
		click(R.id.sw_settings_screen_off);
		click(R.id.rb_settings_screen_off_indefinite);
		assertTrue(prefs().getBoolean("tQcIdjel", false));
		assertFalse(enabled(R.id.et_settings_screen_off_minutes));
		assertFalse(enabled(R.id.et_settings_screen_off_seconds));

		click(R.id.rb_settings_screen_off_timeout);
		assertFalse(prefs().getBoolean("tQcIdjel", true));
		assertTrue(enabled(R.id.et_settings_screen_off_seconds));
	}

	@Test
	public void timeoutIsSavedOnPause() {
		open();
		click(R.id.sw_settings_screen_off);
		type(R.id.et_settings_screen_off_minutes, "2");
		type(R.id.et_settings_screen_off_seconds, "30");
		// The timeout is only written on pause: 2 min and 30 s gives 2*60000 + 30*1000 = 150000
		// ms.
		controller.pause();
		assertEquals(150000L, prefs().getLong("joTnBrwz", 0));

		controller.stop().destroy();
		open();
		assertEquals("2", text(R.id.et_settings_screen_off_minutes));
		assertEquals("30", text(R.id.et_settings_screen_off_seconds));

		// Empty minutes count as zero, so 45 s alone gives 45000 ms.
		type(R.id.et_settings_screen_off_minutes, "");
		type(R.id.et_settings_screen_off_seconds, "45");
		controller.pause();
		assertEquals(45000L, prefs().getLong("joTnBrwz", 0));

		controller.resume();
		// A minutes value too large for a long makes the stored timeout fall back to 10000 ms, the
		// same as the default of 0 min 10 s.
		type(R.id.et_settings_screen_off_minutes, "99999999999999999999");
		controller.pause();
		assertEquals(10000L, prefs().getLong("joTnBrwz", 0));
	}

	@Test
	public void vibrationIsSavedAndPulsesOnlyWhenTurnedOn() {
		open();
		ShadowVibrator vibrator =
				shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		click(R.id.cb_vibrate);
		assertTrue(prefs().getBoolean("vTkOdxzH", false));
		assertEquals(100L, vibrator.getMilliseconds());

		// Clears the recorded pulse, so the next check proves that turning vibration off gives no
		// pulse.
		ShadowVibrator.reset();
		click(R.id.cb_vibrate);
		assertFalse(prefs().getBoolean("vTkOdxzH", true));
		assertEquals(0L, vibrator.getMilliseconds());
	}

	@Test
	public void flashSourceIsSavedAsZeroOrOne() {
		open();
		click(R.id.rb_settings_flash_screen);
		// The default of -1 separates a missing key from the stored 0.
		assertEquals(1, prefs().getInt("dRuXsI", -1));
		click(R.id.rb_settings_flash_camera);
		assertEquals(0, prefs().getInt("dRuXsI", -1));

		// An unknown stored value of 7 leaves neither radio checked after relaunch, which
		// RadioGroup reports as -1.
		prefs().edit().putInt("dRuXsI", 7).commit();
		controller.pause().stop().destroy();
		open();
		assertEquals(-1, this.<RadioGroup>view(R.id.rg_flash_source).getCheckedRadioButtonId());
	}
}
