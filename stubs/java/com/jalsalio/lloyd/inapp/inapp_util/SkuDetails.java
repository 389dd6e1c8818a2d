/*
 * Stand-in for the in-app billing helper class SkuDetails (Google's sample helper classes, which
 * no registry serves). Read by com.jalsalio.lloyd.inapp.Inapp (the price it caches for
 * DialogInapp and VInapp). The billing stand-in's store holds one for each of the app's two
 * products, with its price; an inventory query that asks for details gets those of the asked skus.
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

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
