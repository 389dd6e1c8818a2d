/*
 * Stand-in for the in-app billing helper class IabResult (Google's sample helper classes, which no
 * registry serves). Made by the billing stand-in IabHelper; read by com.jalsalio.lloyd.inapp.Inapp.
 */
package com.jalsalio.lloyd.inapp.inapp_util;

/**
 * Outcome of a billing operation: a response code (0 = success) and a message.
 */
public class IabResult {

	private int response;
	private String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
