/*
 * Converts and encodes in one method, compressToJpeg, whose only helper is clamp; it returns true
 * only after the JPEG writer finishes, and the writer is disposed whether or not encoding
 * succeeds.
 */
package com.jalsalio.lloyd.fittests.run.host;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * YuvImage.compressToJpeg as a device does it: under Robolectric's legacy graphics the native
 * encoder writes nothing, so the NV21 picture's rectangle is turned into RGB (JFIF's full-range
 * BT.601) and written as a JPEG of that size and quality by the host's javax.imageio.
 */
@Implements(YuvImage.class)
public class YuvImageShadow {

	@RealObject
	private YuvImage image;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		// Any other YUV format returns false before anything reaches the stream.
		if (image.getYuvFormat() != ImageFormat.NV21)
			return false;
		byte[] data = image.getYuvData();
		int width = image.getWidth();
		int height = image.getHeight();
		// The interleaved chroma plane starts right after the width*height luma bytes; for 640x480
		// that offset is 307200.
		int chroma = width * height;
		BufferedImage rgb = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = rectangle.top; y < rectangle.bottom; y++)
			for (int x = rectangle.left; x < rectangle.right; x++) {
				int luma = data[y * width + x] & 0xFF;
				// One V,U pair covers each 2x2 block, and each chroma row is width bytes long;
				// pixel (5,3) reads the pair at chroma + width + 4.
				int uv = chroma + (y / 2) * width + (x / 2) * 2;
				int v = (data[uv] & 0xFF) - 128;
				int u = (data[uv + 1] & 0xFF) - 128;
				int r = clamp(luma + 1.402 * v);
				int g = clamp(luma - 0.344136 * u - 0.714136 * v);
				int b = clamp(luma + 1.772 * u);
				// Loop coordinates are image coordinates, shifted here to the output's origin; a
				// rectangle reaching outside the image indexes past the data and throws.
				rgb.setRGB(x - rectangle.left, y - rectangle.top, (r << 16) | (g << 8) | b);
			}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// Quality 0..100 becomes ImageIO's 0.0..1.0, so 90 gives 0.9.
		param.setCompressionQuality(quality / 100f);
		try {
			MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(stream);
			writer.setOutput(out);
			writer.write(null, new IIOImage(rgb, null, null), param);
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			writer.dispose();
		}
	}

	private static int clamp(double value) {
		// Rounds, then pins to 0..255; luma 250 with v 20 gives 278.04, stored as 255.
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}
}
