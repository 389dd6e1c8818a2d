package com.jalsalio.lloyd.tools;

import com.jalsalio.lloyd.fittests.run.App;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Width and height of an image, read from its header (JPEG, PNG, GIF or BMP) without decoding
 * the picture.
 */
public class SimpleImageInfo {

	private int width = 0;
	private int height = 0;

	/**
	 * Reads an image file; an unknown format or a short file throws an IOException.
	 */
	public SimpleImageInfo(File file) throws IOException {
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		try {
			readHeader(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Reads an image of the application's assets (e.g. "action_cam.jpg"). If the asset cannot be
	 * read, width and height stay 0.
	 */
	public SimpleImageInfo(String assetPath) {
		InputStream is = null;
		try {
			is = new BufferedInputStream(App.c.getAssets().open(assetPath));
			readHeader(is);
		} catch (IOException e) {
			Tools.Log("SimpleImageInfo : " + assetPath + " : " + e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	private void readHeader(InputStream is) throws IOException {
		int c1 = read(is);
		int c2 = read(is);
		int c3 = read(is);

		if (c1 == 0xFF && c2 == 0xD8) {
			// JPEG: c3 is the 0xFF of the first marker
			readJpeg(is, c3);
		} else if (c1 == 0x89 && c2 == 'P' && c3 == 'N') {
			// PNG: rest of the 8-byte signature, chunk length, "IHDR", then width and height
			skip(is, 5 + 4 + 4);
			width = readInt(is, 4, true);
			height = readInt(is, 4, true);
		} else if (c1 == 'G' && c2 == 'I' && c3 == 'F') {
			// GIF: "87a"/"89a", then the logical screen size, little-endian
			skip(is, 3);
			width = readInt(is, 2, false);
			height = readInt(is, 2, false);
		} else if (c1 == 'B' && c2 == 'M') {
			// BMP: file header of 14 bytes, then the header size, width and height
			skip(is, 14 - 3 + 4);
			width = readInt(is, 4, false);
			height = Math.abs(readInt(is, 4, false));
		} else {
			throw new IOException("Unsupported image format");
		}
	}

	/**
	 * Walks the JPEG markers up to the first start of frame (SOFn), which holds the size.
	 */
	private void readJpeg(InputStream is, int first) throws IOException {
		int c = first;
		while (true) {
			// Skip to the marker's 0xFF, then past any fill bytes 0xFF
			while (c != 0xFF) c = read(is);
			int marker = read(is);
			while (marker == 0xFF) marker = read(is);

			// Markers without a length
			if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD8)) {
				c = read(is);
				continue;
			}
			if (marker == 0xD9) {
				throw new IOException("JPEG without frame header");
			}

			int length = readInt(is, 2, true);
			boolean isStartOfFrame = marker >= 0xC0 && marker <= 0xCF
					&& marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
			if (isStartOfFrame) {
				// Sample precision, then height and width
				skip(is, 1);
				height = readInt(is, 2, true);
				width = readInt(is, 2, true);
				return;
			}
			skip(is, length - 2);
			c = read(is);
		}
	}

	private static int read(InputStream is) throws IOException {
		int b = is.read();
		if (b < 0) throw new EOFException("Image header cut short");
		return b;
	}

	private static void skip(InputStream is, long count) throws IOException {
		while (count > 0) {
			long skipped = is.skip(count);
			if (skipped <= 0) {
				read(is);
				skipped = 1;
			}
			count -= skipped;
		}
	}

	private static int readInt(InputStream is, int nbBytes, boolean bigEndian) throws IOException {
		int value = 0;
		for (int i = 0; i < nbBytes; i++) {
			int b = read(is);
			if (bigEndian) {
				value = (value << 8) | b;
			} else {
				value |= b << (8 * i);
			}
		}
		return value;
	}
}
