/*
 * Receives true when ManagerWifi's join request succeeds, false otherwise.
 */
package com.jalsalio.lloyd.fittests.run.controllers.wifi;

public interface OnConnexionWifiStateChange {
	public void onConnexionWifiStateChange(boolean state);
}
