/*
 * Operations a camera backend offers: preview, recording and picture control, readiness and native
 * checks, flash, ratio and focal queries, and an information listener.
 */
package com.jalsalio.lloyd.fittests.run.controllers.camera;

public interface CameraManager {

	void startPreview();
	
	void stopPreview();
	
	void takePicture();
	
	void startRecord();
	
	void stopRecord();
	
	CameraInformations getInformationCamera();
	
	boolean isNativeCamera();
	
	boolean cameraIsReady();
	
	void startFlash(int duration);
	
	double getRatioPicture();
	
	double getRatioPreview();
	
	double getFocal();
	
	void setOnInformationCameraListener(OnInformationCameraListener listener);
	
}
