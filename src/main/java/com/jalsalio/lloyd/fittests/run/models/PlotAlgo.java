/*
 * Data holder that mirrors one plot_algo row: id, idTraitement, algoValueX and algoValueY.
 * PlotAlgoBDD reads and writes it through the getters and setters, and id stays 0 after
 * insertPlotAlgo, which does not copy the new row id back.
 */
package com.jalsalio.lloyd.fittests.run.models;

public class PlotAlgo {

	private int id;
	private int idTraitement;
	private double algoValueX;
	private double algoValueY;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getAlgoValueX() {
		return algoValueX;
	}

	public void setAlgoValueX(double algoValueX) {
		this.algoValueX = algoValueX;
	}

	public double getAlgoValueY() {
		return algoValueY;
	}

	public void setAlgoValueY(double algoValueY) {
		this.algoValueY = algoValueY;
	}

	public int getIdTraitement() {
		return idTraitement;
	}

	public void setIdTraitement(int idTraitement) {
		this.idTraitement = idTraitement;
	}

	@Override
	public String toString() {
		return "PlotAlgo [id=" + id + ", algoValueX=" + algoValueX + ", algoValueY=" + algoValueY + ", idTraitement=" + idTraitement + "]";
	}

}
