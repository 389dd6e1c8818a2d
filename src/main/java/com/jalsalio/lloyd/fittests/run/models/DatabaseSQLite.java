/*
 * Manages the app's SQLite file through one shared helper. getInstance builds the helper and opens
 * a writable handle, which it keeps in the static bdd field. When the file is stored at an older
 * version, that opening runs onUpgrade, which applies schema steps in version order. open() then
 * issues CREATE TABLE IF NOT EXISTS for each table, so those statements, not the empty onCreate,
 * give a new file its tables. The create strings already include the columns that the upgrade
 * steps add, and open() reads sInstance, so getInstance must be called before it.
 */
package com.jalsalio.lloyd.fittests.run.models;

import static com.jalsalio.lloyd.tools.Tools.Log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalsalio.lloyd.tools.XML;

public class DatabaseSQLite extends SQLiteOpenHelper {

	/**
	 * C'est avec ça que l'on contrôle la version de la BDD, pensez à bien
	 * l'incrémenter lorsque vous modifiez la structure de la table.
	 */
	private final static int DATABASE_VERSION = 6;

	/**
	 * Name of the file that SQLiteOpenHelper opens or creates in the app's databases directory.
	 */
	private static final String DATABASE_NAME = "fittests.sqlite";
	/**
	 * Shared writable handle: getInstance sets it, open() sets it again, and close() closes it.
	 */
	public static SQLiteDatabase bdd;

	/**
	 *
	 * Version 1 : Création de la BDD
	 */
	private static final String CREATE_TABLE_PROFILES_V1 = "CREATE TABLE IF NOT EXISTS 'profiles' ('id' INTEGER PRIMARY KEY NOT NULL,"
			+ "'name' TEXT NOT NULL ,'team' TEXT NOT NULL ,'size' DOUBLE NOT NULL,'weight' DOUBLE NOT NULL DEFAULT 60.0,"
			+ "'dateNaissance' LONG NOT NULL DEFAULT(CURRENT_TIMESTAMP), 'genre' INTEGER NOT NULL)";

	private static final String CREATE_TABLE_RESULTS_V1 = "CREATE TABLE IF NOT EXISTS 'results' ('id' INTEGER PRIMARY KEY NOT NULL,"
			+ "'idTest' INTEGER NOT NULL ,'idProfile' INTEGER NOT NULL ,'idParticipant' INTEGER NOT NULL,"
			+ "'nbPassage' INTEGER NOT NULL)";

	/**
	 * Form of result_values for a new file: besides the version 1 columns it already has error,
	 * messageError, date and t_0 to t_40, which onUpgrade adds to older files; the t_* columns
	 * have no declared type, which SQLite accepts.
	 */
	private static final String CREATE_TABLE_RESULTS_VALUES_V1 = "CREATE TABLE IF NOT EXISTS 'result_values' ('id' INTEGER PRIMARY KEY NOT NULL, 'resultId' INTEGER NOT NULL, "
			+ "'passageId' INTEGER NOT NULL , 'value1' DOUBLE NOT NULL , 'value2' DOUBLE NOT NULL,"
			+ " 'value3' DOUBLE NOT NULL, "
			+

		/* Version 3 */
		"'error' BOOL, " + "'messageError' TEXT, " +

		/* Version 4 */
		"'date' LONG NOT NULL DEFAULT(0), " +

		/* Version 5 */
		"t_0, " + "t_10, " + "t_20, " + "t_30, " + "t_40" +
			")";

	/**
	 * Already carries typeName and categorie, so a new file needs neither of the ALTER steps for
	 * test_sessions.
	 */
	private static final String CREATE_TABLE_TEST_SESSIONS_V1 = "CREATE TABLE IF NOT EXISTS 'test_sessions' ('id' INTEGER PRIMARY KEY NOT NULL,"
			+ "'type' INTEGER NOT NULL ,'date' LONG NOT NULL DEFAULT(CURRENT_TIMESTAMP),'name' TEXT NOT NULL,"
			+ "'nbParticipants' INTEGER NOT NULL,'start' TEXT,'end' TEXT,'nbPassages' INTEGER NOT NULL ,'isFast' BOOL DEFAULT 1, " +
		/* Version 2 */
		"'typeName' TEXT NOT NULL DEFAULT '', " +
		/* Version 5 */
		"categorie" +
			")";

