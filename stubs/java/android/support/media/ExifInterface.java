/*
 * Stand-in for the support library's android.support.media.ExifInterface
 * (com.android.support:exifinterface, served only by Google's repository), used by
 * subsampling-scale-image-view 3.10.0 (and through it by tools.zoom.PinView) to read a photo's
 * orientation. It reads the file's tags with the platform's android.media.ExifInterface.
 */
package android.support.media;

import java.io.IOException;

public class ExifInterface {

	private final android.media.ExifInterface exif;

	public ExifInterface(String filename) throws IOException {
		exif = new android.media.ExifInterface(filename);
	}

	public int getAttributeInt(String tag, int defaultValue) {
		return exif.getAttributeInt(tag, defaultValue);
	}
}
