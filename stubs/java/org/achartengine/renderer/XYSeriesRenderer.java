/*
 * Stand-in for achartengine's org.achartengine.renderer.XYSeriesRenderer (no registry serves
 * achartengine). Used by controllers.profile.ItemResultProfileDetailValue (its history graph) and
 * read by org.achartengine.GraphicalView.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * How one series is drawn: line colour and width, point shape, filled or not, values shown or
 * not.
 */
public class XYSeriesRenderer {

	private int color = Color.BLUE;
	private float lineWidth = 1;
	private PointStyle pointStyle = null;
	private boolean fillPoints = false;
	private boolean displayChartValues = false;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * Null (the default) draws no points, only the line.
	 */
	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean displayChartValues) {
		this.displayChartValues = displayChartValues;
	}
}
