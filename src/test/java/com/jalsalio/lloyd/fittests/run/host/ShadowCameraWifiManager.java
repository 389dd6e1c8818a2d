package com.jalsalio.lloyd.fittests.run.host;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Robolectric's WifiManager, plus what a device's Wi-Fi does next: switching Wi-Fi off or
 * disconnect() leaves the joined network, and enableNetwork(id, true) joins the configured network
 * when Wi-Fi is on and a scan shows it (see CameraWifi).
 */
@Implements(WifiManager.class)
public class ShadowCameraWifiManager extends ShadowWifiManager {

	@Implementation
	@Override
	protected boolean setWifiEnabled(boolean enabled) {
		boolean done = super.setWifiEnabled(enabled);
		if (!enabled)
			CameraWifi.join(RuntimeEnvironment.getApplication(), null);
		return done;
	}

	@Implementation
	protected boolean disconnect() {
		CameraWifi.join(RuntimeEnvironment.getApplication(), null);
		return true;
	}

	@Implementation
	@Override
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		super.enableNetwork(netId, attemptConnect);
		WifiConfiguration conf = getWifiConfiguration(netId);
		if (conf == null)
			return false;
		String ssid = conf.SSID.replace("\"", "");
		for (ScanResult r : getScanResults())
			if (attemptConnect && isWifiEnabled() && r.SSID.equals(ssid))
				CameraWifi.join(RuntimeEnvironment.getApplication(), ssid);
		return true;
	}

	/**
	 * The same, as a phone usually does it: switched back on, it rejoins the home network; told to
	 * leave a network, it does so a moment later.
	 */
	@Implements(WifiManager.class)
	public static class Home extends ShadowCameraWifiManager {
		@Implementation
		@Override
		protected boolean setWifiEnabled(boolean enabled) {
			boolean done = super.setWifiEnabled(enabled);
			if (enabled)
				CameraWifi.join(RuntimeEnvironment.getApplication(), CameraWifi.HOME);
			return done;
		}

		@Implementation
		@Override
		protected boolean disconnect() {
			new Timer(true).schedule(new TimerTask() {
				public void run() {
					CameraWifi.join(RuntimeEnvironment.getApplication(), null);
				}
			}, 2000);
			return true;
		}
	}
}
