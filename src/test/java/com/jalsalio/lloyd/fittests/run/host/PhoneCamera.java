package com.jalsalio.lloyd.fittests.run.host;

import android.app.Application;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's camera, as the host's (Robolectric's) android.hardware.Camera: one back camera whose
 * parameters are what a phone's camera reports (preview and video sizes, focal length, focus and
 * flash modes, frame rates), and its recording profile. The frames it delivers come from
 * PhoneCameraShadow, the surface that shows them from PreviewSurfaceShadow, and YuvImage's JPEG
 * from YuvImageShadow (all three listed in robolectric.properties).
 */
public class PhoneCamera {

	public static final int BACK = 0;

	/** What the camera reports, in Camera.Parameters' own form. */
	static final String[][] PARAMETERS = {
			{ "preview-size-values", "1920x1080,1280x720,960x720,640x480,320x240" },
			{ "preview-size", "640x480" },
			{ "video-size-values", "1920x1080,1280x720,640x480" },
			{ "preferred-preview-size-for-video", "1280x720" },
			{ "picture-size-values", "3264x2448,1920x1080,1280x960,640x480" },
			{ "picture-size", "3264x2448" },
			{ "preview-format", "yuv420sp" },
			{ "preview-format-values", "yuv420sp,yuv420p" },
			{ "preview-fps-range-values", "(15000,30000),(30000,30000)" },
			{ "preview-fps-range", "15000,30000" },
			{ "focal-length", "4.2" },
			{ "horizontal-view-angle", "62.2" },
			{ "vertical-view-angle", "48.8" },
			{ "focus-mode-values", "auto,infinity,macro,continuous-video,continuous-picture" },
			{ "focus-mode", "auto" },
			{ "flash-mode-values", "off,auto,on,torch" },
			{ "flash-mode", "off" },
	};

	public static void install(Application application) {
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(BACK, info);

		// The first opening makes the camera's parameters, which later openings share.
		Camera camera = Camera.open(BACK);
		Camera.Parameters params = camera.getParameters();
		for (String[] p : PARAMETERS)
			params.set(p[0], p[1]);
		camera.setParameters(params);
		camera.release();

		ShadowCamcorderProfile.reset();
		CamcorderProfile high = ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 17000000, 30, 1920, 1080,
				MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2);
		ShadowCamcorderProfile.addProfile(BACK, CamcorderProfile.QUALITY_HIGH, high);
		CamcorderProfile low = ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW,
				MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.VideoEncoder.H264, 192000, 30, 176, 144,
				MediaRecorder.AudioEncoder.AMR_NB, 12200, 8000, 1);
		ShadowCamcorderProfile.addProfile(BACK, CamcorderProfile.QUALITY_LOW, low);
	}
}
