/*
 * Stand-in for the in-app billing helper class Inventory (Google's sample helper classes, which no
 * registry serves). Filled by the billing stand-in IabHelper; read by com.jalsalio.lloyd.inapp.Inapp.
 */
package com.jalsalio.lloyd.inapp.inapp_util;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query found: the purchases the user owns, by sku (and the products' details, which the
 * stand-in's store never has).
 */
public class Inventory {

	private Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	/**
	 * The stand-in's store has no catalogue, so no sku has details: always null.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return null;
	}

	/**
	 * Null when the user does not own this sku.
	 */
	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}
}
