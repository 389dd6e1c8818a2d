/*
 * Serializable holder for one marker position, kept as three float x and y pairs: photoG, video
 * and preview. The fields are public and start at zero; the no-argument constructor keeps those
 * zeros, and the full one sets all six.
 */
package com.jalsalio.lloyd.fittests.run.models;

import java.io.Serializable;

public class Plot implements Serializable {

	private static final long serialVersionUID = 1L;

	public float photoGX = 0;
	public float photoGY = 0;
	// position dans video
	public float videoX = 0;
	public float videoY = 0;
	/**
	 * Position du plot dans la preview
	 */
	public float previewX = 0;
	public float previewY = 0;

	public Plot() {

	}

	public Plot(float photoGX, float photoGY, float videoX, float videoY, float previewX, float previewY) {
		super();
		this.photoGX = photoGX;
		this.photoGY = photoGY;
		this.videoX = videoX;
		this.videoY = videoY;
		this.previewX = previewX;
		this.previewY = previewY;
	}

	@Override
	public String toString() {
		return "Plot [photoGX=" + photoGX + ", photoGY=" + photoGY + ", videoX=" + videoX + ", videoY=" + videoY + ", previewX=" + previewX + ", previewY=" + previewY + "]";
	}

}
