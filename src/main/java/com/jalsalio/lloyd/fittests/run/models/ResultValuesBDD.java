package com.jalsalio.lloyd.fittests.run.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalsalio.lloyd.fittests.run.App;

import java.util.ArrayList;

/**
 * Static access to the result_values table through App.bdd. Each NUM_COL_* index must equal that
 * column's position in SELECT, because rows are read by position and not by name.
 */
public class ResultValuesBDD {

	public static final String TABLE_RESULTVALUES = "result_values";
	public static final String COL_ID = "id";
	public static final int NUM_COL_ID = 0;
	public static final String COL_RESULTID = "resultId";
	public static final int NUM_COL_RESULTID = 1;
	public static final String COL_PASSAGEID = "passageId";
	public static final int NUM_COL_PASSAGEID = 2;
	public static final String COL_VALUE1 = "value1";
	public static final int NUM_COL_VALUE1 = 3;
	public static final String COL_VALUE2 = "value2";
	public static final int NUM_COL_VALUE2 = 4;
	public static final String COL_VALUE3 = "value3";
	public static final int NUM_COL_VALUE3 = 5;
	public static final String COL_ERROR = "error";
	public static final int NUM_COL_ERROR = 6;
	public static final String COL_MESSAGE_ERROR = "messageError";
	public static final int NUM_COL_MESSAGE_ERROR = 7;
	public static final String COL_DATE = "date";
	public static final int NUM_COL_DATE = 8;
	public static final String COL_T0 = "t_0";
	public static final int NUM_COL_T0 = 9;
	public static final String COL_T10 = "t_10";
	public static final int NUM_COL_T10 = 10;
	public static final String COL_T20 = "t_20";
	public static final int NUM_COL_T20 = 11;
	public static final String COL_T30 = "t_30";
	public static final int NUM_COL_T30 = 12;
	public static final String COL_T40 = "t_40";
	public static final int NUM_COL_T40 = 13;
	
	
	/**
	 * The order here fixes the NUM_COL_* indexes, for example value1 at 3 and t_40 at 13. A new
	 * column must go at the index its constant declares.
	 */
	private static final String[] SELECT = new String[] { COL_ID, COL_RESULTID, COL_PASSAGEID,COL_VALUE1, COL_VALUE2, COL_VALUE3, COL_ERROR, COL_MESSAGE_ERROR, COL_DATE, COL_T0, COL_T10, COL_T20, COL_T30, COL_T40};
	
	// Conversion du curseur en objet métier
	public static ResultValues CursorToResultValues(Cursor c) {
		// A null cursor gives a ResultValues with default fields. Otherwise the cursor must
		// already sit on a row.
		ResultValues rv = new ResultValues();
		if (c != null) {
			rv.setId(c.getInt(NUM_COL_ID));
			rv.setResultId(c.getInt(NUM_COL_RESULTID));
			rv.setPassageId(c.getInt(NUM_COL_PASSAGEID));
			rv.setValue1(c.getDouble(NUM_COL_VALUE1));
			rv.setValue2(c.getDouble(NUM_COL_VALUE2));
			rv.setValue3(c.getDouble(NUM_COL_VALUE3));
			// Only a stored 1 reads as true. The inserts and updates below store the boolean as 1
			// or 0.
			rv.setError(c.getInt(NUM_COL_ERROR) == 1);
			rv.setMessageError(c.getString(NUM_COL_MESSAGE_ERROR));
			rv.setDate(c.getLong(NUM_COL_DATE));	
			rv.setT0(c.getDouble(NUM_COL_T0));	
			rv.setT10(c.getDouble(NUM_COL_T10));	
			rv.setT20(c.getDouble(NUM_COL_T20));	
			rv.setT30(c.getDouble(NUM_COL_T30));	
			rv.setT40(c.getDouble(NUM_COL_T40));	
		}
		return rv;
	}
	
	public static ArrayList<ResultValues> getAllResultValues(){
		//Récupère dans un curseur toutes les resultValues
		ArrayList<ResultValues> resultsValues = new ArrayList<ResultValues>();
		// There is no filter and no ORDER BY, so rows come back in whatever order SQLite returns
		// them.
		Cursor c = App.bdd.query(TABLE_RESULTVALUES, SELECT, null, null, null, null, null);		
		while (c.moveToNext()) {
			resultsValues.add(CursorToResultValues(c));
		}
		// Every field has already been copied into the objects, so closing the cursor here leaves
		// the list usable.
		c.close();
		
		// On retourne le resultsValues
		return resultsValues;
	}
	
	
	/**
	 * Returns one aggregate row over the error-free rows of a result. Each MAX is taken per
	 * column, so value1 and value2 may come from different rows. id, passageId, error,
	 * messageError and date are bare columns taken from one of the matching rows. When no row
	 * matches, the MAX columns are NULL and the cursor reads them as 0.
	 */
	public static ResultValues getMaxResultValuesWithIDResult(int idResult){
		// This must keep SELECT's column order, since CursorToResultValues reads by position.
		// MAX(value1) has to stay at index 3 and MAX(t_40) at index 13.
		String[] selectCustom = new String[] { COL_ID, COL_RESULTID, COL_PASSAGEID , "MAX("+COL_VALUE1+")","MAX("+COL_VALUE2+")", "MAX("+COL_VALUE3+")",COL_ERROR, COL_MESSAGE_ERROR, COL_DATE, "MAX("+COL_T0+")", "MAX("+COL_T10+")", "MAX("+COL_T20+")", "MAX("+COL_T30+")", "MAX("+COL_T40+")"};
		
		//Récupère dans un curseur les valeurs maximales des resultValues sans erreur d'un résultat
		Cursor c = App.bdd.query(TABLE_RESULTVALUES, selectCustom, COL_RESULTID+" = "+idResult+" AND "+COL_ERROR+" = 0", null, null, null, null);
		
		// Construction du résultValues à partir du curseur
		c.moveToNext();
		// Reads the single row produced by the aggregate query.
		ResultValues rv = CursorToResultValues(c);	
		c.close();
		
		// On retourne le résultat
		return rv;
	}
	public static ArrayList<ResultValues> getResultValuesWithIDResult(int idResult){
		//Récupère dans un curseur les resultValues d'un résultat
		ArrayList<ResultValues> resultsValues = new ArrayList<ResultValues>();
		// Includes the rows flagged as errors. The method below excludes them.
		Cursor c = App.bdd.query(TABLE_RESULTVALUES, SELECT, COL_RESULTID+" = "+idResult, null, null, null, null);		
		while (c.moveToNext()) {
			resultsValues.add(CursorToResultValues(c));
		}
		c.close();
		
		// On retourne le resultsValues
		return resultsValues;
}
	
