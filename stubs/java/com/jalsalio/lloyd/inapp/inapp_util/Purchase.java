/*
 * Stand-in for the in-app billing helper class Purchase (Google's sample helper classes, which no
 * registry serves). Read by com.jalsalio.lloyd.inapp.Inapp. The billing stand-in IabHelper makes
 * one only when test code has set IabHelper.paidForTests.
 */
package com.jalsalio.lloyd.inapp.inapp_util;

/**
 * A product the user owns.
 */
public class Purchase {

	private String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
