/*
 * Maps Cellule objects to and from the cellule table through App.bdd. Reads select the four
 * columns in SELECT order and convert each cursor row with CursorToCellule. Inserts and updates
 * write every column except id: the insert leaves id to the database, and the update uses it as
 * the row filter. Where clauses are built by appending an int to the column name.
 */
package com.jalsalio.lloyd.fittests.run.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalsalio.lloyd.fittests.run.App;

import java.util.ArrayList;

public class CelluleBDD {
	
	private static final String TABLE_CELLULE = "cellule";
	/**
	 * The order here must match the NUM_COL_ indices below, because CursorToCellule reads columns
	 * by position.
	 */
	private static final String[] SELECT = { "id", "idResultValues", "numPlot", "passageTime" };
	                                         
	private static final int NUM_COL_ID = 0;
	private static final int NUM_COL_ID_RESULT_VALUES = 1;
	private static final int NUM_COL_NUM_PLOT = 2;
	private static final int NUM_COL_PASSAGE_TIME = 3;	
	
	private static final String COL_ID = "id";
	private static final String COL_ID_RESULT_VALUES = "idResultValues";
	private static final String COL_NUM_PLOT = "numPlot";
	private static final String COL_PASSAGE_TIME = "passageTime";
	
	/**
	 * Creates a new Cellule object from a cursor on the DB.
	 * @param c : cursor; if null, an empty Cellule is returned
	 * @return Cellule object created
	 */
	public static Cellule CursorToCellule(Cursor c) {
		
		Cellule cellule = new Cellule();
		
		// Reads whichever row the cursor currently sits on, so callers must move it onto a row
		// first.
		if (c != null) {			
			cellule.setId(c.getInt(NUM_COL_ID));
			cellule.setIdResultValues(c.getInt(NUM_COL_ID_RESULT_VALUES));
			cellule.setNumPlot(c.getInt(NUM_COL_NUM_PLOT));
			cellule.setPassageTime(c.getFloat(NUM_COL_PASSAGE_TIME));
		}
		
		
		return cellule;
	}
	
	public static ArrayList<Cellule> getAllCellules() {
		
		ArrayList<Cellule> cellules = new ArrayList<Cellule>();
		
		Cursor c = App.bdd.query(TABLE_CELLULE, SELECT, null, null, null, null, null);
		
		// moveToNext starts before the first row, so every row is visited, and an empty table
		// gives an empty list.
		while (c.moveToNext()) {
			
			cellules.add(CursorToCellule(c));
		}
		
		c.close();
		
		return cellules;
	}
	
	public static Cellule getCelluleWithID(int id) {
		
		Cursor c = App.bdd.query(TABLE_CELLULE, SELECT, COL_ID + " = " + id, null, null, null, null);
			
		// Only the first matching row is read; null when no row has that id.
		Cellule cellule = null;
		if (c.moveToNext())
			cellule = CursorToCellule(c);
		
		c.close();
		
		return cellule;
	}
	
	public static ArrayList<Cellule> getCellulesWithIDResultValues(int id) {
		
		ArrayList<Cellule> cellules = new ArrayList<Cellule>();
		
		// Returns every row whose idResultValues equals id, in query order. No match gives an
		// empty list.
		Cursor c = App.bdd.query(TABLE_CELLULE, SELECT, COL_ID_RESULT_VALUES + " = " + id, null, null, null, null);
			
		Cellule cellule;
		while (c.moveToNext()) {
			cellule = CursorToCellule(c);
			
			cellules.add(cellule);
		}
		
		c.close();
		
		return cellules;
	}
	
	public static long insertCellule(Cellule cellule) {
		
		// id is not put, so the database assigns it. The value returned is whatever App.bdd.insert
		// reports.
		ContentValues value = new ContentValues();
		
		value.put(COL_ID_RESULT_VALUES, cellule.getIdResultValues());
		value.put(COL_NUM_PLOT, cellule.getNumPlot());
		value.put(COL_PASSAGE_TIME, cellule.getPassageTime());
		
		return App.bdd.insert(TABLE_CELLULE, null, value);
	}
	
	public static int removeCellule(int id) {
		
		return App.bdd.delete(TABLE_CELLULE, COL_ID + " = " + id, null);
	}
	
	public static int removeCelluleWithResultValuesID(int resultValuesID) {
		
		// Removes every cellule sharing that idResultValues, not just one.
		return App.bdd.delete(TABLE_CELLULE, COL_ID_RESULT_VALUES + " = " + resultValuesID, null);
	}
	
	/**
	 * Overwrites idResultValues, numPlot and passageTime of the row whose id equals
	 * cellule.getId(). The id itself never changes, and an id matching no row updates nothing.
	 */
	public static int updateCellule(Cellule cellule) {
		
		ContentValues value = new ContentValues();

		value.put(COL_ID_RESULT_VALUES, cellule.getIdResultValues());
		value.put(COL_NUM_PLOT, cellule.getNumPlot());
		value.put(COL_PASSAGE_TIME, cellule.getPassageTime());
		
		return App.bdd.update(TABLE_CELLULE, value, COL_ID + " = " + cellule.getId(), null);
	}
}
