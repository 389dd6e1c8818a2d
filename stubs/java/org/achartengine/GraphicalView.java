/*
 * Stand-in for achartengine's org.achartengine.GraphicalView (no registry serves achartengine).
 * Made by org.achartengine.ChartFactory for controllers.profile.ItemResultProfileDetailValue (its
 * history graph).
 *
 * Draws a line chart: the margin band in the margins colour, the x and y axes, the y labels (with
 * a grid line at each) and the x text or numeric labels, then each series as a line through its
 * points in the order they were added, with its points and, if asked, its values.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {

	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// Chart area and ranges, set at each draw
	private float left, top, right, bottom;
	private double xMin, xMax, yMin, yMax;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		int[] margins = renderer.getMargins();
		top = margins[0];
		left = margins[1];
		bottom = height - margins[2];
		right = width - margins[3];
		if (right <= left || bottom <= top) {
			return;
		}

		computeRanges();

		// Margin band around the chart area
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getMarginsColor());
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, bottom, width, height, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);

		drawLabels(canvas);

		// Axes
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeriesRenderer seriesRenderer = (i < renderer.getSeriesRendererCount())
					? renderer.getSeriesRendererAt(i) : new XYSeriesRenderer();
			drawSeries(canvas, dataset.getSeriesAt(i), seriesRenderer);
		}
	}

	/**
	 * The renderer's bounds where set, else those of the data.
	 */
	private void computeRanges() {
		double dataXMin = Double.MAX_VALUE, dataXMax = -Double.MAX_VALUE;
		double dataYMin = Double.MAX_VALUE, dataYMax = -Double.MAX_VALUE;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			for (int k = 0; k < series.getItemCount(); k++) {
				dataXMin = Math.min(dataXMin, series.getX(k));
				dataXMax = Math.max(dataXMax, series.getX(k));
				dataYMin = Math.min(dataYMin, series.getY(k));
				dataYMax = Math.max(dataYMax, series.getY(k));
			}
		}
		if (dataXMin > dataXMax) {
			dataXMin = 0;
			dataXMax = 1;
			dataYMin = 0;
			dataYMax = 1;
		}

		xMin = dataXMin;
		xMax = Double.isNaN(renderer.getXAxisMax()) ? dataXMax : renderer.getXAxisMax();
		yMin = Double.isNaN(renderer.getYAxisMin()) ? dataYMin : renderer.getYAxisMin();
		yMax = Double.isNaN(renderer.getYAxisMax()) ? dataYMax : renderer.getYAxisMax();
		if (xMax <= xMin) xMax = xMin + 1;
		if (yMax <= yMin) yMax = yMin + 1;
	}

	private float toScreenX(double x) {
		return (float) (left + (x - xMin) / (xMax - xMin) * (right - left));
	}

	private float toScreenY(double y) {
		return (float) (bottom - (y - yMin) / (yMax - yMin) * (bottom - top));
	}

	private void drawLabels(Canvas canvas) {
		if (!renderer.isShowLabels()) {
			return;
		}
		float textSize = renderer.getLabelsTextSize();
		paint.setTextSize(textSize);
		paint.setStrokeWidth(1);

		// Y labels, each with its grid line
		int yLabels = renderer.getYLabels();
		for (int i = 0; yLabels > 0 && i <= yLabels; i++) {
			double value = yMin + i * (yMax - yMin) / yLabels;
			float y = toScreenY(value);

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(renderer.getGridColor());
			canvas.drawLine(left, y, right, y, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getYLabelsColor());
			paint.setTextAlign(renderer.getYLabelsAlign());
			canvas.drawText(format(value), left - renderer.getYLabelsPadding(),
					y + textSize / 3 + renderer.getYLabelsVerticalPadding(), paint);
		}

		// X labels under the x axis: numeric ones, then the text ones
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getXLabelsColor());
		paint.setTextAlign(renderer.getXLabelsAlign());
		float labelY = bottom + textSize + 4;
		int xLabels = renderer.getXLabels();
		for (int i = 0; xLabels > 0 && i <= xLabels; i++) {
			double value = xMin + i * (xMax - xMin) / xLabels;
			canvas.drawText(format(value), toScreenX(value), labelY, paint);
		}
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			double x = label.getKey();
			if (x >= xMin && x <= xMax) {
				canvas.drawText(label.getValue(), toScreenX(x), labelY, paint);
			}
		}
	}

	private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer) {
		int count = series.getItemCount();
		if (count == 0) {
			return;
		}

		// Line through the points
		Path path = new Path();
		for (int k = 0; k < count; k++) {
			float x = toScreenX(series.getX(k));
			float y = toScreenY(series.getY(k));
			if (k == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(seriesRenderer.getLineWidth());
		canvas.drawPath(path, paint);

		// Points
		if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
			paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			for (int k = 0; k < count; k++) {
				canvas.drawCircle(toScreenX(series.getX(k)), toScreenY(series.getY(k)),
						renderer.getPointSize(), paint);
			}
		}

		// Values above the points
		if (seriesRenderer.isDisplayChartValues()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(renderer.getLabelsTextSize());
			for (int k = 0; k < count; k++) {
				canvas.drawText(format(series.getY(k)), toScreenX(series.getX(k)),
						toScreenY(series.getY(k)) - renderer.getPointSize() - 2, paint);
			}
		}
	}

	/**
	 * Whole numbers without decimals, others with one.
	 */
	private static String format(double value) {
		if (value == Math.rint(value)) {
			return String.valueOf((long) value);
		}
		return String.format("%.1f", value);
	}
}
