package com.jalsalio.lloyd.fittests.run.controllers.camera_native;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalsalio.lloyd.fittests.run.controllers.camera.CameraManager;
import com.jalsalio.lloyd.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Surface showing the live preview of the phone's camera (android.hardware.Camera). As the
 * camera's preview callback it turns the next preview frame (NV21) into a JPEG of the preview's
 * size and hands it to the picture callback, which writes the photo and passes its path on.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	/**
	 * How the preview is sized in its parent: FitToParent shows the whole picture inside the
	 * parent, NoBlank fills the parent and lets the picture overflow.
	 */
	public enum LayoutMode
	{
		FitToParent,
		NoBlank
	}

	private static final int JPEG_QUALITY = 90;

	private Camera mCamera;
	private LayoutMode layoutMode;
	private CameraManager cameraManager;
	private PictureCallback pictureCallback;
	private int previewWidth;
	private int previewHeight;

	/**
	 * pictureCallback receives the JPEG of the frame; when null, the one of the
	 * FragmentCameraRecording given as cameraManager. A null layoutMode is FitToParent, and a
	 * preview size of 0 keeps the camera's own.
	 */
	public CameraPreview(Activity activity, Camera camera, LayoutMode layoutMode, CameraManager cameraManager,
			PictureCallback pictureCallback, int previewWidth, int previewHeight)
	{
		super(activity);
		mCamera = camera;
		this.layoutMode = (layoutMode != null) ? layoutMode : LayoutMode.FitToParent;
		this.cameraManager = cameraManager;
		this.pictureCallback = pictureCallback;
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;

		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		}
		catch (IOException e)
		{
			Tools.Log("Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (holder.getSurface() == null)
			return;

		// The preview is stopped while its size changes
		mCamera.stopPreview();

		if (previewWidth > 0 && previewHeight > 0)
		{
			Camera.Parameters params = mCamera.getParameters();
			params.setPreviewSize(previewWidth, previewHeight);
			mCamera.setParameters(params);
		}

		try
		{
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		}
		catch (IOException e)
		{
			Tools.Log("Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The camera is released by FragmentCameraRecording
	}

	/**
	 * Receives the frame asked for by FragmentCameraRecording.takePictureFromPreview.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// One frame only
		camera.setPreviewCallbackWithBuffer(null);

		Camera.Parameters params = camera.getParameters();
		Size size = params.getPreviewSize();

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
		image.compressToJpeg(new Rect(0, 0, size.width, size.height), JPEG_QUALITY, jpeg);

		PictureCallback callback = pictureCallback;
		if (callback == null && cameraManager instanceof FragmentCameraRecording)
			callback = ((FragmentCameraRecording) cameraManager).getCallBackPicture();

		if (callback != null)
			callback.onPictureTaken(jpeg.toByteArray(), camera);
	}

	/**
	 * Keeps the preview's proportions within the space the parent gives.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (previewWidth <= 0 || previewHeight <= 0 || width == 0 || height == 0)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		float ratio = (float) previewWidth / (float) previewHeight;
		boolean parentIsWider = (float) width / (float) height > ratio;

		// FitToParent: the side that limits is kept; NoBlank: the other one
		if (parentIsWider == (layoutMode == LayoutMode.FitToParent))
			width = Math.round(height * ratio);
		else
			height = Math.round(width / ratio);

		setMeasuredDimension(width, height);
	}
}