	/**
	 * Looks up one row by its id; null when no row has that id.
	 */
	public static ResultValues getResultValuesWithID(int idResultValues){
		//Récupère dans un curseur le resultValues
		Cursor c = App.bdd.query(TABLE_RESULTVALUES, SELECT, COL_ID+" = "+idResultValues, null, null, null, null);
		
		// Construction du resultValues à partir du curseur
		ResultValues rv = null;
		if (c.moveToNext())
			rv = CursorToResultValues(c);
		c.close();
		
		// On retourne le résultat
		return rv;
	}
	
	/**
	 * Keeps only rows stored with error = 0, the same filter getMaxResultValuesWithIDResult
	 * applies.
	 */
	public static ArrayList<ResultValues> getResultValuesWithIDResultWithoutFalseResult(int idResult){
		//Récupère dans un curseur les resultValues sans erreur d'un résultat
				ArrayList<ResultValues> resultsValues = new ArrayList<ResultValues>();
				Cursor c = App.bdd.query(TABLE_RESULTVALUES, SELECT, COL_RESULTID+" = "+idResult+" AND "+COL_ERROR+" = 0 ", null, null, null, null);		
				while (c.moveToNext()) {
					resultsValues.add(CursorToResultValues(c));
				}
				c.close();
				
				// On retourne le resultsValues
				return resultsValues;
	}
	// Ajouter un resultValues
	public static long insertResultValues(ResultValues rv){
		// id is not put, so SQLite assigns it. The return value is the new row id, or -1 if the
		// insert fails.
		ContentValues values = new ContentValues(); 
		values.put(COL_RESULTID, rv.getResultId());
		values.put(COL_PASSAGEID, rv.getPassageId());
		values.put(COL_VALUE1, rv.getValue1());
		values.put(COL_VALUE2, rv.getValue2());
		values.put(COL_VALUE3, rv.getValue3());
		// The boolean is stored as 1 or 0, which matches the "== 1" test in CursorToResultValues.
		values.put(COL_ERROR, rv.isError());
		values.put(COL_MESSAGE_ERROR, rv.getMessageError());
		values.put(COL_DATE, rv.getDate());	
		values.put(COL_T0, rv.getT0());	
		values.put(COL_T10, rv.getT10());	
		values.put(COL_T20, rv.getT20());	
		values.put(COL_T30, rv.getT30());
		values.put(COL_T40, rv.getT40());
		
		//Insère le resultValues dans la BDD via le ContentValues
		return App.bdd.insert(TABLE_RESULTVALUES, null, values);
	}
	
	// Supprimer un resultValues
	public static int removeResultValues(int idResultValues){
		// Suppression d'un resultValues de la BDD grâce à son id
		return App.bdd.delete(TABLE_RESULTVALUES, COL_ID+" = "+idResultValues, null);
	}
	
	
	// Supprimer les resultValues d'un résultat
		public static int removeResultValuesWithResultID(int idResult){
			// Suppression des resultValues de la BDD grâce à l'id du résultat
			return App.bdd.delete(TABLE_RESULTVALUES, COL_RESULTID+" = "+idResult, null);
		}
	// Mettre à jour un resultValues
	public static int updateResultValues(ResultValues rv){
		// Rewrites every column except id. The return value is the number of rows changed, 0 when
		// no row has rv.getId().
		ContentValues values = new ContentValues(); 
		values.put(COL_RESULTID, rv.getResultId());
		values.put(COL_PASSAGEID, rv.getPassageId());
		values.put(COL_VALUE1, rv.getValue1());
		values.put(COL_VALUE2, rv.getValue2());
		values.put(COL_VALUE3, rv.getValue3());
		values.put(COL_ERROR, rv.isError());
		values.put(COL_MESSAGE_ERROR, rv.getMessageError());
		values.put(COL_DATE, rv.getDate());	
		values.put(COL_T0, rv.getT0());	
		values.put(COL_T10, rv.getT10());	
		values.put(COL_T20, rv.getT20());	
		values.put(COL_T30, rv.getT30());	
		values.put(COL_T40, rv.getT40());	
		
		//Met à jour une résultValue dans la BDD via le ContentValues
		return App.bdd.update(TABLE_RESULTVALUES, values, COL_ID + " = " + rv.getId(), null);
	}
}
