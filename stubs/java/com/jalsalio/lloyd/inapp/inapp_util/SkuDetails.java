/*
 * Stand-in for the in-app billing helper class SkuDetails (Google's sample helper classes, which
 * no registry serves). Read by com.jalsalio.lloyd.inapp.Inapp (the price it caches for
 * DialogInapp and VInapp). The billing stand-in has no store catalogue, so its inventories hold
 * none and the screens show their "unknown price" text.
 */
package com.jalsalio.lloyd.inapp.inapp_util;

/**
 * A product of the store and its price, as text ready to show.
 */
public class SkuDetails {

	private String sku;
	private String price;

	public SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
