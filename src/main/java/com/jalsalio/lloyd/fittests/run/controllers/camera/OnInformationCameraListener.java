/*
 * Callbacks through which ExternCamera reports Wi-Fi, connection, setup, file, download and
 * recording events to the current screen. ExternCamera null-checks the listener before each call,
 * so setting one is optional.
 */
package com.jalsalio.lloyd.fittests.run.controllers.camera;

import java.util.ArrayList;

public interface OnInformationCameraListener {
	public void onDownloadFileFinish(boolean success);
	/**
	 * ExternCamera passes the full download URL here, not the bare file name.
	 */
	public void onGetPictureFileName(String filename, boolean success);
	public void onGetPicturePath(String path);
	public void onGetMovieFileName(String filename, boolean success);
	public void onGetMoviePath(String path);
	public void onWifiConnexionFinish(boolean success);
	public void onParametrageFinish(boolean success);
	public void onDeleteFilesFinish(boolean success);
	public void onConnexionCameraFinish(boolean success);
	public void onPictureTake();
	public void onProgressDeleteFiles(int percent);
	public void onInitWifi();
	public void onInitWifiFinish(boolean success);
	public void onPreviewStop();
	public void onGetFilesList(ArrayList<String> filesList);
	public void onProgressDownloadPicture(int percent);
	public void onProgressDownloadMovie(int percent);
	/**
	 * The SD-card percentage arrives as text together with a success flag.
	 */
	public void onGetPourcentageSDCard(String pourcentage, boolean success);
	public void onMovieStartRecord();
	public void onMovieStopRecord();

	public void onRecordFailStart();
	public void onRecordFailStop();
}
