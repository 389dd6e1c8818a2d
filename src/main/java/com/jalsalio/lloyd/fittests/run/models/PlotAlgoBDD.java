/*
 * Static read and write helpers for the plot_algo table, all run on App.bdd. Writes turn a
 * PlotAlgo into ContentValues, and reads turn cursor rows back into PlotAlgo objects. Rows are
 * matched by id or by idTraitement, and the handle must already be open before any call.
 */
package com.jalsalio.lloyd.fittests.run.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalsalio.lloyd.fittests.run.App;

import java.util.ArrayList;

public class PlotAlgoBDD {

	private static final String TABLE_PLOT_ALGO = "plot_algo";

	/**
	 * Positions within SELECT: CursorToPlotAlgo reads by index, so these must follow the order of
	 * that array.
	 */
	private static final int NUM_COL_ID = 0;
	private static final int NUM_COL_TRAITEMENT = 1;
	private static final int NUM_COL_ALGO_VALUE_X = 2;
	private static final int NUM_COL_ALGO_VALUE_Y = 3;

	private static final String COL_ID = "id";
	private static final String COL_ID_TRAITEMENT = "idTraitement";
	private static final String COL_ALGO_VALUE_X = "algoValueX";
	private static final String COL_ALGO_VALUE_Y = "algoValueY";

	private static final String[] SELECT = { COL_ID, COL_ID_TRAITEMENT, COL_ALGO_VALUE_X, COL_ALGO_VALUE_Y };

	/**
	 * Reads the row the cursor points at. It returns null only for a null or empty cursor, which
	 * the loop below never passes, since it calls this only after moveToNext succeeds.
	 */
	private static PlotAlgo CursorToPlotAlgo(Cursor c) {

		if (c == null || c.getCount() == 0) {
			return null;
		}

		PlotAlgo plot = new PlotAlgo();

		plot.setId(c.getInt(NUM_COL_ID));
		plot.setIdTraitement(c.getInt(NUM_COL_TRAITEMENT));
		plot.setAlgoValueX(c.getDouble(NUM_COL_ALGO_VALUE_X));
		plot.setAlgoValueY(c.getDouble(NUM_COL_ALGO_VALUE_Y));

		return plot;

	}

	/**
	 * Renvoi une liste de plot
	 */
	public static ArrayList<PlotAlgo> getAllPlotAlgosWithIDTraiement(int idTraitement) {

		ArrayList<PlotAlgo> plots = new ArrayList<PlotAlgo>();

		// Every row with this idTraitement; when there are none the result is an empty list, not
		// null.
		Cursor c = App.bdd.query(TABLE_PLOT_ALGO, SELECT, COL_ID_TRAITEMENT + " = \"" + idTraitement + "\"", null,
				null,
				null,
				null);
		while (c.moveToNext()) {
			plots.add(CursorToPlotAlgo(c));
		}

		c.close();

		return plots;

	}

	/**
	 * Leaves id out so SQLite assigns it. Returns the new row id, or -1 if the insert fails.
	 */
	public static long insertPlotAlgo(PlotAlgo plot) {

		ContentValues values = new ContentValues();
		values.put(COL_ID_TRAITEMENT, plot.getIdTraitement());
		values.put(COL_ALGO_VALUE_X, plot.getAlgoValueX());
		values.put(COL_ALGO_VALUE_Y, plot.getAlgoValueY());

		return App.bdd.insert(TABLE_PLOT_ALGO, null, values);

	}

	public static int updatePlotAlgo(PlotAlgo plot) {
		ContentValues values = new ContentValues();
		values.put(COL_ID_TRAITEMENT, plot.getIdTraitement());
		values.put(COL_ALGO_VALUE_X, plot.getAlgoValueX());
		values.put(COL_ALGO_VALUE_Y, plot.getAlgoValueY());

		// Matches the row by plot.getId() and returns the number of rows changed, which is 0 when
		// no row has that id.
		return App.bdd.update(TABLE_PLOT_ALGO, values, COL_ID + " = " + plot.getId(), null);
	}

	public static int removePlotAlgoWithID(int id) {
		return App.bdd.delete(TABLE_PLOT_ALGO, COL_ID + " = " + id, null);
	}

	/**
	 * Deletes every row with this idTraitement and returns how many rows were removed.
	 */
	public static int removePlotAlgoWithIDTraitement(int idTraitement) {
		return App.bdd.delete(TABLE_PLOT_ALGO, COL_ID_TRAITEMENT + " = " + idTraitement, null);
	}
}
