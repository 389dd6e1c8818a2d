/*
 * Stand-in for the 2.x SubsamplingScaleImageView that the app bundled in tools.zoom, which no
 * registry serves. It is a subclass of the served 3.x view
 * (com.davemorrissey.labs:subsampling-scale-image-view) that gives the 3.x methods their 2.x
 * names: setImageFile(String) and isImageReady().
 * Used by tools.zoom.PinView (and through it by controllers.tests.TestRunSetPlots).
 */
package com.jalsalio.lloyd.tools.zoom;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.ImageSource;

import java.io.File;

public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {

	public SubsamplingScaleImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public SubsamplingScaleImageView(Context context) {
		super(context);
	}

	/**
	 * Shows the image file at this path (decoded in the background). An empty path clears the
	 * view.
	 */
	public void setImageFile(String path) {
		if (path == null || path.length() == 0) {
			recycle();
			invalidate();
			return;
		}
		setImage(ImageSource.uri(Uri.fromFile(new File(path))));
	}

	/**
	 * True once the image's size is known and it can be drawn, so that view and source
	 * coordinates can be converted.
	 */
	public boolean isImageReady() {
		return isReady();
	}
}
