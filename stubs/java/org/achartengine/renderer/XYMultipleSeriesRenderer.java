/*
 * Stand-in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer (no registry
 * serves achartengine). Used by controllers.profile.ItemResultProfileDetailValue (its history
 * graph) and read by org.achartengine.GraphicalView.
 *
 * The stand-in's chart is a still picture: zoom, pan, touch selection and the legend are not
 * drawn, so their setters are accepted and change nothing.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * How a chart is drawn: axes, labels, margins, the y range and the renderer of each series.
 */
public class XYMultipleSeriesRenderer {

	private List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	private int axesColor = Color.LTGRAY;
	private int gridColor = Color.TRANSPARENT;
	private int marginsColor = Color.TRANSPARENT;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;

	private boolean showLabels = true;
	private int xLabels = 5;
	private int yLabels = 5;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float labelsTextSize = 10;
	private float yLabelsPadding = 0;
	private float yLabelsVerticalPadding = 2;
	private SortedMap<Double, String> xTextLabels = new TreeMap<Double, String>();

	private float pointSize = 3;

	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;

	/** Top, left, bottom, right, in pixels. */
	private int[] margins = new int[] { 20, 30, 10, 20 };

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int axesColor) {
		this.axesColor = axesColor;
	}

	/**
	 * Colour of the horizontal lines drawn at the y labels.
	 */
	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	/**
	 * Colour of the band around the chart area.
	 */
	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int marginsColor) {
		this.marginsColor = marginsColor;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsColor(int xLabelsColor) {
		this.xLabelsColor = xLabelsColor;
	}

	public int getYLabelsColor() {
		return yLabelsColor;
	}

	/**
	 * The stand-in has a single y scale (0); the colour is taken whatever the scale.
	 */
	public void setYLabelsColor(int scale, int yLabelsColor) {
		this.yLabelsColor = yLabelsColor;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	/**
	 * Number of numeric x labels; 0 leaves only the text labels.
	 */
	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	/**
	 * Number of steps between the y labels.
	 */
	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setXLabelsAlign(Paint.Align xLabelsAlign) {
		this.xLabelsAlign = xLabelsAlign;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align yLabelsAlign) {
		this.yLabelsAlign = yLabelsAlign;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	/**
	 * Gap between the y labels and the y axis.
	 */
	public float getYLabelsPadding() {
		return yLabelsPadding;
	}

	public void setYLabelsPadding(float yLabelsPadding) {
		this.yLabelsPadding = yLabelsPadding;
	}

	/**
	 * Shift of the y labels downwards from their line (negative: upwards).
	 */
	public float getYLabelsVerticalPadding() {
		return yLabelsVerticalPadding;
	}

	public void setYLabelsVerticalPadding(float yLabelsVerticalPadding) {
		this.yLabelsVerticalPadding = yLabelsVerticalPadding;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public SortedMap<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	/**
	 * Radius of the points.
	 */
	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	/**
	 * NaN (unset): taken from the data.
	 */
	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double xAxisMax) {
		this.xAxisMax = xAxisMax;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double yAxisMin) {
		this.yAxisMin = yAxisMin;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double yAxisMax) {
		this.yAxisMax = yAxisMax;
	}

	public int[] getMargins() {
		return margins;
	}

	/**
	 * Top, left, bottom, right, in pixels.
	 */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	/** No zoom buttons in the stand-in. */
	public void setZoomButtonsVisible(boolean visible) {
	}

	/** No zoom in the stand-in. */
	public void setZoomRate(float rate) {
	}

	/** No zoom in the stand-in. */
	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}

	/** No pan in the stand-in. */
	public void setPanEnabled(boolean enabledX, boolean enabledY) {
	}

	/** The stand-in's view takes no touches, so it never competes with a scrolling parent. */
	public void setInScroll(boolean inScroll) {
	}

	/** No point selection in the stand-in. */
	public void setSelectableBuffer(int buffer) {
	}

	/** The stand-in draws no legend. */
	public void setShowLegend(boolean showLegend) {
	}
}
