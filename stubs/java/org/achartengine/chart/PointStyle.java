/*
 * Stand-in for achartengine's org.achartengine.chart.PointStyle (no registry serves
 * achartengine). Used by controllers.profile.ItemResultProfileDetailValue (its history graph).
 */
package org.achartengine.chart;

/**
 * Shape drawn at each point of a series.
 */
public enum PointStyle {
	CIRCLE
}