	/**
	 *
	 * Version 2 : Ajout champs
	 *
	 */
	private static final String CREATE_TABLE_TESTS_V2 = "CREATE TABLE IF NOT EXISTS 'tests' ('id' INTEGER PRIMARY KEY NOT NULL, typeName, start, end, editable DEFAUlT (0), " +
		/* Version 5 */
		"categorie, description" +
		")";

	/**
	 * The DEFAULT is required because SQLite refuses to add a NOT NULL column to an existing table
	 * without a non-null default.
	 */
	private static final String ALTER_TABLE_TEST_SESSIONS_V2 = "ALTER TABLE test_sessions ADD 'typeName' TEXT NOT NULL DEFAULT ''";

	/* UPDATE_TEST_SESSIONS_TYPE_runAMax : type initial = 17 */
	private static final String UPDATE_TEST_SESSIONS_TYPE_runAMax = "UPDATE test_sessions SET type = 21 WHERE type = 17";
	/* UPDATE_TEST_SESSIONS_TYPE_runVMax : type initial = 18 */
	private static final String UPDATE_TEST_SESSIONS_TYPE_runVMax = "UPDATE test_sessions SET type = 22 WHERE type = 18";
	/* UPDATE_TEST_SESSIONS_TYPE_runAMaxVMax : type initial = 19 */
	private static final String UPDATE_TEST_SESSIONS_TYPE_runAMaxVMax = "UPDATE test_sessions SET type = 23 WHERE type = 19";

	/**
	 *
	 *
	 * Version 3 : Ajout d'une table pour les plots Algo
	 *
	 */

	private static final String CREATE_TABLE_PLOT_ALGO_V3 = "CREATE TABLE IF NOT EXISTS 'plot_algo' ('id' INTEGER PRIMARY KEY NOT NULL, "
			+ "'idTraitement' INTEGER NOT NULL DEFAULT(0), 'algoValueX' DOUBLE, 'algoValueY' DOUBLE" + ")";

	/**
	 * Created only by open(); onUpgrade has no step for this table, so an upgraded file gets it
	 * the next time open() runs.
	 */
	private static final String CREATE_TABLE_TRAITEMENT_BACKGROUND_V3 = "CREATE TABLE IF NOT EXISTS 'traitement_background' ('id' INTEGER PRIMARY KEY NOT NULL, "

			+ "'idTest' INTEGER NOT NULL DEFAULT(0), 'idProfile' INTEGER NOT NULL DEFAULT(0), "
			+ "'pathMovie' TEXT NOT NULL, 'status' INTEGER NOT NULL, 'commentaire' TEXT, 'date' LONG, "
			+ "'nativeCamera' BOOL, 'typeTest' INTEGER, 'fps' INTEGER, 'widthRecord' INTEGER, 'heigthRecord' INTEGER, 'idParticipant' INTEGER, 'idResult' INTEGER,"
			+ " 'idPassage' INTEGER, 'duree' LONG, 'focal' DOUBLE, 'distanceCones' DOUBLE, 'distanceFirstCone' DOUBLE, 'idResultValues' INTEGER"
			+

			")";

	/**
	 *
	 *
	 * Version 3 : ajout erreur/messageERreur pour les résultats
	 */
	private static final String ALTER_TABLE_RESULT_VALUES_V3_ERROR = "ALTER TABLE result_values ADD 'error' BOOL DEFAULT 0 ";
	private static final String ALTER_TABLE_RESULT_VALUES_V3_MESSAGE_ERROR = "ALTER TABLE result_values ADD 'messageError' TEXT ";

