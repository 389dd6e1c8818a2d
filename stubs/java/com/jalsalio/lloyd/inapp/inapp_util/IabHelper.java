/*
 * Stand-in for the in-app billing helper class IabHelper (Google's sample helper classes over the
 * Play billing service, which no registry serves and which needs a device's Play Store). Used by
 * com.jalsalio.lloyd.inapp.Inapp (and through it by DialogInapp, VInapp, FitTests, Store, Tests,
 * Sprint, ChronoAuto and Cellules).
 *
 * It answers as a store where nothing was ever bought: setup succeeds (billing is there), an
 * inventory query finds no purchase (but, when asked, the details and price of each asked sku of
 * the store's catalogue: the app's two products), and every purchase flow ends in failure ("user
 * cancelled") without a Purchase. So the licence check of the app stays in force.
 * Only test code may set paidForTests: the account then owns every sku asked about (the inventory
 * holds a purchase of each, and buying answers "item already owned"). The main code never sets it.
 * Answers come later on the main thread, as from the real billing service.
 */
package com.jalsalio.lloyd.inapp.inapp_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	/**
	 * For tests only: true makes the stand-in answer as for an account that bought every sku.
	 */
	public static volatile boolean paidForTests = false;

	private static final String TAG = "IabHelper";

	/**
	 * The store's catalogue: each product's sku and its price, as the store shows it.
	 */
	private static final Map<String, String> PRICES = Map.of("fit_tests_run_full_version", "€4.99",
			"fit_tests_run_subscription_mensuelle", "€0.99");

	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLog = false;
	private boolean disposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The public key checks the store's signatures; the stand-in's answers are not signed.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * The inventory holds a purchase of an asked sku only when paidForTests is set, and its details
	 * when querySkuDetails is set and the catalogue has it.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				Inventory inventory = new Inventory();
				if (moreSkus != null) {
					for (String sku : moreSkus) {
						if (paidForTests) {
							inventory.addPurchase(new Purchase(sku));
						}
						if (querySkuDetails && PRICES.containsKey(sku)) {
							inventory.addSkuDetails(new SkuDetails(sku, PRICES.get(sku)));
						}
					}
				}
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		purchaseFlow(sku, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		purchaseFlow(sku, listener);
	}

	/**
	 * Never a Purchase: unpaid, the user "cancelled"; paid (tests), the sku is already owned.
	 */
	private void purchaseFlow(final String sku, final OnIabPurchaseFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				IabResult result;
				if (paidForTests) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
				} else {
					result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled: " + sku);
				}
				listener.onIabPurchaseFinished(result, null);
			}
		});
	}

	/**
	 * The stand-in starts no store screen, so no activity result is ever its own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Answers not yet given are dropped.
	 */
	public void dispose() {
		disposed = true;
	}

	private void post(final Runnable answer) {
		handler.post(new Runnable() {
			public void run() {
				if (disposed) {
					return;
				}
				answer.run();
				if (debugLog) {
					Log.d(TAG, "answered, paidForTests = " + paidForTests);
				}
			}
		});
	}
}
