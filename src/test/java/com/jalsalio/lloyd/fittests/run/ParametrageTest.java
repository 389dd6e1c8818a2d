/*
 * Robolectric tests of the settings screen's six toggles. They check the values on a fresh start,
 * that each click writes the "parametrage" shared preferences at once, and that a new screen shows
 * the saved values. They also check that the sound and unit settings change what Bip queues and
 * what SprintInfo returns. The screen is always opened from the home footer, so its loading path
 * is the one users take.
 */
package com.jalsalio.lloyd.fittests.run;

import static com.jalsalio.lloyd.fittests.run.StoreTest.home;
import static com.jalsalio.lloyd.fittests.run.StoreTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;

import com.jalsalio.lloyd.fittests.run.controllers.parametrage.Parametrage;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.SprintInfo;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.tools.Bip;
import com.jalsalio.lloyd.tools.XML;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Job 3: the six settings, saved at once, shown again, and read where the code reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ParametrageTest {

	/**
	 * The CompoundButton cast covers both the check boxes and the radio buttons.
	 */
	private static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	/**
	 * This is the same preferences file and mode the screen writes, read back without going
	 * through the screen.
	 */
	private static SharedPreferences prefs() {
		return App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE);
	}

	private static Activity settings() {
		return open(home(), R.id.footer_application_parametrage, Parametrage.class);
	}

	@Test
	public void settingsAreSavedAtOnceAndShownAgain() {
		Activity p = settings();
		// Defaults on a fresh start: sound, flash and recording on, external camera off, speed in
		// km/h and acceleration in m/s².
		assertTrue(checked(p, R.id.checkbox_parametrage_sound));
		assertTrue(checked(p, R.id.checkbox_parametrage_flash));
		assertTrue(checked(p, R.id.checkbox_parametrage_recordVideo));
		assertFalse(checked(p, R.id.checkbox_parametrage_cameraExterne));
		assertTrue(checked(p, R.id.radiobutton_parametrage_speed_kmh));
		assertTrue(checked(p, R.id.radiobutton_parametrage_ms_acceleration));

		// One click each flips the four check boxes and selects the other button of each of the
		// two radio pairs.
		for (int id : new int[] { R.id.checkbox_parametrage_sound, R.id.checkbox_parametrage_flash,
				R.id.checkbox_parametrage_recordVideo, R.id.checkbox_parametrage_cameraExterne,
				R.id.radiobutton_parametrage_speed_ms, R.id.radiobutton_parametrage_kmh_acceleration })
			p.findViewById(id).performClick();
		// read with the keys and defaults of their readers (Bip, FragmentCameraRecording,
		// MTraitementBackground, Tests, the *Info classes)
		assertFalse(prefs().getBoolean("sound", true));
		// Each default passed here is the opposite of the expected value, so a key that was never
		// written fails rather than passing by default.
		assertFalse(prefs().getBoolean("flash", true));
		assertFalse(prefs().getBoolean("recordVideo", true));
		assertTrue(prefs().getBoolean("cameraExterne", false));
		assertTrue(prefs().getBoolean("meterPerSecondSpeed", false));
		assertFalse(prefs().getBoolean("meterPerSecondAcceleration", true));

		// A second screen, built after the clicks, must read the saved values back into its
		// controls.
		Activity again = settings();
		assertFalse(checked(again, R.id.checkbox_parametrage_sound));
		assertFalse(checked(again, R.id.checkbox_parametrage_flash));
		assertFalse(checked(again, R.id.checkbox_parametrage_recordVideo));
		assertTrue(checked(again, R.id.checkbox_parametrage_cameraExterne));
		assertTrue(checked(again, R.id.radiobutton_parametrage_speed_ms));
		assertTrue(checked(again, R.id.radiobutton_parametrage_kmh_acceleration));
	}

	@Test
	public void soundAndUnitsChangeWhatBipAndTheResultsDo() {
		Activity p = settings();
		ResultValues rv = new ResultValues();
		rv.setValue1(2.0);
		rv.setValue2(10.0);
		SprintInfo sprint = new SprintInfo(null);
		// With the defaults, speed value2 of 10 m/s becomes 10 × 3.6 = 36 km/h, and acceleration
		// value1 of 2.0 is left in m/s².
		assertEquals(Arrays.asList(36.0, 2.0), sprint.getValues(rv, null));
		assertEquals(XML.getString("RunVMaxKMHUnit"), sprint.localizedMesureUnit().get(0));
		// The main looper is drained first, so the check below sees only what generateBip posts.
		ShadowLooper.idleMainLooper();
		new Bip().generateBip(0.05f, 8000, 440);
		// With sound on, generateBip leaves work queued on the main looper.
		assertFalse("a beep is queued", shadowOf(Looper.getMainLooper()).isIdle());
		ShadowLooper.idleMainLooper();

		p.findViewById(R.id.checkbox_parametrage_sound).performClick();
		p.findViewById(R.id.radiobutton_parametrage_speed_ms).performClick();
		p.findViewById(R.id.radiobutton_parametrage_kmh_acceleration).performClick();
		// Speed now stays at 10 m/s, and acceleration becomes 2.0 × 12.96 = 25.92, where 12.96 is
		// 3.6 × 3.6.
		assertEquals(Arrays.asList(10.0, 2.0 * 12.96), sprint.getValues(rv, null));
		assertEquals(XML.getString("RunVMaxMSUnit"), sprint.localizedMesureUnit().get(0));
		assertEquals(XML.getString("RunAMaxKMHUnit"), sprint.localizedMesureUnit().get(1));
		new Bip().generateBip(0.05f, 8000, 440);
		// With sound off, nothing is posted.
		assertTrue("no beep", shadowOf(Looper.getMainLooper()).isIdle());
	}
}
