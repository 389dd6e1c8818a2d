/*
 * Drives the store screen, the purchase dialog on the home screen, the free-try gate on the Tests
 * tile and the camera order dialog under Robolectric. Whether billing answers paid is steered by
 * the static IabHelper.paidForTests flag, reset after each test so a paid test does not carry over
 * into the next. The static helpers home, open and text are also imported by SupportTest. Clicks
 * that start screens are checked through the intent the shadow recorded, and dialogs through
 * ShadowDialog.getLatestDialog.
 */
package com.jalsalio.lloyd.fittests.run;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.controllers.store.DialogCommandeCamera;
import com.jalsalio.lloyd.fittests.run.controllers.store.Store;
import com.jalsalio.lloyd.fittests.run.controllers.tests.TestCategorie;
import com.jalsalio.lloyd.inapp.DialogInapp;
import com.jalsalio.lloyd.inapp.Inapp;
import com.jalsalio.lloyd.inapp.inapp_util.IabHelper;
import com.jalsalio.lloyd.tools.XML;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs 21, 23 and 24: the store, the purchase dialog and licence gate, the camera order dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@After
	public void unpaid() {
		IabHelper.paidForTests = false;
	}

	/**
	 * Builds the home screen with no launch intent, which skips the tutorial the launcher would
	 * show first.
	 */
	static FitTests home() {
		return Robolectric.buildActivity(FitTests.class).setup().get();
	}

	/**
	 * getNextStartedActivity takes the recorded intent off the shadow's queue, so a later call
	 * sees the next start or null; building the screen from that same intent hands its extras on.
	 */
	static Activity open(Activity from, int tile, Class<? extends Activity> screen) {
		from.findViewById(tile).performClick();
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(screen, it).setup().get();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when the click started nothing, which the free-try test relies on.
	 */
	private static Intent clicked(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void storeShowsTheOffersBuysUnpaidAndOpensTheCameraTheAppsAndTheContacts() {
		Activity store = open(home(), R.id.vimagetext_store, Store.class);
		// Each offer line is the label string joined by one space to its price.
		assertEquals(XML.getString("store_inappComplet") + " €4.99",
				((TextView) store.findViewById(R.id.textview_store_inappComplet)).getText().toString());
		assertEquals(XML.getString("store_inappMensuel") + " €0.99",
				((TextView) store.findViewById(R.id.textview_store_innapMensuel)).getText().toString());

		// billing answers unpaid: nothing is bought
		assertTrue(App.inapp.billingSupported);
		store.findViewById(R.id.vimagetext_store_inapp_run_pack).performClick();
		store.findViewById(R.id.vimagetext_store_inapp_run_souscription).performClick();
		// Lets the billing answers to both purchase clicks run before the state is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(App.inapp.isValidApplication());
		// The full-version flag in the Inapp preferences stays false, so an unpaid answer records
		// nothing.
		assertFalse(App.c.getSharedPreferences("Inapp", 0).getBoolean(Inapp.FIT_TESTS_FULL_VERSION, false));
		// without billing on the device, the code's message
		App.inapp.billingSupported = false;
		// With billingSupported turned off, the same button shows an alert instead of starting a
		// purchase.
		store.findViewById(R.id.vimagetext_store_inapp_run_pack).performClick();
		assertEquals(XML.getString("inapp_warnPurchasesDisTitle"), text(ShadowDialog.getLatestDialog(), R.id.textview_dialog_alert_title));

		Intent camera = clicked(store, R.id.vimagetext_store_buyConnectObjet);
		assertEquals(Intent.ACTION_VIEW, camera.getAction());
		assertEquals("http://shop.example/camera.html", camera.getDataString());
		assertEquals("market://details?id=com.jalsalio.lloyd.fittests.jump",
				clicked(store, R.id.imageview_store_fittests_suite_jump).getDataString());
		assertEquals("market://details?id=com.jalsalio.lloyd.fittests.qtests",
				clicked(store, R.id.imageview_store_fittests_suite_qtests).getDataString());
		Intent call = clicked(store, R.id.vimagetext_support_call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+33100000000", call.getDataString());
		// The started intent carries the mail intent as its EXTRA_INTENT extra, so the assertions
		// read that inner intent.
		Intent mail = clicked(store, R.id.vimagetext_support_send_mail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { XML.getString("email_support") }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(XML.getString("store_informationsWebSite"), clicked(store, R.id.textview_lienFitTests).getDataString());
	}

	@Test
	public void aPaidAppHidesTheOffersAndSkipsThePurchaseDialog() {
		IabHelper.paidForTests = true;
		// checkCurrentBuy asks billing again now that the flag says paid, and idling the looper
		// delivers its answer before any screen is built.
		App.inapp.checkCurrentBuy();
		ShadowLooper.idleMainLooper();
		assertTrue(App.inapp.isValidApplication());

		FitTests home = home();
		// A paid app opens home without the purchase dialog.
		assertNull(ShadowDialog.getLatestDialog());
		Activity store = open(home, R.id.vimagetext_store, Store.class);
		// The offers are hidden through the parent of the full-version label, so the whole block
		// goes, not only that line.
		View offers = (View) store.findViewById(R.id.textview_store_inappComplet).getParent();
		assertEquals(View.GONE, offers.getVisibility());
	}

	@Test
	public void homeShowsThePurchaseDialogWhileUnpaidAndItsButtonsGoToBilling() {
		ShadowLooper.idleMainLooper(); // the inventory query answers (on a device, while the tutorial shows)
		// With the unpaid answer already in, setting up home shows the purchase dialog.
		FitTests home = home();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogInapp);
		assertTrue(dialog.isShowing());
		assertEquals("€4.99", text(dialog, R.id.textview_inappPriceFullVersion));
		assertEquals("€0.99 " + XML.getString("inapp_suffix_VersionMensuelle"), text(dialog, R.id.textview_inappPriceAbonnement));
		// On a fresh run the count in the title reads 3; the free-try test, after setting the try
		// counter to 3, sees 0 with the afterNbTryOne text.
		assertEquals(XML.getString("inapp_popup_firstMessage") + " 3 " + XML.getString("inapp_popup_afterNbTry"),
				text(dialog, R.id.textview_inapp_complement_title));

		dialog.findViewById(R.id.linearlayout_buyFullVersion).performClick();
		dialog.findViewById(R.id.linearlayout_buyMensuelleVersion).performClick();
		// Both buy buttons go to billing, whose unpaid answer leaves the app invalid once the
		// looper runs.
		ShadowLooper.idleMainLooper();
		assertFalse(App.inapp.isValidApplication());

		dialog.findViewById(R.id.textview_inapp_choix_cancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel only dismisses the dialog; home starts no screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void afterTheFreeTriesTheTestsTileAsksToBuyAndCancelStillOpensTheTests() {
		FitTests home = home();
		// FIT_TESTS_NB_TRY is a static counter set directly here; at 2 the Tests tile still opens
		// the categories screen straight away.
		Inapp.FIT_TESTS_NB_TRY = 2;
		assertEquals(TestCategorie.class.getName(), clicked(home, R.id.vimagetext_tests).getComponent().getClassName());

		Inapp.FIT_TESTS_NB_TRY = 3;
		// At 3 the click starts nothing and shows the purchase dialog instead.
		assertNull(clicked(home, R.id.vimagetext_tests));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogInapp);
		assertEquals(XML.getString("inapp_popup_firstMessage") + " 0 " + XML.getString("inapp_popup_afterNbTryOne"),
				text(dialog, R.id.textview_inapp_complement_title));
		dialog.findViewById(R.id.textview_inapp_choix_cancel).performClick();
		// Cancelling the dialog then opens the categories screen, so the tests stay reachable.
		assertEquals(TestCategorie.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cameraOrderNeedsNamePhoneAndMailThenSendsThemByMail() {
		Activity store = open(home(), R.id.vimagetext_store, Store.class);
		// Built and shown directly, without going through a store button.
		DialogCommandeCamera order = new DialogCommandeCamera(store);
		order.show();
		((EditText) order.findViewById(R.id.edittext_support_name)).setText("Ann Runner");
		((EditText) order.findViewById(R.id.edittext_support_mail)).setText("ann@club.example");
		// With the phone left empty the order stops at an error alert and no mail is started.
		order.findViewById(R.id.vimagetext_commandeCamera).performClick();
		assertEquals(XML.getString("store_errorDialogTitle"), text(ShadowDialog.getLatestDialog(), R.id.textview_dialog_alert_title));
		assertNull(shadowOf(store).getNextStartedActivity());

		((EditText) order.findViewById(R.id.edittext_support_telephone)).setText("0102030405");
		order.findViewById(R.id.vimagetext_commandeCamera).performClick();
		Intent mail = shadowOf(store).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(XML.getString("email_titleCommande"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body lists name, phone and mail in that order, each as its label, space colon space,
		// the value and a newline.
		assertEquals(XML.getString("support_lblSaveName") + " : Ann Runner\n" + XML.getString("support_lblSavePhone")
				+ " : 0102030405\n" + XML.getString("support_lblSaveMail") + " : ann@club.example\n",
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
