/*
 * Keeps the app's purchase state for a one-time full version and a monthly subscription on top of
 * IabHelper. The constructor restores the ownership flags and the try count from the "Inapp"
 * preferences and starts helper setup. A successful setup marks billing as supported and queries
 * the inventory, whose listener caches prices, ownership and the check time, then calls back the
 * current activity. Purchases start in buyInapp and return through onActivityResult to the
 * purchase listener. The static flags are shared with every caller, and setCurrentActivity must
 * name the activity before purchases or callbacks can reach it.
 */
package com.jalsalio.lloyd.inapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.inapp.inapp_util.IabHelper;
import com.jalsalio.lloyd.inapp.inapp_util.IabResult;
import com.jalsalio.lloyd.inapp.inapp_util.Inventory;
import com.jalsalio.lloyd.inapp.inapp_util.Purchase;
import com.jalsalio.lloyd.inapp.inapp_util.SkuDetails;
import com.jalsalio.lloyd.tools.Tools;

import java.util.Arrays;
import java.util.Date;

public class Inapp {

	public static final int MAX_NB_TRY = 3;
	public static boolean FIT_TESTS_FULL_VERSION_IS_ACTIF = false;
	public static boolean FIT_TESTS_SUBSCRIPTION_MENSUELLE_IS_ACTIF = false;
	public static int FIT_TESTS_NB_TRY = 0;
	private final String tag = "nativeC";
	private String currentBuyInapp = "";

	public static boolean isPackageFree() {
		return App.c.getSharedPreferences("PackageFree", 0).getBoolean(
				"PackageFree", false);
	}
    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	public IabHelper mHelper;
	private DefaultActivity c;
	public boolean billingSupported = false;
	static final int RC_REQUEST = 10001;
	public static final String FIT_TESTS_FULL_VERSION = "fit_tests_run_full_version";
	public static final String FIT_TESTS_SUBSCRIPTION_MENSUELLE = "fit_tests_run_subscription_mensuelle";
	public static final String FIT_TESTS_FULL_VERSION_PRICE = "fit_tests_full_version_price";
	public static final String FIT_TESTS_SUBSCRIPTION_MENSUELLE_PRICE = "fit_tests_subscription_price";

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// A failed query leaves the cached flags and prices as they were, does not update the
			// check time and does not notify the activity.
			if (mHelper == null || result.isFailure())
				return;

			// checkTimeForSubscription measures its one-week window from this timestamp.
			Date d = new Date();
			App.c.getSharedPreferences("Souscription", 0).edit()
					.putLong("CheckSouscription", d.getTime()).commit();

			SkuDetails detailsInapp = inventory
					.getSkuDetails(FIT_TESTS_FULL_VERSION);
			if (detailsInapp != null)
				App.c.getSharedPreferences("Inapp", 0).edit()
						.putString(FIT_TESTS_FULL_VERSION_PRICE,
								detailsInapp.getPrice()).commit();

			detailsInapp = inventory
					.getSkuDetails(FIT_TESTS_SUBSCRIPTION_MENSUELLE);
			if (detailsInapp != null)
				App.c.getSharedPreferences("Inapp", 0).edit()
						.putString(FIT_TESTS_SUBSCRIPTION_MENSUELLE_PRICE,
								detailsInapp.getPrice()).commit();

			// Do we have the premium upgrade?
			Purchase premiumRun = inventory.getPurchase(FIT_TESTS_FULL_VERSION);
			// Ownership is rewritten on each successful query, so a purchase that no longer
			// appears in the inventory clears its flag both in memory and in preferences.
			if (premiumRun != null) {
				FIT_TESTS_FULL_VERSION_IS_ACTIF = true;
				App.c.getSharedPreferences("Inapp", 0).edit()
						.putBoolean(FIT_TESTS_FULL_VERSION, true).commit();
			} else {
				FIT_TESTS_FULL_VERSION_IS_ACTIF = false;
				App.c.getSharedPreferences("Inapp", 0).edit()
						.putBoolean(FIT_TESTS_FULL_VERSION, false).commit();
			}

			// Do we have the souscription mensuelle ?
			Purchase premiumSouscruptionMensuelle = inventory
					.getPurchase(FIT_TESTS_SUBSCRIPTION_MENSUELLE);
			if (premiumSouscruptionMensuelle != null) {
				FIT_TESTS_SUBSCRIPTION_MENSUELLE_IS_ACTIF = true;
				App.c.getSharedPreferences("Inapp", 0).edit()
						.putBoolean(FIT_TESTS_SUBSCRIPTION_MENSUELLE, true)
						.commit();
			} else {
				FIT_TESTS_SUBSCRIPTION_MENSUELLE_IS_ACTIF = false;
				App.c.getSharedPreferences("Inapp", 0).edit()
						.putBoolean(FIT_TESTS_SUBSCRIPTION_MENSUELLE, false)
						.commit();
			}

