/*
 * Drives an external action camera reached over Wi-Fi, behind the CameraManager interface.
 * initCamera turns Wi-Fi off and, after 3 s, turns it back on, or goes straight to the camera if
 * the phone is already on an ActionCam network. Once Wi-Fi is active, a timer thread polls
 * connectivity and starts the telnet client. Camera work is handed to CameraControl, TTelnet and
 * TCameraManagerExtern objects, whose results arrive through the public on... methods and are
 * forwarded to the optional OnInformationCameraListener. The flags isInit and isInConnexion gate
 * the picture, recording, download, file and SD-card commands: when the camera is neither ready
 * nor connecting, these show a retry alert instead.
 */
package com.jalsalio.lloyd.fittests.run.controllers.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.wifi.ManagerWifi;
import com.jalsalio.lloyd.fittests.run.controllers.wifi.OnConnexionWifiStateChange;
import com.jalsalio.lloyd.fittests.run.controllers.wifi.VWifiChooser;
import com.jalsalio.lloyd.tools.AlertConnexionCamera;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ExternCamera implements OnConnexionWifiStateChange, CameraManager{
	private final static String tag = "ExternCamera";
	public ManagerWifi managerWifi;
	private AlertConnexionCamera alert;
	private TTelnet telnet;
	/**
	 * Bound to the main looper, so the Timer tasks, which run on their own threads, post the Wi-Fi
	 * continuation and the failure report back to the main thread through it.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	public OnInformationCameraListener listenerCamera;
	/**
	 * Cleared only by a successful onConfigurationFinish and set again by a failed one, so callers
	 * can tell whether setup must run again.
	 */
	public boolean needToConfigure = true;
	private DefaultActivity activity;
	private TCameraManagerExtern camera;
	/**
	 * Guards against overlapping shots. takePicture sets it, and it is cleared when the shot or
	 * the last-picture lookup fails, when a picture download ends, or when the error alert is
	 * shown.
	 */
	private boolean onCurrentTakePicture = false;
	/**
	 * Set by initCamera and cleared by any failure callback, by onConfigurationFinish or by Wi-Fi
	 * loss. While it is set, commands are ignored instead of raising the error alert.
	 */
	public boolean isInConnexion = false;
	public boolean isInit = false;
	public boolean isStreaming = false;
	public boolean streamingActif = false;
	public CameraControl cameraControl;  
	public StreamRTSP stream;
	/**
	 * Computed once when the object is built, so a later change to cameraAdresse does not reach
	 * it; camera file names are appended to it to form download URLs.
	 */
	public String prefixFileDownload = "http://" + getAdresseCamera() + "/DCIM/100MEDIA/";
	private static Handler threadHandler;
	
	/**
	 * The camera's address: the "parametrage" setting cameraAdresse, by default the address the
	 * camera has on its own Wi-Fi.
	 */
	public static String getAdresseCamera()
	{
		return App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE).getString("cameraAdresse", "192.168.42.1");
	}

	/**
	 * Registers itself as both the owner and the state listener of the Wi-Fi manager; nothing
	 * connects until initCamera or startPreview runs.
	 */
	public ExternCamera(DefaultActivity _activity) {
		super();
		managerWifi = new ManagerWifi(this);
		managerWifi.setOnConnexionWifiStateChange(this);
		activity = _activity;
		cameraControl = new CameraControl();
		stream = new StreamRTSP();
	}
	
	/**
	 * Either way it ends the connecting phase; only the listener outcome and needToConfigure
	 * differ.
	 */
	public void onConfigurationFinish(boolean state)
	{
		if(state)
		{
			if(listenerCamera != null)
			{
				listenerCamera.onParametrageFinish(true);
			}
			needToConfigure = false;
		}
		else
		{
			if(listenerCamera != null)
			{
				listenerCamera.onParametrageFinish(false);
			}
			needToConfigure = true;
		}
		isInConnexion = false;
	}
	
	/**
	 * On success, isInConnexion is left set and the camera is switched to 30 fps after 2 s,
	 * matching fpsRecord in getInformationCamera. On failure, the connecting phase ends here.
	 */
	public void onDeleteFilesInit(boolean state)
	{
		if(state)
		{
			if (listenerCamera != null) {
				listenerCamera.onDeleteFilesFinish(true);
			}
			final Timer t = new Timer();
		    t.schedule(new TimerTask() {
				@Override
				public void run()
				{
					// Cancelling inside run ends this Timer's background thread after the single
					// task.
					t.cancel();
					cameraControl.set30FPS();
				}
		    }, 2000);
		}
		else
		{
			if (listenerCamera != null) {
				listenerCamera.onDeleteFilesFinish(false);
			}
			isInConnexion = false;
		}
	}
	
	/**
	 * On success, the camera is marked ready and any error alert is closed before the listener
	 * hears of it. Then, 2 s later, telnet is asked for the file list with the init flag set.
	 */
	public void onCameraIsInit(boolean state)
	{
		if(state)
		{
			isInit = true;
			if(alert != null && alert.isShowing())
				alert.dismiss();
			if(listenerCamera != null)
				listenerCamera.onConnexionCameraFinish(true);
			final Timer t = new Timer();
		    t.schedule(new TimerTask() {
				@Override
				public void run() {
					t.cancel();
					//Suppression des fichiers s'il y en a
					telnet = new TTelnet(ExternCamera.this, TTelnet.FILES_LIST, true);
				}
		    }, 2000);
		}
		else
		{
			isInConnexion = false;
			if (listenerCamera != null) {
				listenerCamera.onConnexionCameraFinish(false);
			}
		}
	}
	
	/**
	 * Init-mode counterpart of onGetFilesList. On success it deletes the listed files with the
	 * init flag. On failure it ends the connecting phase and reports the deletion as failed.
	 */
	public void onGetFilesListInitFinish(ArrayList<String>filesList, boolean state){
		if(state)
		{
			telnet = new TTelnet(ExternCamera.this, TTelnet.DELETE_ALL_FILES, filesList, true);
		}
		else
		{
			isInConnexion = false;
			if (listenerCamera != null) {
				listenerCamera.onDeleteFilesFinish(false);
			}
		}
	}
	

	/**
	 * The listener hears both outcomes first. Losing Wi-Fi leaves the camera neither ready nor
	 * connecting, so the next command shows the alert.
	 */
	@Override
	public void onConnexionWifiStateChange(boolean actif) {
		
		if(listenerCamera != null)
			listenerCamera.onWifiConnexionFinish(actif);
		
		
		if (actif) {
			if(alert != null && alert.isShowing())
				alert.dismiss();
			
			
			
			final Timer t = new Timer();
		    t.schedule(new TimerTask() {

				@Override
				public void run()
				{
					t.cancel();
					// Wait up to 40 x 500 ms for the wifi to be connected
					int i = 0;
					for(; i < 40; i++)
					{
						ConnectivityManager connManager = (ConnectivityManager) App.c.getSystemService(Context.CONNECTIVITY_SERVICE);
				        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if(mWifi.isConnected())
						{
							// Called from the timer thread, not the main thread.
							cameraControl.startTelnetClient();
							break;
						}
						else
						{
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					
					
					// A connection breaks out with i below 40, so i equals 40 only after every
					// check failed, about 40 × 500 ms = 20 s. The failure is then posted to the
					// main thread through App.camera.
					if(i == 40)
					{
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								App.camera.onCameraIsInit(false);
							}
						});
					}
				}
		    }, 0);
		}
		else {
			isInit = false;
			isInConnexion = false;
		}
	}
	
	/**
	 * Resetting the picture guard and isInit makes the next command after a failure start clean.
	 * Retry restarts initCamera only if no attempt is already running, and the alert is shown only
	 * while the activity is not finishing.
	 */
	public void showAlertErreur() {
		onCurrentTakePicture = false;
		isInit = false;
		// One alert at a time: an earlier one still showing is closed before the new one.
		if(alert != null && alert.isShowing())
			alert.dismiss();
		alert = new AlertConnexionCamera(activity, XML.getString("camera_errorConnexionTitle"), XML.getString("camera_errorConnexionText"), XML.getString("camera_errorConnexionRetry"), XML.getString("camera_errorConnexionCancel"));
		alert.setOnClickAlertConnexionCameraEvent(new AlertConnexionCamera.OnClickAlertConnexionCameraEvent() {
			
			@Override
			public void onEvent(boolean accept) {
				if(accept && !isInConnexion)
				{
					initCamera();
				}
			}
		});
		if(!activity.isFinishing())
			alert.show();
	}
	
	public void chooseWifi(){
		VWifiChooser v = new VWifiChooser(activity, managerWifi);
		
		v.show();
	}
	
	/**
	 * Marking the connection as started right away blocks repeated starts from startPreview or the
	 * alert. After Wi-Fi is disabled, a 3 s timer resumes on the main thread with
	 * initAfterDisableWifi.
	 */
	public void initCamera()
	{
		isInConnexion = true;
		if(listenerCamera != null)
		{
			listenerCamera.onInitWifi();
		}
		managerWifi.disableWifi();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run()
			{
				timer.cancel();
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						initAfterDisableWifi();
					}
				});
			}
		}, 3000);
	}
	
	private boolean initAfterDisableWifi(){
		// With wifi off, turn it on and return false. Only an already joined network whose SSID
		// contains "ActionCam" returns true, and goes on to the camera at once.
		if (!managerWifi.getWifiState()) {
			if(listenerCamera != null)
			{
				listenerCamera.onInitWifi();
			}
			managerWifi.activateWifi(true);
			if(listenerCamera != null)
			{
				listenerCamera.onInitWifiFinish(true);
			}
			return false;
		} else {
			if (listenerCamera != null)
				listenerCamera.onInitWifiFinish(true);
				
				WifiInfo info = managerWifi.getCurrentWifiInformation();
				
				// This is a substring test, so any SSID containing ActionCam counts; on any other
				// network Wi-Fi is activated again instead.
				if (!info.getSSID().contains("ActionCam")) {
					managerWifi.activateWifi(true);
				} else {
					if(listenerCamera != null)
					{
						listenerCamera.onInitWifiFinish(true);
					}
					// Takes the same path the Wi-Fi callback takes on activation, starting the
					// connectivity poll at once.
					onConnexionWifiStateChange(true);
					return true;
				}
			return false;
		}
	}

	/**
	 * Each call replaces the camera field with a new TCameraManagerExtern connection task; the
	 * overload below also passes a parameter string.
	 */
	public void connectToCamera(int task)
	{
		camera = new TCameraManagerExtern(this, TCameraManagerExtern.CONNEXION, task);
	}
	
	public void connectToCamera(int task, String paramTask)
	{
		camera = new TCameraManagerExtern(this, TCameraManagerExtern.CONNEXION, task, paramTask);
	}
	
	/**
	 * Only failure clears the guard; after success it stays set until the last-picture lookup
	 * fails or the download ends.
	 */
	public void onTakePictureFinish(boolean success)
	{
		if(!success)
		{
			onCurrentTakePicture = false;
		}
		if (listenerCamera != null) {
			listenerCamera.onPictureTake();
		}
	}
	
	public void onDownloadPictureFinish(boolean success)
	{
		onCurrentTakePicture = false;
		if (listenerCamera != null) {
			listenerCamera.onDownloadFileFinish(success);
		}
	}
	
	public void onDownloadMovieFinish(boolean success)
	{
		if (listenerCamera != null) {
			listenerCamera.onDownloadFileFinish(success);
		}
	}
	
	public void onGetLastPictureFinish(boolean success)
	{
		if(!success)
		{
			onCurrentTakePicture = false;
		}
	}

	/**
	 * A second call during a shot is dropped silently; while a connection attempt runs, nothing
	 * happens and no alert appears.
	 */
	@Override
	public void takePicture() {
		if(isInit)
		{
			if(!onCurrentTakePicture)
			{
				onCurrentTakePicture = true;
				cameraControl.takePicture();
				Tools.Log("Start Take Picture");
			}
		}
		else if(!isInConnexion)
		{
			showAlertErreur();
		}
	}
	
	public void startRecording() {
		if(isInit)
		{
			cameraControl.startRecord();
		}
		else if(!isInConnexion)
		{
			showAlertErreur();
		}
	}
	
	public void stopRecording() {
		if(isInit)
		{
			cameraControl.stopRecord();
		}
		else if(!isInConnexion)
		{
			showAlertErreur();
		}
	}
	
	public void downloadMovie(String path) {
		if(isInit)
		{
			camera = new TCameraManagerExtern(this, TCameraManagerExtern.DOWNLOAD_MOVIE_FILE, path);
		}
		else if(!isInConnexion)
		{
			showAlertErreur();
		}
	}
	
	public void downloadPicture(String path) {
		if(isInit)
		{
			camera = new TCameraManagerExtern(this, TCameraManagerExtern.DOWNLOAD_PICTURE_FILE, path);
		}
		else if(!isInConnexion)
		{
			showAlertErreur();
		}
	}

	public void deconnexion()
	{
		camera = new TCameraManagerExtern(this, TCameraManagerExtern.DECONNEXION);
	}
	
	/**
	 * Drops the frame when the activity is closing or the camera is not initialized.
	 */
	public void setCameraExternPicturePreview(Bitmap bmp)
	{
		if(activity.isFinishing() || !isInit)
			return;
		activity.setCameraExternPicturePreview(bmp);
	}
	
	public void deleteAllFiles() {
		if(isInit)
		{
			telnet = new TTelnet(ExternCamera.this, TTelnet.FILES_LIST);
		}
		else if(!isInConnexion)
		{
			showAlertErreur();
		}
	}

	public void getLastFileMovie() {
		if(isInit)
		{
			telnet = new TTelnet(ExternCamera.this, TTelnet.LAST_MOVIE);
		}
		else if(!isInConnexion)
		{
			showAlertErreur();
		}
	}
	
	public void getLastFilePicture() {
		if(isInit)
		{
			telnet = new TTelnet(ExternCamera.this, TTelnet.LAST_PICTURE);
		}
		else if(!isInConnexion)
		{
			showAlertErreur();
		}
	}
	
	public void getSDCardInformation() {
		if(isInit)
		{
			telnet = new TTelnet(ExternCamera.this, TTelnet.SD_CARD_INFORMATION);
		}
		else if(!isInConnexion)
		{
			showAlertErreur();
		}
	}
	
	/**
	 * On success, the picture is downloaded from prefixFileDownload with the name appended. The
	 * listener gets that same full URL even when success is false.
	 */
	public void onGetPictureFileName(String filename, boolean success) {
		Tools.Log("SUCCESS GET PICTURE FILE NAME");
		if(success)
		{
			Tools.Log("Fichier a télécharger : " + filename);
			downloadPicture(prefixFileDownload+filename);
		}
		else
		{
			Tools.Log("Fichier non présent");
		}
		if (listenerCamera != null) {
			listenerCamera.onGetPictureFileName(prefixFileDownload+filename, success);
		}
	}
	
	/**
	 * The camera's files are cleared once the picture path is known; if the camera is no longer
	 * initialized, deleteAllFiles shows the alert instead.
	 */
	public void onGetPicturePath(String path)
	{
		deleteAllFiles();
		
		if (listenerCamera != null) {
			listenerCamera.onGetPicturePath(path);
		}
	}
	
	public void onGetMovieFileName(String filename, boolean success) {
		Tools.Log("SUCCESS onGetMovieFileName");
		if (listenerCamera != null) {
			listenerCamera.onGetMovieFileName(prefixFileDownload+filename, success);
		}
	}
	
	public void onGetMoviePath(String path)
	{
		deleteAllFiles();
		
		if (listenerCamera != null) {
			listenerCamera.onGetMoviePath(path);
		}
	}
	
	/**
	 * Asks telnet for the last picture's name before telling the listener about the shot.
	 */
	public void onPictureTake(){
		getLastFilePicture();
		
		if (listenerCamera != null) {
			listenerCamera.onPictureTake();
		}
	}
	
	public void onProgressDeleteFiles(int percent){
		if (listenerCamera != null) {
			Tools.Log("ProgressDeleteFiles");
			listenerCamera.onProgressDeleteFiles(percent);
		}
	}

	/**
	 * The same delete request as onGetFilesListInitFinish, without the init flag.
	 */
	public void onGetFilesList(ArrayList<String> filesList) {
		telnet = new TTelnet(ExternCamera.this, TTelnet.DELETE_ALL_FILES, filesList);
	}

	public void onPreviewStop() {
		if (listenerCamera != null) {
			listenerCamera.onPreviewStop();
		}
		
	}

	@Override
	public void setOnInformationCameraListener(OnInformationCameraListener _listenerCamera) {
		listenerCamera = _listenerCamera;
	}

	public void onProgressDownloadPicture(int percent) {
		if (listenerCamera != null) {
			listenerCamera.onProgressDownloadPicture(percent);
		}
	}
	public void onProgressDownloadMovie(int percent) {
		if (listenerCamera != null) {
			listenerCamera.onProgressDownloadMovie(percent);
		}
	}

	public void onGetPourcentageSDCard(String ps, boolean success){
		if (listenerCamera != null) {
			listenerCamera.onGetPourcentageSDCard(ps, success);
		}
	}
	
	public void onMovieStartRecord(){
		if (listenerCamera != null) {
			listenerCamera.onMovieStartRecord();
		}
	}
	
	public void onMovieStopRecord(){
		if (listenerCamera != null) {
			listenerCamera.onMovieStopRecord();
		}
	}

	@Override
	public void startPreview() {
		// Starts a connection only when no error alert is on screen and the camera is neither
		// ready nor connecting, so repeated preview calls do not restart it.
		if((alert == null || (alert != null && !alert.isShowing())) && !isInit && !isInConnexion)
		{
			initCamera();
		}
	}

	@Override
	public void stopPreview() {
		
	}

	@Override
	public void startRecord() {
		startRecording();
	}

	@Override
	public void stopRecord() {
		stopRecording();
	}

	@Override
	public void startFlash(int duration) {
		
	}

	@Override
	public double getFocal() {
		return 0;
	}

	public void setCurrentActivity(DefaultActivity _activity)
	{
		activity = _activity;
	}

	@Override
	public double getRatioPreview() {
		return 1.8f;
	}

	@Override
	public boolean isNativeCamera() {
		return false;
	}

	@Override
	public double getRatioPicture() {
		return (float)4/3;
	}

	/**
	 * Recording at 1280 × 960 gives 1280 / 960 ≈ 1.333, the same 4:3 as getRatioPicture.
	 */
	@Override
	public CameraInformations getInformationCamera() {
		CameraInformations iCamera = new CameraInformations();
		iCamera.isNativeCamera = false;
		iCamera.widthRecord = 1280;
		iCamera.heightRecord = 960;
		iCamera.fpsRecord = 30;
		
		return iCamera;
	}

	@Override
	public boolean cameraIsReady() {
		// Ready means initialized with no connection attempt under way.
		if(!isInit || isInConnexion)
			return false;
		else
			return true;
	}
}
