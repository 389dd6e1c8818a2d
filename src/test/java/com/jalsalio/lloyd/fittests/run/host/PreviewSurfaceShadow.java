package com.jalsalio.lloyd.fittests.run.host;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * A SurfaceView's surface as a device makes it: once the attached view has been laid out, its
 * holder has a Surface and tells its callbacks surfaceCreated, then surfaceChanged with the
 * view's size (Robolectric's own holder never does, and has no Surface).
 */
@Implements(SurfaceView.class)
public class PreviewSurfaceShadow extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				v.removeOnLayoutChangeListener(this);
				holder.create(right - left, bottom - top);
			}
		});
	}

	class Holder extends FakeSurfaceHolder {
		private Surface surface;
		private final Rect frame = new Rect();

		void create(int width, int height) {
			surface = new Surface();
			frame.set(0, 0, width, height);
			for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(getCallbacks()))
				cb.surfaceCreated(this);
			for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(getCallbacks()))
				cb.surfaceChanged(this, PixelFormat.RGBX_8888, width, height);
		}

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Rect getSurfaceFrame() {
			return frame;
		}
	}
}
