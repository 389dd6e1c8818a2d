package com.jalsalio.lloyd.fittests.run.host;

import android.app.Application;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's back camera and its recorder as the test screens (FragmentCameraRecording) use them
 * under Robolectric: one back-facing camera that opens with a focal length, and a high-quality
 * camcorder profile for MediaRecorder. Minimal stand-in until issue 4's phone camera host is merged.
 */
@SuppressWarnings("deprecation")
public class PhoneRecorder {

	public static void install(Application app) {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);

		// Parameters persist per camera id, as a device keeps its camera's capabilities.
		Camera camera = Camera.open(0);
		Camera.Parameters params = camera.getParameters();
		if (params.get("focal-length") == null) {
			params.set("focal-length", "4.2");
			camera.setParameters(params);
		}
		camera.release();

		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
				0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
				2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 1));
	}
}
