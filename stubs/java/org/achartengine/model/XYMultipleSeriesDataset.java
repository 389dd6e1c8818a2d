/*
 * Stand-in for achartengine's org.achartengine.model.XYMultipleSeriesDataset (no registry serves
 * achartengine). Used by controllers.profile.ItemResultProfileDetailValue (its history graph) and
 * drawn by org.achartengine.GraphicalView.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart, drawn in the order they were added.
 */
public class XYMultipleSeriesDataset {

	private List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries serie) {
		series.add(serie);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
