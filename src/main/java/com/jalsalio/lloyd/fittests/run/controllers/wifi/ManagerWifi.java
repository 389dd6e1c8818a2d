/*
 * Drives joining an access point picked from a Wi-Fi scan. activateWifi(true) turns Wi-Fi on,
 * starts a scan and registers a WifiBroadcastReceiver, which fills listeWifiItem and calls
 * onReceiveWifiInfo. With exactly one candidate, that method joins it using a WPA2 pre-shared key
 * on a timer thread and reports the result through OnConnexionWifiStateChange. With several
 * candidates it asks externCamera to have the user choose, and with none it reports false. The
 * receiver is unregistered once the first result has been handled.
 */
package com.jalsalio.lloyd.fittests.run.controllers.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.controllers.camera.ExternCamera;
import com.jalsalio.lloyd.tools.Tools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ManagerWifi {
	private WifiManager wifiManager;
	/**
	 * Shared state: WifiBroadcastReceiver refills it on each scan, VWifiChooser's adapter reads
	 * it, and the chooser cuts it down to the picked item on dismiss.
	 */
	public ArrayList<WifiItem> listeWifiItem = new ArrayList<WifiItem>();
	private WifiBroadcastReceiver broadcastReceiver;
	/**
	 * Ensures onReceiveWifiInfo unregisters the receiver at most once, because unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean broadcastReceiveActif=false;
	private OnConnexionWifiStateChange onConnexionWifiStateChange;
	@SuppressWarnings("unused")
	private boolean connect=false;
	private ExternCamera externCamera;
	public ManagerWifi(ExternCamera _externCamera){
		wifiManager = (WifiManager) App.c
				.getSystemService(Context.WIFI_SERVICE);
		externCamera=_externCamera;
	}
	
	public void disableWifi(){
		if (wifiManager == null) {
			wifiManager = (WifiManager) App.c
					.getSystemService(Context.WIFI_SERVICE);
		}
		wifiManager.setWifiEnabled(false);
	}
	public void clearListWifi(){
		listeWifiItem.clear();
	}
	public void addItemListWifi(WifiItem item){
		listeWifiItem.add(item);
	}
	public boolean getWifiState(){
		return wifiManager.isWifiEnabled();
	}
	/**
	 * Only true does real work: it enables Wi-Fi, starts a scan and registers a new receiver.
	 * False only clears App.camera.isInit when Wi-Fi is still on, and leaves both Wi-Fi and the
	 * receiver as they are.
	 */
	public void activateWifi(boolean activate){
		if(activate==true){
			wifiManager.setWifiEnabled(activate);
			wifiManager.startScan();
			broadcastReceiver=new WifiBroadcastReceiver(this,wifiManager);
			App.c
			.registerReceiver(broadcastReceiver,
					new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			broadcastReceiveActif=true;
		}
		else{
			if(wifiManager.isWifiEnabled()){
				App.camera.isInit=false;
			}
		}
	}
	public WifiInfo getCurrentWifiInformation(){
		return wifiManager.getConnectionInfo();
	}
	public void onReceiveWifiInfo(){
		final String networkPass = "1234567890";
		if(listeWifiItem.size()==1){
			final WifiItem item=listeWifiItem.get(0);
			// Scan results come on the main thread, so leaving the current network is awaited on a
			// timer thread (at most 10 s), and the outcome is posted back to the main thread.
			final Timer t = new Timer();
			// A delay of 0 runs the task at once on the Timer's own thread rather than on the
			// caller's thread.
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					// Cancelling inside the task lets this single run finish while stopping the
					// Timer's thread, since nothing else is scheduled on it.
					t.cancel();
					ConnectivityManager connManager = (ConnectivityManager) App.c
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					 // mWifi is a snapshot taken at fetch time, which is why the loop below
					 // fetches it again after each sleep. If the wait times out, the join below is
					 // still attempted.
					 if(mWifi.isConnected()){
						 wifiManager.disconnect();
					 }
					 // Attente de la déconnexion du réseau courant
					 for(int w = 0; mWifi.isConnected() && w < 100; w++){
						 try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ConnectivityManager connManagerLoop = (ConnectivityManager) App.c
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						mWifi = connManagerLoop.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					 }
					WifiConfiguration conf = new WifiConfiguration();
					// WifiConfiguration expects the SSID and key wrapped in double quotes. For
					// example, a network named Cam1 is stored as "Cam1" with the quotes included.
					conf.SSID = "\"" + item.getAPName() + "\"";
					conf.preSharedKey = "\""+ networkPass +"\"";
					conf.status = WifiConfiguration.Status.ENABLED;     
					// Accepts TKIP or CCMP with WPA-PSK key management over RSN, so only access
					// points protected by a pre-shared key can be joined with this configuration.
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					
					// addNetwork returns -1 when the configuration is rejected. The boolean from
					// enableNetwork alone decides what the listener hears, and passing true
					// disables the other configured networks.
					int networkId=wifiManager.addNetwork(conf);
					// True here means the request was accepted, not that the link is already up.
					final boolean joined=wifiManager.enableNetwork(networkId, true);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(joined){
								if(onConnexionWifiStateChange!=null){
									onConnexionWifiStateChange.onConnexionWifiStateChange(true);
								}
							}
							else{				
								if(onConnexionWifiStateChange!=null){
									onConnexionWifiStateChange.onConnexionWifiStateChange(false);
								}
								Tools.Log("add wifi no ?");
							}
						}
					});
				}
			}, 0);
		}
		else if(listeWifiItem.size()>1){
			// The listener is not called here. It only hears a result once the list has been cut
			// to zero or one item and this method runs again, as VWifiChooser's dismiss does.
			Tools.Log("En attente du choix de l'utilisateur");
			externCamera.chooseWifi();
		}
		else if(onConnexionWifiStateChange!=null){
			// Zero candidates: failure is reported synchronously, on the caller's thread.
			onConnexionWifiStateChange.onConnexionWifiStateChange(false);
		}

		// This runs after every branch, including the timer branch before its task has finished,
		// so each activation passes only one scan result through the receiver.
		if(broadcastReceiveActif){
			App.c
			.unregisterReceiver(broadcastReceiver);
			broadcastReceiveActif=false;
		}

		
	}
	/**
	 * Only one listener is kept. A later call replaces it, and null silences every report.
	 */
	public void setOnConnexionWifiStateChange(OnConnexionWifiStateChange _onConnexionWifiStateChange){
		onConnexionWifiStateChange=_onConnexionWifiStateChange;
	}
}