	/**
	 *
	 *
	 * Version 4 : ajout de la date des résultats
	 */
	private static final String ALTER_TABLE_RESULT_VALUES_V4_TIMESTAMP = "ALTER TABLE result_values ADD 'date' LONG NOT NULL DEFAULT(0)";

	/**
	 *
	 *
	 * Version 5 : On gère maintenant les temps de passages
	 */

	/* Les temps de passages mono chronos */

	private static final String ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_0 = "ALTER TABLE result_values ADD t_0";
	private static final String ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_10 = "ALTER TABLE result_values ADD t_10";
	private static final String ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_20 = "ALTER TABLE result_values ADD t_20";
	private static final String ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_30 = "ALTER TABLE result_values ADD t_30";
	private static final String ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_40 = "ALTER TABLE result_values ADD t_40";

	/**
	 * Also created only by open(), with typeless columns apart from id.
	 */
	private static final String CREATE_TABLE_CELLULE_V5 = "CREATE TABLE IF NOT EXISTS 'cellule' ('id' INTEGER PRIMARY KEY NOT NULL, "
			+ "idResultValues, numPlot, passageTime" + ")";

	/* Autre */
	private static final String ALTER_TABLE_TEST_V5_CATEGORIE = "ALTER TABLE tests ADD categorie DEFAULT(1)";
	/**
	 * DEFAULT(1) gives rows that already exist a categorie of 1.
	 */
	private static final String ALTER_TABLE_TEST_SESSIONS_V5_CATEGORIE = "ALTER TABLE test_sessions ADD categorie DEFAULT(1)";
	/*
	 * Pour des description à la TESTS
	 */
	private static final String ALTER_TABLE_TEST_V5_DESCRIPTION = "ALTER TABLE tests ADD description ";

	/**
	 * Temporary table for the version 5 rebuild of tests, with the same columns as
	 * CREATE_TABLE_TESTS_V2.
	 */
	private static final String CREATE_TABLE_TESTS_V5 = "CREATE TABLE IF NOT EXISTS 'testsNew' ('id' INTEGER PRIMARY KEY NOT NULL, typeName, start, end , editable DEFAUlT(0), "
			+ "categorie, description )";
	/**
	 * Copies every column except description, so after the rebuild description is NULL in every
	 * copied row.
	 */
	private static final String UPDATE_TABLE_TESTS_V5 = "INSERT INTO testsNew(id, typeName, start, end, editable, categorie) SELECT id, typeName, start, end, editable, categorie FROM tests";
	/**
	 * The drop must come before the rename, because the name tests has to be free before testsNew
	 * can take it.
	 */
	private static final String DROP_OLD_TABLE_TESTS_V5 = "DROP TABLE tests";
	private static final String RENAME_NEW_TABLE_TESTS_V5 = "ALTER TABLE testsNew RENAME TO tests;";

	/**
	 * Created lazily by getInstance; open() dereferences it, so it must be set first.
	 */
	private static DatabaseSQLite sInstance = null;

	/**
	 * An instance built this way sets neither sInstance nor bdd.
	 */
	public DatabaseSQLite(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
		super(context, name, factory, version);
	}

	/**
	 * Builds the helper once, from the application context so the caller's context is not kept. It
	 * opens the writable handle at once, and that is when SQLiteOpenHelper runs onCreate or
	 * onUpgrade. Later calls return the same object and ignore their context.
	 */
	public static DatabaseSQLite getInstance(final Context context) {
		if (sInstance == null) {
			sInstance = new DatabaseSQLite(context.getApplicationContext());
			bdd = sInstance.getWritableDatabase();
		}
		return sInstance;
	}

