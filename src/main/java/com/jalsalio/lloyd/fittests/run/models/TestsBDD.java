package com.jalsalio.lloyd.fittests.run.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalsalio.lloyd.fittests.run.App;

import java.util.ArrayList;

/**
 * Static access to the tests table. The table and column names are private, so reads and writes of
 * it go through this class.
 */
public class TestsBDD {

	private static final String TABLE_TESTS = "tests";
	private static final String COL_ID = "id";
	private static final int NUM_COL_ID = 0;
	private static final String COL_TYPE_NAME = "typeName";
	private static final int NUM_COL_TYPE_NAME = 1;
	private static final String COL_START = "start";
	private static final int NUM_COL_START = 2;
	private static final String COL_END = "end";
	private static final int NUM_COL_END = 3;
	private static final String COL_EDITABLE = "editable";
	private static final int NUM_COL_EDITABLE = 4;
	private static final String COL_CATEGORIE = "categorie";
	private static final int NUM_COL_CATEGORIE = 5;
	private static final String COL_DESCRIPTION = "description";
	private static final int NUM_COL_DESCRIPTION = 6;

	/**
	 * The order fixes the NUM_COL_* indexes, for example description at 6.
	 */
	private static final String[] SELECT = new String[] { COL_ID,
			COL_TYPE_NAME, COL_START, COL_END, COL_EDITABLE, COL_CATEGORIE,
			COL_DESCRIPTION};
	public static final int R_0_10 = 1;
	public static final int R_20_30 = 2;
	/**
	 * Shared static state, null until some caller assigns a Test.
	 */
	public static Test currentTest = null;

	// Conversion du curseur en objet métier
	private static Test CursorToTest(Cursor c) {
		Test test = new Test();
		if (c != null) {
			test.setId(c.getInt(NUM_COL_ID));
			test.setTypeNom(c.getString(NUM_COL_TYPE_NAME));
			test.setEditable(c.getInt(NUM_COL_EDITABLE) == 1);
			test.setStart(c.getString(NUM_COL_START));
			test.setEnd(c.getString(NUM_COL_END));
			test.setCategorie(c.getInt(NUM_COL_CATEGORIE));
			test.setDescription(c.getString(NUM_COL_DESCRIPTION));
		}
		return test;
	}

	public static ArrayList<Test> getAllTests() {
		// Récupère dans un curseur les valeurs correspondant à tests
		ArrayList<Test> tests = new ArrayList<Test>();
		// Ordered by editable, then typeName. Rows stored with editable 0 come first, then those
		// with 1, each group sorted by name.
		Cursor c = App.bdd.query(TABLE_TESTS, SELECT, null, null, null, null,
				""+COL_EDITABLE+","+COL_TYPE_NAME+"");
		while (c.moveToNext()) {
			tests.add(CursorToTest(c));
		}
		c.close();

		// On retourne tests
		return tests;
	}

	public static ArrayList<Test> getTestsWithCategorie(int categorie) {
		// Récupère dans un curseur les valeurs correspondant à tests
		ArrayList<Test> tests = new ArrayList<Test>();
		// Same ordering as getAllTests, limited to one categorie.
		Cursor c = App.bdd.query(TABLE_TESTS, SELECT, COL_CATEGORIE
				+ " = " + categorie, null, null, null, ""+COL_EDITABLE+","+COL_TYPE_NAME+"");
		while (c.moveToNext()) {
			tests.add(CursorToTest(c));
		}
		c.close();

		// On retourne tests
		return tests;
	}

	/**
	 * Unlike TestSessionsBDD.getTestSessionWithID, this returns null when no row matches, so
	 * callers must check for null.
	 */
	public static Test getTestWithID(String idTest) {
		// Récupère dans un curseur les valeurs correspondant à test
		Cursor c = App.bdd.query(TABLE_TESTS, SELECT, COL_ID + " = ?",
				new String[] { String.valueOf(idTest) }, null, null, null);

		// Construction du test à partir du curseur
		Test test;
		if (c.moveToNext()) {
			test = CursorToTest(c);
		} else {
			// le test n'esxiste pas si le curseur est vide
			test = null;
		}
		c.close();
		return test;
	}

	/**
	 * If several rows share typeName, only the first one the cursor returns is used. Returns null
	 * when none match.
	 */
	public static Test getTestWithTypeName(String typeName) {
		// Récupère dans un curseur les valeurs correspondant à test
		Cursor c = App.bdd.query(TABLE_TESTS, SELECT, COL_TYPE_NAME + " = ?",
				new String[] { String.valueOf(typeName) }, null, null, null);

		// Construction du test à partir du curseur
		Test test;
		if (c.moveToNext()) {
			test = CursorToTest(c);
		} else {
			// le test n'esxiste pas si le curseur est vide
			test = null;
		}
		c.close();
		return test;
	}

	/**
	 * id is assigned by SQLite. Returns the new row id, or -1 on failure.
	 */
	public static long insertTest(Test test) {
		// Insère test dans SQLite
		ContentValues values = new ContentValues();
		values.put(COL_TYPE_NAME, test.getTypeNom());
		values.put(COL_START, test.getStart());
		values.put(COL_END, test.getEnd());
		values.put(COL_EDITABLE, test.isEditable());
		values.put(COL_CATEGORIE, test.getCategorie());
		values.put(COL_DESCRIPTION, test.getDescription());
		return App.bdd.insert(TABLE_TESTS, null, values);
	}

	public static int removeTestWithID(int idTest) {
		// Supprime le test de SQLite grâce à son id
		return App.bdd.delete(TABLE_TESTS, COL_ID + " = " + idTest, null);
	}
	
	/**
	 * Deletes every row stored with editable 0, that is every test saved with isEditable() false.
	 * Editable tests are kept.
	 */
	public static int removeTestNotEditable() {
		// Supprime de SQLite tous les tests non éditables
		return App.bdd.delete(TABLE_TESTS, COL_EDITABLE + " = 0" , null);
	}

	/**
	 * Rewrites every column except id, matched on test.getId(). Returns the number of rows
	 * changed.
	 */
	public static int updateTest(Test test) {
		// Mise à jour d'un test avec son id
		ContentValues values = new ContentValues();
		values.put(COL_TYPE_NAME, test.getTypeNom());
		values.put(COL_START, test.getStart());
		values.put(COL_END, test.getEnd());
		values.put(COL_EDITABLE, test.isEditable());
		values.put(COL_CATEGORIE, test.getCategorie());
		values.put(COL_DESCRIPTION, test.getDescription());
		return App.bdd.update(TABLE_TESTS, values, COL_ID + " = "
				+ test.getId(), null);
	}

}
