/*
 * Settings screen that stores four on/off options and two unit choices in the private preferences
 * file "parametrage". onCreate binds the views, tags each checkbox with its preference key, and
 * registers the activity as listener for the checkboxes and both segmented groups. onStart then
 * reads the stored values and checks the matching widgets. The listeners are already attached when
 * onStart runs, so restoring a value fires the same onCheckedChanged handlers that save user
 * changes, and the value is written straight back.
 */
package com.jalsalio.lloyd.fittests.run.controllers.parametrage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.tools.XML;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * Acts as a CompoundButton listener for the checkboxes and as a RadioGroup listener for the
 * segmented groups; Java picks the onCheckedChanged overload from the argument types.
 */
public class Parametrage extends DefaultActivity implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
	private SegmentedGroup      segmentedgroup_parametrage_speed,
	segmentedgroup_parametrage_acceleration;
	private RadioButton			radiobutton_parametrage_speed_ms,
	radiobutton_parametrage_speed_kmh,
	radiobutton_parametrage_ms_acceleration,
	radiobutton_parametrage_kmh_acceleration;

	private CheckBox			checkbox_parametrage_sound,
	checkbox_parametrage_cameraExterne,
	checkbox_parametrage_recordVideo,
	checkbox_parametrage_flash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_parametrage);

		// --- DefaultActivity ---

		_back               = XML.getString("backButton_title");
		_titlePage          = XML.getString("param_title");
		_helpPage			= "parameter";
		_pageName			= "parametrage";

		_btnHelp 			= true;
		_btnHome 			= true;
		 

		// Both segmented groups report to the RadioGroup overload below, so its switch must cover
		// the radio ids of each group.
		segmentedgroup_parametrage_speed = (SegmentedGroup) findViewById(R.id.segmentedgroup_parametrage_speed);
		segmentedgroup_parametrage_acceleration = (SegmentedGroup) findViewById(R.id.segmentedgroup_parametrage_acceleration);
		segmentedgroup_parametrage_speed.setOnCheckedChangeListener(this);
		segmentedgroup_parametrage_speed.setTintColor(Color.DKGRAY);
		segmentedgroup_parametrage_acceleration.setOnCheckedChangeListener(this);
		segmentedgroup_parametrage_acceleration.setTintColor(Color.DKGRAY);

		radiobutton_parametrage_speed_ms = (RadioButton) findViewById(R.id.radiobutton_parametrage_speed_ms);
		radiobutton_parametrage_speed_kmh = (RadioButton) findViewById(R.id.radiobutton_parametrage_speed_kmh);
		radiobutton_parametrage_ms_acceleration  = (RadioButton) findViewById(R.id.radiobutton_parametrage_ms_acceleration);
		radiobutton_parametrage_kmh_acceleration = (RadioButton) findViewById(R.id.radiobutton_parametrage_kmh_acceleration);

		checkbox_parametrage_sound = (CheckBox) findViewById(R.id.checkbox_parametrage_sound);
		checkbox_parametrage_flash = (CheckBox) findViewById(R.id.checkbox_parametrage_flash);
		checkbox_parametrage_recordVideo = (CheckBox) findViewById(R.id.checkbox_parametrage_recordVideo);
		checkbox_parametrage_cameraExterne = (CheckBox) findViewById(R.id.checkbox_parametrage_cameraExterne);

		// tags
		checkbox_parametrage_sound.setTag("sound");
		// The tags double as preference keys: the checkbox handler stores each state under its
		// tag, and onStart reads the same strings, so a renamed tag splits the saved value from
		// the restored one.
		checkbox_parametrage_flash.setTag("flash");
		checkbox_parametrage_recordVideo.setTag("recordVideo");
		checkbox_parametrage_cameraExterne.setTag("cameraExterne");

		// evenement
		checkbox_parametrage_sound.setOnCheckedChangeListener(this);
		checkbox_parametrage_flash.setOnCheckedChangeListener(this);
		checkbox_parametrage_recordVideo.setOnCheckedChangeListener(this);
		checkbox_parametrage_cameraExterne.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// lecture du pré-remplir
		SharedPreferences preferences = getSharedPreferences("parametrage", Context.MODE_PRIVATE);

		// When nothing is stored yet, sound, flash and video recording default to on and the
		// external camera to off. A true value checks the box, which fires the listener and saves
		// true again.
		if(preferences.getBoolean("sound", true))
			checkbox_parametrage_sound.setChecked(true);
		if(preferences.getBoolean("flash", true))
			checkbox_parametrage_flash.setChecked(true);
		if(preferences.getBoolean("recordVideo", true))
			checkbox_parametrage_recordVideo.setChecked(true);
		if(preferences.getBoolean("cameraExterne", false))
			checkbox_parametrage_cameraExterne.setChecked(true);

		// Speed defaults to km/h (meterPerSecondSpeed false), while acceleration below defaults to
		// m/s. Checking one radio button unchecks its sibling in the same group and fires the
		// group listener.
		if(preferences.getBoolean("meterPerSecondSpeed", false))
			radiobutton_parametrage_speed_ms.setChecked(true);
		else
			radiobutton_parametrage_speed_kmh.setChecked(true);

		if(preferences.getBoolean("meterPerSecondAcceleration", true))
			radiobutton_parametrage_ms_acceleration.setChecked(true);
		else
			radiobutton_parametrage_kmh_acceleration.setChecked(true);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// commit() writes synchronously before returning. getTag() relies on every CompoundButton
		// registered to this listener having been given a tag in onCreate.
		getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putBoolean(buttonView.getTag().toString(), isChecked).commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio id maps to one boolean: true for the m/s button and false for the km/h one.
		// For example, choosing radiobutton_parametrage_speed_kmh stores
		// meterPerSecondSpeed=false. Any other id falls to default and saves nothing.
		switch (checkedId) {
		case R.id.radiobutton_parametrage_speed_ms:
			getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putBoolean("meterPerSecondSpeed", true).commit();
			break;
		case R.id.radiobutton_parametrage_speed_kmh:
			getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putBoolean("meterPerSecondSpeed", false).commit();
			break;
		case R.id.radiobutton_parametrage_ms_acceleration:
			getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putBoolean("meterPerSecondAcceleration", true).commit();
			break;
		case R.id.radiobutton_parametrage_kmh_acceleration:
			getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putBoolean("meterPerSecondAcceleration", false).commit();
			break;
			default:
				break;
		}
	}



}
