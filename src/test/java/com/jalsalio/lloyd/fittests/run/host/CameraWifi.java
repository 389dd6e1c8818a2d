package com.jalsalio.lloyd.fittests.run.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The host side of the Wi-Fi camera: the phone's Wi-Fi as a device would show it near the camera
 * (a home network and the camera's own "ActionCam" network in the scan results, the home network
 * joined), and the camera-address setting pointed at the stand-in camera on this machine
 * (stubs/java/.../standin/camera), never at the camera's own 192.168.42.1.
 * Joining, leaving and switching Wi-Fi off are played by ShadowCameraWifiManager.
 */
public class CameraWifi {

	/** Where the stand-in camera listens (a loopback address, so its ports meet no other service). */
	public static final String ADDRESS = "127.0.0.2";
	public static final String HOME = "HomeBox";
	public static final String CAMERA = "ActionCam-4F2A";

	public static void install(Application app) {
		app.getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putString("cameraAdresse", ADDRESS).commit();
		showNetworks(app, HOME, CAMERA);
		join(app, HOME);
	}

	/** The access points that the next scan finds. */
	public static void showNetworks(Context c, String... ssids) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int i = 0; i < ssids.length; i++) {
			ScanResult r = new ScanResult();
			r.SSID = ssids[i];
			r.BSSID = String.format("02:00:00:00:00:%02x", i + 1);
			r.level = -40 - 10 * i;
			results.add(r);
		}
		shadowOf((WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
	}

	/** The phone joined ssid (null: no network joined): Wi-Fi reported connected or not, as a device would. */
	static void join(Context c, String ssid) {
		Context app = c.getApplicationContext();
		NetworkInfo.State state = ssid != null ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(ssid != null ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, state));
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null)
			shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}
}