	private DatabaseSQLite(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Closes the shared bdd handle; open() gets a handle again through sInstance.
	 */
	@Override
	public void close() {
		bdd.close();
	}

	/**
	 * Left empty: the tables of a new file come from the CREATE TABLE IF NOT EXISTS statements in
	 * open().
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
	}

	/**
	 * Each block runs when oldVersion is below its number and newVersion is at or above it. Going
	 * from 3 to 6, for example, runs the version 4 block and then the version 5 block, each
	 * statement in turn on the handle SQLiteOpenHelper passes in.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase currentBDD, final int oldVersion, final int newVersion) {
		/**
		 * Gestion des différentes versions
		 */

		Log("onUpgrade Start");

		// For a file at version 1, creates tests in its version 2 form, which already has
		// categorie and description; the version 5 block relies on this when it skips its tests
		// changes for oldVersion 1.
		if (oldVersion == 1) {
			Log("Création CREATE_TABLE_TESTS_V2 pour version 1");
			currentBDD.execSQL(CREATE_TABLE_TESTS_V2);
		}

		/**
		 *
		 * Version V2 :
		 *
		 * 1-Ajout de type name pour les sessions
		 *
		 * 2-Mise à jour de typename dans les session sur les différents types
		 */
		if (oldVersion < 2 && newVersion >= 2) {
			currentBDD.execSQL(ALTER_TABLE_TEST_SESSIONS_V2);
			Log("ALTER_TABLE_TEST_SESSIONS_V2");

			// Labels come from the old type codes: 17 gets one label, 18 and 19 share another, and
			// 21 to 23 get the custom label.
			String UPDATE_TEST_SESSIONS_TYPE_NAME_AMAX = "UPDATE test_sessions SET typeName = ? WHERE type = 17 ";

			String UPDATE_TEST_SESSIONS_TYPE_NAME_VMAX = "UPDATE test_sessions SET typeName = ? WHERE type = 19 OR type = 18";

			String UPDATE_TEST_SESSIONS_TYPE_NAME_CUSTOM = "UPDATE test_sessions SET typeName = ? WHERE type = 21 OR type = 22 OR type = 23 ";

			// These label updates must run before the type remaps below. A row of type 17 first
			// gets its label and then becomes 21; if it were remapped first, the custom update
			// would match it too and overwrite that label.
			currentBDD.execSQL(UPDATE_TEST_SESSIONS_TYPE_NAME_AMAX, new Object[] { String.valueOf(XML.getString("runChoise_butRunTestFrom0To10_title")) });
			Log("UPDATE_TEST_SESSIONS_TYPE_NAME_AMAX");
			currentBDD.execSQL(UPDATE_TEST_SESSIONS_TYPE_NAME_VMAX, new Object[] { String.valueOf(XML.getString("runChoise_butRunTestFrom20To30_title")) });
			Log("UPDATE_TEST_SESSIONS_TYPE_NAME_VMAX");
			currentBDD.execSQL(UPDATE_TEST_SESSIONS_TYPE_NAME_CUSTOM, new Object[] { String.valueOf(XML.getString("testTypeCustom")) });
			Log("UPDATE_TEST_SESSIONS_TYPE_NAME_CUSTOM");
			// The remaps are 17 to 21, 19 to 23 and 18 to 22. No target is also a source code, so
			// no row is moved twice.
			currentBDD.execSQL(UPDATE_TEST_SESSIONS_TYPE_runAMax);
			Log("UPDATE_TEST_SESSIONS_TYPE_runAMax");
			currentBDD.execSQL(UPDATE_TEST_SESSIONS_TYPE_runAMaxVMax);
			Log("UPDATE_TEST_SESSIONS_TYPE_runAMaxVMax");
			currentBDD.execSQL(UPDATE_TEST_SESSIONS_TYPE_runVMax);
			Log("UPDATE_TEST_SESSIONS_TYPE_runVMax");
		}

		/**
		 * Version 3 : Ajout erreur/messageERreur pour les résultats
		 */
		if (oldVersion < 3 && newVersion >= 3) {
			currentBDD.execSQL(ALTER_TABLE_RESULT_VALUES_V3_ERROR);
			Log("ALTER_TABLE_RESULT_VALUES_V3_ERROR");
			currentBDD.execSQL(ALTER_TABLE_RESULT_VALUES_V3_MESSAGE_ERROR);
			Log("ALTER_TABLE_RESULT_VALUES_V3_MESSAGE_ERROR");
		}

		/**
		 * Version 4 : date des résultats
		 */
		if (oldVersion < 4 && newVersion >= 4) {
			currentBDD.execSQL(ALTER_TABLE_RESULT_VALUES_V4_TIMESTAMP);
			Log("ALTER_TABLE_RESULT_VALUES_V4_TIMESTAMP");
		}
		if (oldVersion < 5 && newVersion >= 5) {
			/**
			 * Gestion des temps de passages pour le mono chrono
			 */
			currentBDD.execSQL(ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_0);
			Log("ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_0");
			currentBDD.execSQL(ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_10);
			Log("ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_10");
			currentBDD.execSQL(ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_20);
			Log("ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_20");
			currentBDD.execSQL(ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_30);
			Log("ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_30");
			currentBDD.execSQL(ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_40);
			Log("ALTER_TABLE_RESULT_VALUES_V5_PASSAGE_TIME_40");

			/*
			 * Des test avaient été créée a la version 1 ont déjà été mis à jour : CATEGORIES
			 */
			if (oldVersion != 1) {
				// Skipped when oldVersion is 1, since tests was just created above with categorie
				// and description, and SQLite rejects ALTER TABLE ADD for a column that already
				// exists.
				currentBDD.execSQL(ALTER_TABLE_TEST_V5_CATEGORIE);
				Log("ALTER_TABLE_TEST_V5_CATEGORIE");
				currentBDD.execSQL(ALTER_TABLE_TEST_V5_DESCRIPTION);
				Log("ALTER_TABLE_TEST_V5_DESCRIPTION");
				// Rebuild of tests: create testsNew, copy the rows, drop tests, then rename
				// testsNew to tests.
				currentBDD.execSQL(CREATE_TABLE_TESTS_V5);
				Log("CREATE_TABLE_TESTS_V5");
				currentBDD.execSQL(UPDATE_TABLE_TESTS_V5);
				Log("UPDATE_TABLE_TESTS_V5");
				currentBDD.execSQL(DROP_OLD_TABLE_TESTS_V5);
				Log("DROP_OLD_TABLE_TESTS_V5");
				currentBDD.execSQL(RENAME_NEW_TABLE_TESTS_V5);
				Log("RENAME_NEW_TABLE_TESTS_V5");
			}

			// Runs on every path, version 1 included, since the version 2 step adds only typeName
			// to test_sessions.
			currentBDD.execSQL(ALTER_TABLE_TEST_SESSIONS_V5_CATEGORIE);
			Log("ALTER_TABLE_TEST_SESSIONS_V5_CATEGORIE");
		}

		Log("onUpgrade Stop");

	}

	/**
	 * Ouverture de la BDD en lecture/écriture
	 *
	 * A appeler AVANT toute manipulation de la BDD
	 */
	public void open() {
		// on ouvre la BDD en écriture/lecture
		bdd = sInstance.getWritableDatabase();
		// IF NOT EXISTS turns these into no-ops for tables that exist, so open() can run on every
		// start. It creates the tables of a new file and those onUpgrade never creates: plot_algo,
		// traitement_background and cellule.
		bdd.execSQL(CREATE_TABLE_PROFILES_V1);
		bdd.execSQL(CREATE_TABLE_RESULTS_V1);
		bdd.execSQL(CREATE_TABLE_RESULTS_VALUES_V1);
		bdd.execSQL(CREATE_TABLE_TEST_SESSIONS_V1);
		bdd.execSQL(CREATE_TABLE_TESTS_V2);
		bdd.execSQL(CREATE_TABLE_PLOT_ALGO_V3);
		bdd.execSQL(CREATE_TABLE_TRAITEMENT_BACKGROUND_V3);
		bdd.execSQL(CREATE_TABLE_CELLULE_V5);
	}
}
