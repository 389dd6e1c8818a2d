/*
 * Drives the Support screen opened from the home tiles: its call and mail intents, the sign-up
 * form posted to SupportBackend.server, which records each form it receives, the sid kept in the
 * Support preferences, the validation alerts, and the tripod form shown to paid users, which locks
 * after one send. Requests run off the main thread, so send polls until the screen's loading panel
 * goes away. Paid state comes from the static IabHelper.paidForTests flag, reset after each test.
 */
package com.jalsalio.lloyd.fittests.run;

import static com.jalsalio.lloyd.fittests.run.StoreTest.home;
import static com.jalsalio.lloyd.fittests.run.StoreTest.open;
import static com.jalsalio.lloyd.fittests.run.StoreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.jalsalio.lloyd.fittests.run.controllers.support.Support;
import com.jalsalio.lloyd.fittests.run.host.SupportBackend;
import com.jalsalio.lloyd.inapp.inapp_util.IabHelper;
import com.jalsalio.lloyd.tools.XML;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

/**
 * Job 22: contact, the sign-up sent to the support server (its stand-in on loopback) and the
 * tripod form of paying users.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	@After
	public void unpaid() {
		IabHelper.paidForTests = false;
	}

	private static Support support() {
		// Reuses StoreTest's helpers: home without the tutorial, then the Support tile, checking
		// that the started intent names Support.
		return (Support) open(home(), R.id.vimagetext_support, Support.class);
	}

	private static void type(Support s, int id, String value) {
		((EditText) s.findViewById(id)).setText(value);
	}

	/** Clicks, then lets the request run and its answer reach the screen. */
	private static void send(Support s, int button) throws InterruptedException {
		s.findViewById(button).performClick();
		View loading = s.findViewById(R.id.loadingPanel);
		// Polls for at most 400 turns of 25 ms, about ten seconds, idling the main looper each
		// turn so the answer posted back from the request can hide the panel; if it is still
		// visible after that, the assertion below fails.
		for (int i = 0; i < 400 && loading.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.GONE, loading.getVisibility());
	}

	private static SharedPreferences prefs() {
		return App.c.getSharedPreferences("Support", Context.MODE_PRIVATE);
	}

	/**
	 * Fills only name and mail, which the validation test shows the sign-up needs, and trims the
	 * sid because the stored answer ends with a newline.
	 */
	private static String signUp(Support s, String name) throws InterruptedException {
		type(s, R.id.et_support_name, name);
		type(s, R.id.et_support_mail, "coach@club.example");
		send(s, R.id.vimagetext_support_valide_inscription);
		String sid = prefs().getString("sid", "");
		return sid.trim();
	}

	@Test
	public void contactAndSignUpSentToTheSupportServerKeepTheSid() throws Exception {
		Support s = support();
		assertEquals(View.GONE, s.findViewById(R.id.linearlayout_support_inapp).getVisibility());
		s.findViewById(R.id.vimagetext_support_call).performClick();
		Intent call = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+33100000000", call.getDataString());
		s.findViewById(R.id.vimagetext_support_send_mail).performClick();
		Intent mail = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(XML.getString("email_title"), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		type(s, R.id.et_support_organisation, "Athletic Club");
		type(s, R.id.et_support_telephone, "0102030405");
		type(s, R.id.et_support_fonction, "Coach");
		String sid = signUp(s, "Léa Coach");

		Map<String, String> kept = null;
		// Sign-ups from several tests may be recorded, so the form is picked by the sid this one
		// got back.
		for (Map<String, String> form : SupportBackend.server.signUps())
			if (form.get("sid").equals(sid))
				kept = form;
		assertEquals("Léa Coach", kept.get("name"));
		assertEquals("Athletic Club", kept.get("orga"));
		assertEquals("0102030405", kept.get("phone"));
		assertEquals("coach@club.example", kept.get("mail"));
		assertEquals("Coach", kept.get("function"));
		// The server also receives the app field, fixed at ft here.
		assertEquals("ft", kept.get("app"));
		// the code stores the whole answer as the sid
		assertEquals(sid + "\n", prefs().getString("sid", null));
		// SupportSubmit records that the sign-up went through.
		assertTrue(prefs().getBoolean("SupportSubmit", false));
		assertEquals(XML.getString("support_SubscriptionSuccess_title"), text(ShadowDialog.getLatestDialog(), R.id.textview_dialog_alert_title));

		// the form comes back filled on the next visit
		Support again = support();
		assertEquals("Léa Coach", ((EditText) again.findViewById(R.id.et_support_name)).getText().toString());
	}

	@Test
	public void signUpNeedsANameAndAMailAndTheTripodNeedsASignUp() throws Exception {
		IabHelper.paidForTests = true;
		// Paid, so the tripod section is active; asking billing again and idling delivers that
		// state before the screen is built.
		App.inapp.checkCurrentBuy();
		ShadowLooper.idleMainLooper();
		Support s = support();
		// Counted first, so the end can show that no check below reached the server.
		int before = SupportBackend.server.signUps().size();

		type(s, R.id.et_support_name, "Max");
		s.findViewById(R.id.vimagetext_support_valide_inscription).performClick();
		// A name without a mail stops at this alert.
		assertEquals(XML.getString("support_alertTitle"), text(ShadowDialog.getLatestDialog(), R.id.textview_dialog_alert_title));
		type(s, R.id.et_support_name, "");
		type(s, R.id.et_support_mail, "max@club.example");
		s.findViewById(R.id.vimagetext_support_valide_inscription).performClick();
		// A mail without a name never shows the loading panel, so no request started.
		assertEquals(View.GONE, s.findViewById(R.id.loadingPanel).getVisibility());

		s.findViewById(R.id.vimagetext_support_valide_inapp).performClick();
		// Without a prior sign-up the tripod button stops at this alert, no form reaches the
		// server and no sid is stored.
		assertEquals(XML.getString("support_trepied_verifSupport_title"), text(ShadowDialog.getLatestDialog(), R.id.textview_dialog_alert_title));
		assertEquals(View.GONE, s.findViewById(R.id.loadingPanel).getVisibility());
		assertEquals(before, SupportBackend.server.signUps().size());
		assertNull(prefs().getString("sid", null));
	}

	@Test
	public void aPaidAppSendsTheTripodFormUnderItsSidOnce() throws Exception {
		IabHelper.paidForTests = true;
		App.inapp.checkCurrentBuy();
		ShadowLooper.idleMainLooper();
		Support s = support();
		assertEquals(View.VISIBLE, s.findViewById(R.id.linearlayout_support_inapp).getVisibility());
		// a fresh install has sent nothing: the tripod form is open
		assertTrue(s.findViewById(R.id.et_support_nom_inapp).isEnabled());
		assertTrue(s.findViewById(R.id.vimagetext_support_valide_inapp).hasOnClickListeners());

		// Signs up first so a sid exists; the server files tripod requests under it.
		String sid = signUp(s, "Sam Coach");
		type(s, R.id.et_support_nom_inapp, "Sam Coach");
		type(s, R.id.et_support_adresse_inapp, "1 Track Road, Lyon");
		type(s, R.id.et_support_pays_inapp, "France");
		send(s, R.id.vimagetext_support_valide_inapp);

		List<Map<String, String>> tripods = SupportBackend.server.tripodRequests(sid);
		// Exactly one request under this sid, carrying the address, country and name typed.
		assertEquals(1, tripods.size());
		assertEquals("1 Track Road, Lyon", tripods.get(0).get("address"));
		assertEquals("France", tripods.get(0).get("country"));
		assertEquals("Sam Coach", tripods.get(0).get("name"));
		// The success text is read from the alert's message view, not its title view.
		assertEquals(XML.getString("support_TrepiedSuccess_title"), text(ShadowDialog.getLatestDialog(), R.id.textview_dialog_alert_message));
		// After one send SupportSubmitInapp is set and the button loses its listener, so the form
		// cannot be sent again.
		assertTrue(prefs().getBoolean("SupportSubmitInapp", false));
		assertFalse(s.findViewById(R.id.vimagetext_support_valide_inapp).hasOnClickListeners());

		// locked on later visits too
		Support again = support();
		// A new Support screen reads the stored flag and starts with the tripod field disabled and
		// the button without a listener.
		assertFalse(again.findViewById(R.id.et_support_nom_inapp).isEnabled());
		assertFalse(again.findViewById(R.id.vimagetext_support_valide_inapp).hasOnClickListeners());
	}
}
