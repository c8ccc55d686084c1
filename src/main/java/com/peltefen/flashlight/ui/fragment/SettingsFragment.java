/*
 * Keeps a flashlight's display, vibration and flash-source options in a private preferences file,
 * shown through switches, a checkbox, radio groups and two timeout fields. onCreateView binds the
 * views and attaches their listeners, then loads the stored values into them. Each checked change
 * is committed through one shared editor. The fragment also listens to the preferences file, so
 * those commits come back through onSharedPreferenceChanged, which saves and refills the timeout
 * fields and their enabled state.
 */
package com.peltefen.flashlight.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peltefen.flashlight.R;

/**
 * Settings screen backed by one private preferences file. Switches, the checkbox and the radio
 * groups commit as soon as they change, but the timeout fields are saved only in onPause() and
 * when a change of the timer or the mode is about to refill them.
 */
public class SettingsFragment
		extends Fragment
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener {
	View                   rootView;
	SharedPreferences      prefs;
	/**
	 * One editor is created in loadSettings and reused for every commit in the fragment.
	 */
	SharedPreferences.Editor prefsEditor;

	SwitchCompat    screenOnSwitch;
	SwitchCompat    screenLockSwitch;
	SwitchCompat    screenOffSwitch;
	RadioGroup      screenOffOptionsGroup;
	EditText        screenOffMinutesField;
	EditText        screenOffSecondsField;
	AppCompatCheckBox vibrateCheckBox;
	RadioGroup      flashSourceGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container attaches the returned view itself, hence attachToRoot is false.
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		bindViews();
		// This must follow bindViews, because it fills the views found there and its setChecked
		// calls can already fire the listeners attached there.
		loadSettings();
		return rootView;
	}

	@Override
	public void onPause() {
		// The timeout fields have no text listener, so typed values are stored here, before the
		// superclass call, and when the timer or the mode changes.
		saveScreenOffTimeout();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// This pairs with the registration in loadSettings, which runs on each onCreateView, so a
		// destroyed view is no longer refilled.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroyView();
	}

	private void bindViews() {
		screenOnSwitch        = rootView.findViewById(R.id.sw_settings_screen_on);
		screenLockSwitch      = rootView.findViewById(R.id.sw_settings_screen_lock);
		screenOffSwitch       = rootView.findViewById(R.id.sw_settings_screen_off);
		screenOffOptionsGroup = rootView.findViewById(R.id.rg_screen_off_options);
		screenOffMinutesField = rootView.findViewById(R.id.et_settings_screen_off_minutes);
		screenOffSecondsField = rootView.findViewById(R.id.et_settings_screen_off_seconds);
		vibrateCheckBox       = rootView.findViewById(R.id.cb_vibrate);
		flashSourceGroup      = rootView.findViewById(R.id.rg_flash_source);

		screenOnSwitch.setOnCheckedChangeListener(this);
		screenLockSwitch.setOnCheckedChangeListener(this);
		screenOffSwitch.setOnCheckedChangeListener(this);
		screenOffOptionsGroup.setOnCheckedChangeListener(this);
		vibrateCheckBox.setOnCheckedChangeListener(this);
		flashSourceGroup.setOnCheckedChangeListener(this);
	}

	private void loadSettings() {
		prefs       = getActivity().getSharedPreferences(
				"com.peltefen.flashlight.PREF_KEY_TORCHIE",
				Context.MODE_PRIVATE
		                                      );
		// The editor is set before any setChecked call below, because those calls can reach
		// onCheckedChanged, which commits through it.
		prefsEditor = prefs.edit();

		prefs.registerOnSharedPreferenceChangeListener(this);

		screenOnSwitch.setChecked(prefs.getBoolean(
				"loUnSrpr",
				true
		                                          ));
		screenLockSwitch.setChecked(prefs.getBoolean(
				"notQSrnU",
				true
		                                            ));
		screenOffSwitch.setChecked(prefs.getBoolean(
				"fFoSrkG",
				false
		                                           ));

		// The fields are filled from the stored timeout, and their enabled state follows both this
		// switch value and the indefinite flag.
		updateScreenOffFields(prefs.getBoolean(
				"fFoSrkG",
				false
		                                      ));

		vibrateCheckBox.setChecked(prefs.getBoolean(
				"vTkOdxzH",
				false
		                                           ));
		// Any stored value other than 0 or 1 leaves the flash source group as the layout defines
		// it.
		if (prefs.getInt("dRuXsI", 0) == 0) {
			flashSourceGroup.check(R.id.rb_settings_flash_camera);
		} else if (prefs.getInt("dRuXsI", 0) == 1) {
			flashSourceGroup.check(R.id.rb_settings_flash_screen);
		}
	}

	private void saveScreenOffTimeout() {
		long seconds;
		long minutes;
		String secString = screenOffSecondsField.getText().toString();
		String minString = screenOffMinutesField.getText().toString();
		try {
			// An empty field counts as zero, so blank minutes with 45 seconds gives 45000 ms.
			minutes = TextUtils.isEmpty(minString) ? 0 : Long.parseLong(minString);
			seconds = TextUtils.isEmpty(secString) ? 0 : Long.parseLong(secString);
		} catch (Exception e) {
			minutes = 0;
			seconds = 10L;
		}
		// For example, 2 minutes and 30 seconds gives 120000 + 30000 = 150000 ms.
		long timeout_ms = (minutes * 60000L) + (seconds * 1000L);
		// If the value changed, this commit reaches onSharedPreferenceChanged, which refills the
		// fields from it. An entry of 0 minutes and 90 seconds is then shown as 1 and 30.
		prefsEditor.putLong(
				"joTnBrwz",
				timeout_ms
		                   ).commit();
	}

	private void vibrate(long millis) {
		Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// Devices without a vibrator are skipped rather than asked to vibrate.
		if (v.hasVibrator()) {
			v.vibrate(millis);
		}
	}

	private void updateScreenOffFields(boolean enabled) {
		// The stored milliseconds are split into whole minutes and leftover seconds. 150000 gives
		// 150000 % 60000 / 1000 = 30 seconds, and the default 10000 gives 10 seconds and 0
		// minutes.
		screenOffSecondsField.setText(
				String.valueOf(prefs.getLong(
						"joTnBrwz",
						10000L
				                            ) % 60000L /
				               1000L),
				TextView.BufferType.EDITABLE
		                             );
		screenOffMinutesField.setText(
				String.valueOf(prefs.getLong(
						"joTnBrwz",
						10000L
				                            ) / 60000L),
				TextView.BufferType.EDITABLE
		                             );

		for (int i = 0; i < screenOffOptionsGroup.getChildCount(); i++) {
			screenOffOptionsGroup.getChildAt(i).setEnabled(enabled);
		}

		// check() can fire the radio group listener, which only commits the value just read.
		if (prefs.getBoolean("tQcIdjel", false)) {
			screenOffOptionsGroup.check(R.id.rb_settings_screen_off_indefinite);
		} else {
			screenOffOptionsGroup.check(R.id.rb_settings_screen_off_timeout);
		}
		boolean minSecEnabled = prefs.getBoolean(
				"fFoSrkG",
				false
		                                        );
		// The fields are editable only when screen-off is on and the indefinite option is not
		// chosen. The preference is read here, not the parameter.
		minSecEnabled = (minSecEnabled && !prefs.getBoolean("tQcIdjel", false));
		screenOffMinutesField.setEnabled(minSecEnabled);
		screenOffSecondsField.setEnabled(minSecEnabled);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each branch compares the sender with the stored view instance to choose the key to
		// write.
		if (buttonView.equals(screenOnSwitch)) {
			prefsEditor.putBoolean("loUnSrpr", isChecked)
			           .commit();
		} else if (buttonView.equals(screenLockSwitch)) {
			prefsEditor.putBoolean("notQSrnU", isChecked)
			           .commit();
		} else if (buttonView.equals(screenOffSwitch)) {
			prefsEditor.putBoolean("fFoSrkG", isChecked)
			           .commit();
		} else if (buttonView.equals(vibrateCheckBox)) {
			prefsEditor.putBoolean("vTkOdxzH", isChecked)
			           .commit();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group.equals(screenOffOptionsGroup)) {
			if (checkedId == R.id.rb_settings_screen_off_indefinite) {
				prefsEditor.putBoolean("tQcIdjel", true)
				           .commit();
			} else if (checkedId == R.id.rb_settings_screen_off_timeout) {
				prefsEditor.putBoolean("tQcIdjel", false)
				           .commit();
			}
		} else if (group.equals(flashSourceGroup)) {
			if (checkedId == R.id.rb_settings_flash_camera) {
				prefsEditor.putInt("dRuXsI", 0)
				           .commit();
			} else if (checkedId == R.id.rb_settings_flash_screen) {
				prefsEditor.putInt("dRuXsI", 1)
				           .commit();
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		switch (key) {
			case "vTkOdxzH":// Vibrate prop
				if (prefs.getBoolean(key, false))
					vibrate(100L);
				break;
			case "fFoSrkG":// Enable prop
				// Typed values are saved first, because updateScreenOffFields overwrites both
				// fields with the stored timeout.
				saveScreenOffTimeout();
				updateScreenOffFields(prefs.getBoolean(key, false));
				break;
			case "tQcIdjel":// Indefinite/Timeout prop
				saveScreenOffTimeout();
				updateScreenOffFields(prefs.getBoolean("fFoSrkG", false));
				break;
			case "joTnBrwz":// Timeout prop
				// No save happens here, since the new value is already stored and the fields only
				// need to show it.
				updateScreenOffFields(prefs.getBoolean("fFoSrkG", false));
				break;
		}
	}
}
