/*
 * Stand-in for the in-app billing helper class Inventory (Google's sample helper classes, which no
 * registry serves). Filled by the billing stand-in IabHelper; read by com.jalsalio.lloyd.inapp.Inapp.
 */
package com.jalsalio.lloyd.inapp.inapp_util;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query found: the purchases the user owns and the products' details, by sku.
 */
public class Inventory {

	private Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
	private Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	/**
	 * Null when the query did not ask for details or the store has no such sku.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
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

	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}
}
