/*
 * Carries six Plot slots in one serializable bean; each slot is set and read on its own through
 * its getter and setter, and stays null until it is set.
 */
package com.jalsalio.lloyd.fittests.run.models;

import java.io.Serializable;

public class PositionPlots implements Serializable {

	/**
	 * Fixed stream version. Serializing an instance also requires every non-null Plot held here to
	 * be serializable itself.
	 */
	private static final long serialVersionUID = 1L;
	
	private Plot plot_1;
	private Plot plot_2;
	private Plot plot_3;
	private Plot plot_4;
	private Plot plot_5;
	private Plot plot_6;
	

	public Plot getPlot_1() {
		return plot_1;
	}
	public void setPlot_1(Plot plot_1) {
		this.plot_1 = plot_1;
	}
	public Plot getPlot_2() {
		return plot_2;
	}
	public void setPlot_2(Plot plot_2) {
		this.plot_2 = plot_2;
	}
	public Plot getPlot_3() {
		return plot_3;
	}
	public void setPlot_3(Plot plot_3) {
		this.plot_3 = plot_3;
	}
	public Plot getPlot_4() {
		return plot_4;
	}
	public void setPlot_4(Plot plot_4) {
		this.plot_4 = plot_4;
	}
	public Plot getPlot_5() {
		return plot_5;
	}
	public void setPlot_5(Plot plot_5) {
		this.plot_5 = plot_5;
	}
	public Plot getPlot_6() {
		return plot_6;
	}
	public void setPlot_6(Plot plot_6) {
		this.plot_6 = plot_6;
	}
}
