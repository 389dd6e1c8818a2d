package com.jalsalio.lloyd.fittests.run.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayDeque;

/**
 * The phone camera's frames: while the preview runs, a camera that was asked for a frame (a
 * one-shot preview callback, or a callback with a queued buffer) delivers the next one on the
 * main looper, as NV21 bytes of the current preview size, as a device does. The picture is a
 * plain scene (sky over a track). Everything else is Robolectric's ShadowCamera.
 */
@Implements(Camera.class)
public class PhoneCameraShadow extends ShadowCamera {

	@RealObject
	private Camera camera;
	private boolean previewing;
	private Camera.PreviewCallback asked;
	private boolean oneShot;
	private boolean withBuffer;
	private final ArrayDeque<byte[]> buffers = new ArrayDeque<byte[]>();
	private boolean framePending;

	@Implementation
	protected static Camera open(int cameraId) {
		return ShadowCamera.open(cameraId);
	}

	@Implementation
	protected static Camera open() {
		return ShadowCamera.open();
	}

	@Override
	@Implementation
	protected void startPreview() {
		super.startPreview();
		previewing = true;
		nextFrame();
	}

	@Override
	@Implementation
	protected void stopPreview() {
		super.stopPreview();
		previewing = false;
	}

	@Override
	@Implementation
	protected void release() {
		super.release();
		previewing = false;
		asked = null;
		buffers.clear();
	}

	@Override
	@Implementation
	protected void setPreviewCallback(Camera.PreviewCallback cb) {
		// Continuous frames: nobody asks for them here
		super.setPreviewCallback(cb);
		asked = null;
	}

	@Override
	@Implementation
	protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
		super.setOneShotPreviewCallback(cb);
		ask(cb, true, false);
	}

	@Override
	@Implementation
	protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
		super.setPreviewCallbackWithBuffer(cb);
		ask(cb, false, true);
	}

	@Override
	@Implementation
	protected void addCallbackBuffer(byte[] buffer) {
		super.addCallbackBuffer(buffer);
		buffers.add(buffer);
		nextFrame();
	}

	private void ask(Camera.PreviewCallback cb, boolean oneShot, boolean withBuffer) {
		asked = cb;
		this.oneShot = oneShot;
		this.withBuffer = withBuffer;
		nextFrame();
	}

	private void nextFrame() {
		if (!previewing || asked == null || framePending || (withBuffer && buffers.isEmpty()))
			return;
		framePending = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				framePending = false;
				deliver();
			}
		});
	}

	private void deliver() {
		if (!previewing || asked == null)
			return;
		Camera.Size size = camera.getParameters().getPreviewSize();
		int length = size.width * size.height * 3 / 2;
		byte[] frame;
		if (withBuffer) {
			frame = buffers.poll();
			// A buffer too small for a frame is given back unused, and the frame is dropped
			if (frame == null || frame.length < length)
				return;
		} else {
			frame = new byte[length];
		}
		drawScene(frame, size.width, size.height);
		Camera.PreviewCallback cb = asked;
		if (oneShot)
			asked = null;
		cb.onPreviewFrame(frame, camera);
		nextFrame();
	}

	/** NV21: the Y plane, then V and U interleaved for each 2x2 block. */
	static void drawScene(byte[] nv21, int width, int height) {
		int horizon = height * 2 / 5;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int luma;
				if (y < horizon)
					luma = 200 - 60 * y / horizon;
				else
					luma = ((x / 32 + y / 32) % 2 == 0) ? 96 : 112;
				nv21[y * width + x] = (byte) luma;
			}
		int chroma = width * height;
		for (int y = 0; y < height / 2; y++)
			for (int x = 0; x < width / 2; x++) {
				boolean sky = y * 2 < horizon;
				nv21[chroma + y * width + x * 2] = (byte) (sky ? 112 : 100);
				nv21[chroma + y * width + x * 2 + 1] = (byte) (sky ? 160 : 96);
			}
	}
}