			if (c != null)
				c.onQueryInventoryFinishedListener();
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null)
				return;

			boolean inappAlreadyBuy = false;
			boolean inappBuyOk = false;

			// On any failure the activity is still notified, with inappBuyOk false.
			if (result.isFailure()) {

				// 7: item already owned, restore it from the signed inventory
				if (result.getResponse() == 7) {
					inappAlreadyBuy = true;
					checkCurrentBuy();
				}

				if (c != null)
					c.onPurchaseFinishedListener(inappAlreadyBuy, inappBuyOk);

				return;
			} else {

				inappBuyOk = true;

				// Only the flag for the purchased SKU is set here; the other flag keeps its value.
				if (purchase.getSku().equals(FIT_TESTS_FULL_VERSION)) {
					FIT_TESTS_FULL_VERSION_IS_ACTIF = true;
					c.getSharedPreferences("Inapp", 0).edit()
							.putBoolean(FIT_TESTS_FULL_VERSION, true).commit();
				} else if (purchase.getSku().equals(
						FIT_TESTS_SUBSCRIPTION_MENSUELLE)) {
					FIT_TESTS_SUBSCRIPTION_MENSUELLE_IS_ACTIF = true;
					c.getSharedPreferences("Inapp", 0).edit()
							.putBoolean(FIT_TESTS_SUBSCRIPTION_MENSUELLE, true)
							.commit();
				}

				if (c != null)
					c.onPurchaseFinishedListener(inappAlreadyBuy, inappBuyOk);
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
		}
	};

	public Inapp() {
		// When the package is marked free, nothing is loaded and no helper is created, so the
		// flags keep their static values; isValidApplication still passes through isPackageFree.
		if (!isPackageFree()) {
			Tools.Log("Init");

			FIT_TESTS_FULL_VERSION_IS_ACTIF = App.c.getSharedPreferences(
					"Inapp", 0).getBoolean(FIT_TESTS_FULL_VERSION, false);
			FIT_TESTS_SUBSCRIPTION_MENSUELLE_IS_ACTIF = App.c
					.getSharedPreferences("Inapp", 0).getBoolean(
							FIT_TESTS_SUBSCRIPTION_MENSUELLE, false);
			FIT_TESTS_NB_TRY = App.c.getSharedPreferences("Inapp", 0).getInt(
					"FIT_TESTS_NB_TRY", 0);

			initHelper();

			Tools.Log("Start");

		}
	}

	/**
	 * Sets both ownership flags without touching preferences or creating a helper, so
	 * billingSupported stays false and buy taps in DialogInapp show the disabled-purchases alert.
	 */
	public Inapp(boolean inappActif) {
		if (inappActif) {
			FIT_TESTS_FULL_VERSION_IS_ACTIF = true;
			FIT_TESTS_SUBSCRIPTION_MENSUELLE_IS_ACTIF = true;
		} else {
			FIT_TESTS_FULL_VERSION_IS_ACTIF = false;
			FIT_TESTS_SUBSCRIPTION_MENSUELLE_IS_ACTIF = false;
		}
	}

	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager connectivityManager = (ConnectivityManager) App.c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void setCurrentActivity(DefaultActivity _c) {
		this.c = _c;
	}

	/**
	 * Returns true only when a helper already existed. A call that creates one starts asynchronous
	 * setup and returns false, so buyInapp launches nothing on that call. If setup fails, the
	 * helper is set back to null and the next call tries again.
	 */
	private boolean initHelper() {
		if (mHelper == null) {
			mHelper = new IabHelper(App.c, base64EncodedPublicKey);

			mHelper.enableDebugLogging(false);

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						mHelper = null;
						return;
					}

					// Checks again because onDestroy can dispose of the helper and null it while
					// setup is still running.
					if (mHelper == null)
						return;

					billingSupported = true;
					checkCurrentBuy();
				}
			});

			return false;
		} else
			return true;
	}

	public boolean isValidApplication() {
		return (isPackageFree() || FIT_TESTS_FULL_VERSION_IS_ACTIF
				|| FIT_TESTS_SUBSCRIPTION_MENSUELLE_IS_ACTIF);
	}

	/**
	 * Returns false only for an active subscription last confirmed one week or more ago: 1000 × 60
	 * × 60 × 24 × 7 = 604,800,000 ms. With no stored check time the value is 0, so an active
	 * subscription fails the test; without a subscription the result is always true.
	 */
	public boolean checkTimeForSubscription() {
		if (FIT_TESTS_SUBSCRIPTION_MENSUELLE_IS_ACTIF) {
			final long seconde = 1000;
			final long heure = 60 * seconde * 60;
			final long maxTimeCheckNetwork = heure * 24 * 7;
			long lastSouscription = App.c.getSharedPreferences("Souscription",
					0).getLong("CheckSouscription", 0);
			if (System.currentTimeMillis() - lastSouscription < maxTimeCheckNetwork)
				return true;
			else
				return false;
		}
		return true;
	}

	/**
	 * Returns false when there is no network and does nothing else. With a network it returns true
	 * even when no query is sent: a missing helper only triggers setup, and a successful setup
	 * then queries the inventory.
	 */
	public boolean checkCurrentBuy() {
		if (isNetworkAvailable(c)) {
			String[] moreSkus = { FIT_TESTS_FULL_VERSION,
					FIT_TESTS_SUBSCRIPTION_MENSUELLE };

			if (mHelper != null) {
				mHelper.queryInventoryAsync(true, Arrays.asList(moreSkus),
						mGotInventoryListener);
			} else {
				initHelper();
			}

			return true;
		} else
			return false;
	}

	/**
	 * The full-version SKU uses the in-app flow and any other SKU uses the subscription flow. The
	 * result arrives in mPurchaseFinishedListener once the activity forwards its result through
	 * onActivityResult.
	 */
	public void buyInapp(String typeInapp) {
		if (initHelper()) {
			currentBuyInapp = typeInapp;
			if (currentBuyInapp.equals(FIT_TESTS_FULL_VERSION))
				mHelper.launchPurchaseFlow(c, typeInapp, Inapp.RC_REQUEST,
						mPurchaseFinishedListener);
			else
				mHelper.launchSubscriptionPurchaseFlow(c, typeInapp,
						Inapp.RC_REQUEST, mPurchaseFinishedListener);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper != null)
			mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Disposes of the helper and clears it, so later calls to checkCurrentBuy or buyInapp first
	 * set it up again.
	 */
	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}

		Tools.Log("onDestroy");
	}
	
}
