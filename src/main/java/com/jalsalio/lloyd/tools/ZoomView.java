package com.jalsalio.lloyd.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * FrameLayout whose content can be zoomed with two fingers (from 1 up to the maximum zoom) and
 * moved with one finger while zoomed. Touches reach the children at their zoomed place.
 */
public class ZoomView extends FrameLayout {

	private float maxZoom = 2.0f;
	private float zoom = 1.0f;
	private float panX = 0;
	private float panY = 0;

	private float lastX;
	private float lastY;

	private ScaleGestureDetector scaleDetector;
	private Matrix matrix = new Matrix();
	private Matrix inverse = new Matrix();

	public ZoomView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newZoom = Math.max(1.0f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				// Keep the point under the fingers in place
				float focusX = detector.getFocusX();
				float focusY = detector.getFocusY();
				panX = focusX - (focusX - panX) * newZoom / zoom;
				panY = focusY - (focusY - panY) * newZoom / zoom;
				zoom = newZoom;
				updateMatrix();
				return true;
			}
		});
		setWillNotDraw(false);
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = Math.max(1.0f, maxZoom);
		if (zoom > this.maxZoom) {
			zoom = this.maxZoom;
			updateMatrix();
		}
	}

	private void updateMatrix() {
		// The content may not leave the view: its edges stay on or outside the view's edges
		float minPanX = getWidth() - getWidth() * zoom;
		float minPanY = getHeight() - getHeight() * zoom;
		panX = Math.min(0, Math.max(minPanX, panX));
		panY = Math.min(0, Math.max(minPanY, panY));

		matrix.reset();
		matrix.postScale(zoom, zoom);
		matrix.postTranslate(panX, panY);
		matrix.invert(inverse);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Two fingers zoom the view instead of touching the children
		return ev.getPointerCount() > 1 || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);

		if (ev.getPointerCount() == 1 && zoom > 1.0f) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastX = ev.getX();
					lastY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					panX += ev.getX() - lastX;
					panY += ev.getY() - lastY;
					lastX = ev.getX();
					lastY = ev.getY();
					updateMatrix();
					break;
			}
		}

		// Children get the touch in their own, unzoomed coordinates
		MotionEvent childEvent = MotionEvent.obtain(ev);
		childEvent.transform(inverse);
		boolean handled = super.dispatchTouchEvent(childEvent);
		childEvent.recycle();
		return handled || ev.getPointerCount() > 1 || zoom > 1.0f;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(matrix);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
