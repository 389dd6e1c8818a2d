/*
 * Maps rows of the test_sessions table to TestSessions objects and back through the shared
 * database handle App.bdd. Reads query with the SELECT column list and hand each cursor row to
 * CursorToTestSessions, which reads columns by position. Inserts and updates copy every getter
 * except the id into ContentValues, while deletes and updates target one row by id. The class also
 * keeps a static current session id and a small set of custom run codes derived from one base
 * value.
 */
package com.jalsalio.lloyd.fittests.run.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalsalio.lloyd.fittests.run.App;

import java.util.ArrayList;

public class TestSessionsBDD {

	public static final String TABLE_TESTSESSIONS = "test_sessions";
	public static final String COL_ID = "id";
	/**
	 * Each NUM_COL_ value is the position of its column in SELECT, not in the table, so reordering
	 * SELECT means renumbering these.
	 */
	public static final int NUM_COL_ID = 0;
	public static final String COL_TYPE = "type";
	public static final int NUM_COL_TYPE = 1;
	public static final String COL_DATE = "date";
	public static final int NUM_COL_DATE = 2;

	public static final String COL_NAME = "name";
	public static final int NUM_COL_NAME = 3;
	public static final String COL_NBPARTICIPANTS = "nbParticipants";
	public static final int NUM_COL_NBPARTICIPANTS = 4;
	public static final String COL_NBPASSAGES = "nbPassages";
	public static final int NUM_COL_NBPASSAGES = 5;
	public static final String COL_ISFAST = "isFast";
	public static final int NUM_COL_ISFAST = 6;
	public static final String COL_START = "start";
	public static final int NUM_COL_START = 7;
	public static final String COL_END = "end";
	public static final int NUM_COL_END = 8;
	public static final String COL_TYPE_NAME = "typeName";
	public static final int NUM_COL_TYPE_NAME = 9;
	public static final String COL_CATEGORIE = "categorie";
	public static final int NUM_COL_CATEGORIE = 10;

	/**
	 * This order fixes the cursor positions: COL_NAME is the fourth entry, so NUM_COL_NAME is 3.
	 */
	private static final String[] SELECT = new String[] { COL_ID, COL_TYPE,COL_DATE ,COL_NAME, COL_NBPARTICIPANTS, COL_NBPASSAGES,COL_ISFAST, COL_START ,COL_END, COL_TYPE_NAME, COL_CATEGORIE};
	
	/**
	 * Public, static and mutable, so every caller in the process shares it; it starts at 0.
	 */
	public static int currentIdTest=0;

	public final static int customRun=20;
	/**
	 * Each code is an offset from customRun: the three variants are 21, 22 and 23.
	 */
	public final static int customRunAMax=customRun+1;
	public final static int customRunVMax=customRun+2;
	public final static int customRunAMaxVMax=customRun+3;

	
	
	
	// Conversion du curseur en objet métier
	private static TestSessions CursorToTestSessions(Cursor c) {
		TestSessions test = new TestSessions();
		// The cursor must already sit on a row from a query built with SELECT; a null cursor
		// yields a TestSessions holding only its constructor defaults.
		if (c != null) {
			test.setId(c.getInt(NUM_COL_ID));
			test.setType(c.getInt(NUM_COL_TYPE));
			test.setDate(c.getLong(NUM_COL_DATE));
			test.setName(c.getString(NUM_COL_NAME));
			test.setNbParticipants(c.getInt(NUM_COL_NBPARTICIPANTS));
			test.setNbPassages(c.getInt(NUM_COL_NBPASSAGES));
			// Only a stored 1 reads as true; the insert and update paths put isFast() as a
			// boolean.
			test.setFast(c.getInt(NUM_COL_ISFAST) == 1);		
			test.setStart(c.getString(NUM_COL_START));
			test.setEnd(c.getString(NUM_COL_END));
			test.setTypeName(c.getString(NUM_COL_TYPE_NAME));
			test.setCategorie(c.getInt(NUM_COL_CATEGORIE));
		}
		return test;
	}

	public static ArrayList<TestSessions> getAllTestSessions() {
		// Récupère dans un curseur les valeurs correspondant à testsSessions
		ArrayList<TestSessions> testsSessions = new ArrayList<TestSessions>();
		// There is no selection and no ORDER BY, so the list holds every row in whatever order the
		// database returns.
		Cursor c = App.bdd.query(TABLE_TESTSESSIONS, SELECT, null, null, null,
				null, null);
		while (c.moveToNext()) {
			testsSessions.add(CursorToTestSessions(c));
		}
		c.close();

		// On retourne le testsSessions
		return testsSessions;
	}

	public static TestSessions getTestSessionWithID(String idTestSession) {
		// Récupère dans un curseur les valeurs correspondant à test
		Cursor c = App.bdd.query(TABLE_TESTSESSIONS, SELECT, COL_ID + " = ?",
				new String[] { String.valueOf(idTestSession) }, null, null, null);

		// Construction du test à partir du curseur
		TestSessions test;
		// A missing id yields a fresh TestSessions rather than null, so callers cannot detect
		// absence with a null check.
		if (c.moveToNext()) {
			test = CursorToTestSessions(c);
		} else {
			// le test n'esxiste pas si le curseur est vide
			test = new TestSessions();
		}
		c.close();
		return test;
	}

	

	/**
	 * The id is not put, so the database assigns it.
	 */
	public static long insertTestSessions(TestSessions test) {
		// Insère test dans SQLite
		ContentValues values = new ContentValues();
		values.put(COL_TYPE, test.getType());
		values.put(COL_DATE, test.getDate());
		values.put(COL_NAME, test.getName());
		values.put(COL_NBPARTICIPANTS, test.getNbParticipants());
		values.put(COL_NBPASSAGES, test.getNbPassages());
		values.put(COL_ISFAST, test.isFast());		
		values.put(COL_START, test.getStart());		
		values.put(COL_END, test.getEnd());		
		values.put(COL_TYPE_NAME, test.getTypeName());		
		values.put(COL_CATEGORIE, test.getCategorie());		
		return App.bdd.insert(TABLE_TESTSESSIONS, null, values);
	}

	/**
	 * The id is concatenated into the WHERE clause; the returned count is 0 when no row matches.
	 */
	public static int removeTestSessionsWithID(int idTestSessions) {
		// Supprime  le testSessions de SQLite grâce à son id
		return App.bdd.delete(TABLE_TESTSESSIONS, COL_ID + " = "
				+ idTestSessions, null);
	}

	

	public static int updateTestSessions(TestSessions test) {
		// Mise à jour d'un test avec son id
		ContentValues values = new ContentValues();
		values.put(COL_TYPE, test.getType());
		values.put(COL_DATE, test.getDate());
		values.put(COL_NAME, test.getName());
		values.put(COL_NBPARTICIPANTS, test.getNbParticipants());
		values.put(COL_NBPASSAGES, test.getNbPassages());
		values.put(COL_ISFAST, test.isFast());		
		values.put(COL_START, test.getStart());		
		values.put(COL_END, test.getEnd());		
		values.put(COL_TYPE_NAME, test.getTypeName());	
		values.put(COL_CATEGORIE, test.getCategorie());	
		// Every column except the id is overwritten, so fields left unset on test replace the
		// stored values; the row is matched by test.getId().
		return App.bdd.update(TABLE_TESTSESSIONS, values, COL_ID + " = "
				+ test.getId(), null);
	}

}
