/*
 * Turns each scan-results broadcast into the manager's candidate list. It replaces listeWifiItem
 * with the scanned access points whose SSID contains "ActionCam", copying their BSSID, SSID and
 * level, then calls onReceiveWifiInfo. Broadcasts received while Wi-Fi is off are ignored, and the
 * list is left untouched.
 */
package com.jalsalio.lloyd.fittests.run.controllers.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.jalsalio.lloyd.tools.Tools;

import java.util.List;

public class WifiBroadcastReceiver extends BroadcastReceiver {

	private WifiManager wifiManager;
	private List<WifiItem> listeWifiItem;
	private ManagerWifi managerWifi;
	public WifiBroadcastReceiver(ManagerWifi _managerWifi, WifiManager _wifiManager) {
		wifiManager = _wifiManager;
		managerWifi=_managerWifi;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (wifiManager == null || !wifiManager.isWifiEnabled())
			return;

		List<ScanResult> listeScan = wifiManager.getScanResults();
		managerWifi.clearListWifi();
		for (ScanResult scanResult : listeScan) {
			WifiItem item = new WifiItem();
			item.setAdresseMac(scanResult.BSSID);
			item.setAPName(scanResult.SSID);
			item.setForceSignal(scanResult.level);
			Tools.Log(scanResult.SSID+" LEVEL "+scanResult.level);
			// The match is case-sensitive and can occur anywhere in the name. Every other access
			// point is logged but not listed.
			if(scanResult.SSID.contains("ActionCam")){
				managerWifi.addItemListWifi(item);
			}
		}
		managerWifi.onReceiveWifiInfo();
	}

}
