package com.jalsalio.lloyd.fittests.run.controllers.wifi;

/**
 * One access point found by a Wi-Fi scan: its name (SSID), its MAC address (BSSID) and its
 * signal level in dBm.
 */
public class WifiItem {

	private String APName;
	private String adresseMac;
	private int forceSignal;

	public String getAPName() {
		return APName;
	}

	public void setAPName(String APName) {
		this.APName = APName;
	}

	public void setAdresseMac(String adresseMac) {
		this.adresseMac = adresseMac;
	}

	public int getForceSignal() {
		return forceSignal;
	}

	public void setForceSignal(int forceSignal) {
		this.forceSignal = forceSignal;
	}
}
