/*
 * Stand-in for achartengine's org.achartengine.ChartFactory (no registry serves achartengine).
 * Used by controllers.profile.ItemResultProfileDetailValue (its history graph).
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/**
	 * A view drawing each series of the dataset as a line, with the series renderer of the same
	 * index.
	 */
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, dataset, renderer);
	}
}
