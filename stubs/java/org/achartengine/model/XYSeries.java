/*
 * Stand-in for achartengine's org.achartengine.model.XYSeries (no registry serves achartengine).
 * Used by controllers.profile.ItemResultProfileDetailValue (its history graph) and drawn by
 * org.achartengine.GraphicalView.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled series of (x, y) points, kept in the order they were added.
 */
public class XYSeries {

	private String title;
	private List<Double> xValues = new ArrayList<Double>();
	private List<Double> yValues = new ArrayList<Double>();

	public XYSeries(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void add(double x, double y) {
		xValues.add(x);
		yValues.add(y);
	}

	public int getItemCount() {
		return xValues.size();
	}

	public double getX(int index) {
		return xValues.get(index);
	}

	public double getY(int index) {
		return yValues.get(index);
	}
}
