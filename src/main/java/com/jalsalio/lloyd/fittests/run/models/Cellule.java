/*
 * Data holder for one row of the cellule table as read and written by CelluleBDD: id,
 * idResultValues, numPlot and passageTime. Each field has a getter and setter, and toString lists
 * all four.
 */
package com.jalsalio.lloyd.fittests.run.models;

public class Cellule {

	private int id;
	private int idResultValues;
	private int numPlot;
	private float passageTime;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public int getIdResultValues() {
		return idResultValues;
	}
	public void setIdResultValues(int idResultValues) {
		this.idResultValues = idResultValues;
	}
	public float getPassageTime() {
		return passageTime;
	}
	public void setPassageTime(float passageTime) {
		this.passageTime = passageTime;
	}
	@Override
	public String toString() {
		return "Cellule [id=" + id + ", idResultValues=" + idResultValues
				+ ", numPlot=" + numPlot + ", passageTime=" + passageTime + "]";
	}
	public int getNumPlot() {
		return numPlot;
	}
	public void setNumPlot(int numPlot) {
		this.numPlot = numPlot;
	}
}
