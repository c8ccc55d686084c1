/*
 * Shows the settings screen by placing a SettingsFragment over the window's content area when the
 * activity first starts.
 */
package com.peltefen.flashlight.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.peltefen.flashlight.ui.fragment.SettingsFragment;

/**
 * Launcher activity: hosts the settings screen.
 */
public class SettingsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment from saved state, so adding one
		// again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			                           .replace(android.R.id.content, new SettingsFragment())
			                           .commit();
		}
	}
}
