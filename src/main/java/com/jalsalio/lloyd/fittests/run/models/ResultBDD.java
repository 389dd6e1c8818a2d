/*
 * Maps Result rows of the results table through App.bdd. It also answers lookups that join results
 * to test_sessions (idTest = test_sessions.id) and to result_values (resultId = results.id),
 * filtering by test type, profile and error flag. Every Result query selects the five results
 * columns in SELECT order, so CursorToResult can read them by position. CursorToResult also loads
 * the linked Profile through ProfileBDD, which costs one extra query per result read. The int[]
 * overloads build an OR group of type tests. The aggregate methods return nine numbers: max, min
 * and average of value1, value2 and value3.
 */
package com.jalsalio.lloyd.fittests.run.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalsalio.lloyd.fittests.run.App;

import java.util.ArrayList;

public class ResultBDD  {

	public static final String TABLE_RESULTS = "results";
	
	public static final String COL_ID = "id";
	public static final String COL_IDTEST = "idTest";
	public static final String COL_IDPROFILE = "idProfile";
	public static final String COL_IDPARTICIPANT = "idParticipant";
	public static final String COL_NBPASSAGE = "nbPassage";

	
	public static final int NUM_COL_ID = 0;
	public static final int NUM_COL_IDTEST = 1;
	public static final int NUM_COL_IDPROFILE = 2;
	public static final int NUM_COL_IDPARTICIPANT = 3;
	public static final int NUM_COL_NBPASSAGE = 4;

	
	/**
	 * The order must match the NUM_COL_* positions above, since CursorToResult reads by index.
	 */
	private static final String [] SELECT = {
			COL_ID,
			COL_IDTEST,
			COL_IDPROFILE,
			COL_IDPARTICIPANT,
			COL_NBPASSAGE
	};
	
	public static int removeResultWithID(int idResult)	{
		// On supprime le résultat de la base avec l'id spécifié
		return App.bdd.delete(TABLE_RESULTS, COL_ID + " = " +idResult, null);
	}
	
	public static ArrayList<Result> getAllResult()	{
		ArrayList<Result> results = new ArrayList<Result>();
		
		 Cursor c = App.bdd.query(TABLE_RESULTS, SELECT,null, null, null, null, null);
		 
		 while(c.moveToNext()){
			 results.add(CursorToResult(c));
	     }
		 
	     c.close();
		 
		 return results;
	}
	
	/**
	 * The profile id is written into the where clause inside double quotes. Every result of that
	 * profile is returned, in no requested order.
	 */
	public static ArrayList<Result> getResultsWithIDProfile(int idProfile)	{
		ArrayList<Result> results = new ArrayList<Result>();

		 Cursor c = App.bdd.query(TABLE_RESULTS, SELECT, COL_IDPROFILE + " = \""+ idProfile +"\"", null, null, null, null);
		 
		 while(c.moveToNext()){
			 results.add(CursorToResult(c));
	     }
		 
	     c.close();
		 
		 return results;
	}
	
	
	/**
	 * Joins on test_sessions only, so the error flag of the value rows plays no part here. Rows
	 * come newest session first, the loop keeps the first and breaks, and null is returned when
	 * the profile has no result of this type.
	 */
	public static Result getLastResultWithTestTypeAndProfileID(int typeTest, int idProfile) {

		 String [] selectCustom = new String[] {
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_ID,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPARTICIPANT,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_NBPASSAGE
		 };
		 
		 String tables = ResultBDD.TABLE_RESULTS + ",test_sessions";
			
		 String where = ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST + " = test_sessions.id" + 
				 		" AND " + ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE + "=" + idProfile +
				 		" AND test_sessions.type=" + typeTest;

		Cursor c = App.bdd.query(tables, selectCustom, where, null,
				null, null, "test_sessions.date DESC");
		
		Result r = null;
		while(c.moveToNext()){
			r = CursorToResult(c);
			break;
	     }
		c.close();
		 
		return r;
	}

        /**
         * Unlike the single-type overload, this one also joins result_values with error = 0. A
         * result with several such value rows appears several times, but only the first row, the
         * newest session, is kept. Returns null when nothing matches.
         */
        public static Result getLastResultWithTestTypeAndProfileID(int[] testType, int idProfile) {

		 String [] selectCustom = new String[] {
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_ID,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPARTICIPANT,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_NBPASSAGE
		 };

                 String tables = ResultBDD.TABLE_RESULTS + ",test_sessions,result_values";

                 String where = ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST + " = test_sessions.id AND " +
                 "result_values.resultId = " +
                 ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_ID + " AND "+
                 "result_values.error = 0 AND "+
                 ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE +"="+ idProfile;

                 // builds "(test_sessions.type=a OR test_sessions.type=b ...)"
                 String type = "";
                 boolean first = true;
                 for(int test : testType) {
                    if(first == false) {
                        type = type + " OR test_sessions.type="+test;
                    }
                    else {
                        first = false;
                        type = type + "(test_sessions.type="+test;
                    }
                 }
                 // testType must hold at least one value, because only the first element opens the
                 // parenthesis. For {3, 5} the clause is "(test_sessions.type=3 OR
                 // test_sessions.type=5)". The parentheses keep the ORs from escaping the
                 // surrounding ANDs, since AND binds tighter than OR.
                 type +=")";

                 where += " AND "+ type;

		 Cursor c = App.bdd.query(tables, selectCustom, where, null,
				null, null, "test_sessions.date DESC");

		 Result r = null;

		 while(c.moveToNext()){
			r = CursorToResult(c);
                        break;
	     }
		 c.close();

		return r;
	}

        /**
         * Without GROUP BY, the aggregates fold every matching value row into exactly one cursor
         * row. The list therefore always holds nine entries: max, min and average of value1, then
         * of value2, then of value3. For example, value1 rows of 10 and 20 give 20, 10, 15 first.
         * With no matching row, the aggregates are SQL NULL.
         */
        public static ArrayList<Double> getMinMaxMoyResultValuesForTypeTestAndProfileID(int typeTest, int idProfile) {

               ArrayList<Double> values = new ArrayList<Double>();

		 String [] selectCustom = new String[] {
				 "MAX(result_values.value1)",
				 "MIN(result_values.value1)",
				 "AVG(result_values.value1)",
				 "MAX(result_values.value2)",
				 "MIN(result_values.value2)",
				 "AVG(result_values.value2)",
				 "MAX(result_values.value3)",
				 "MIN(result_values.value3)",
				 "AVG(result_values.value3)"
		 };

		 String tables = ResultBDD.TABLE_RESULTS + ",test_sessions,result_values";
		 String where = ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST + " =test_sessions.id" +
				 		" AND " + ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE + "=" + idProfile +
		 				" AND test_sessions.type=" + typeTest +
		 				" AND " + ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_ID + "=result_values.resultId" +
		 				" AND result_values.error = 0";//error = 0 keeps only valid results

		 Cursor c = App.bdd.query(tables, selectCustom, where, null,
				null, null, "test_sessions.date DESC");

		 // The projection order fixes the indexes: 0 to 2 belong to value1, 3 to 5 to value2, and
		 // 6 to 8 to value3.
		 while(c.moveToNext()){
			 values.add(c.getDouble(0));
			 values.add(c.getDouble(1));
			 values.add(c.getDouble(2));
			 values.add(c.getDouble(3));
			 values.add(c.getDouble(4));
			 values.add(c.getDouble(5));
			 values.add(c.getDouble(6));
			 values.add(c.getDouble(7));
			 values.add(c.getDouble(8));
	     }

		 c.close();

		return values;
	}

        /**
         * Same nine aggregates, taken over any of the listed test types. testType must be
         * non-empty for the same reason as in the OR group above.
         */
        public static ArrayList<Double> getMinMaxMoyResultValuesForTypeTestAndProfileID(int[] testType, int idProfile) {

               String type = "";
               boolean first = true;
               for(int test : testType) {
                  if(first == false) {
                      type = type + " OR test_sessions.type="+test;
                  }
                  else {
                      first = false;
                      type = type + "(test_sessions.type="+test;
                  }
               }
               type +=")";


               ArrayList<Double> values = new ArrayList<Double>();

		 String [] selectCustom = new String[] {
				 "MAX(result_values.value1)",
				 "MIN(result_values.value1)",
				 "AVG(result_values.value1)",
				 "MAX(result_values.value2)",
				 "MIN(result_values.value2)",
				 "AVG(result_values.value2)",
				 "MAX(result_values.value3)",
				 "MIN(result_values.value3)",
				 "AVG(result_values.value3)"
		 };

		 String tables = ResultBDD.TABLE_RESULTS + ",test_sessions,result_values";
		 String where = ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST + " =test_sessions.id" +
				 		" AND " + ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE + "=" + idProfile +
		 				" AND " + ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_ID + "=result_values.resultId" +
                                                " AND "+ type +
		 				" AND result_values.error = 0";//error = 0 keeps only valid results

		 Cursor c = App.bdd.query(tables, selectCustom, where, null,
				null, null, "test_sessions.date DESC");

		 while(c.moveToNext()){
			 values.add(c.getDouble(0));
			 values.add(c.getDouble(1));
			 values.add(c.getDouble(2));
			 values.add(c.getDouble(3));
			 values.add(c.getDouble(4));
			 values.add(c.getDouble(5));
			 values.add(c.getDouble(6));
			 values.add(c.getDouble(7));
			 values.add(c.getDouble(8));
	     }

		 c.close();

		return values;
	}

	/**
	 * Ids identify one row, so the loop sees at most one match. Null is returned when there is
	 * none.
	 */
	public static Result getResultWithID(int idResult)	{
		Cursor c = App.bdd.query(TABLE_RESULTS, SELECT, COL_ID + " = \"" +idResult+"\"", null, null, null, null );
		 
		 Result r = null;
		 
		 while(c.moveToNext()){
			 r = CursorToResult(c);
	     }
		 c.close();
		 
		 return r;
	}

	/**
	 * Lists this profile's results of one type, oldest session first. Because of the result_values
	 * join, a result appears once for each of its value rows with error 0.
	 */
	public static ArrayList<Result> getResultWithTestTypeAndProfileID(int testType, int idProfile) {

		 String [] selectCustom = new String[] {
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_ID,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPARTICIPANT,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_NBPASSAGE
		 };

		 String tables = ResultBDD.TABLE_RESULTS + ",test_sessions,result_values";
		 String where = ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST + " =test_sessions.id" +
				 		" AND " + ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE + "=" + idProfile + 
				 		" AND test_sessions.type=" + testType +
				 		" AND " + ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_ID + "=result_values.resultId" +
				 		"   AND result_values.error = 0"; //erreur to FALSE

		 ArrayList<Result> results = new ArrayList<Result>();

		 Cursor c = App.bdd.query(tables, selectCustom, where, null,
				null, null, "test_sessions.date ASC");
		 
		 while(c.moveToNext()){
			 results.add(CursorToResult(c));
	     }
		 c.close();
		 
		return results;
	}

        /**
         * Same join and duplicates per value row as the single-type version, but across several
         * types and newest session first.
         */
        public static ArrayList<Result> getResultWithTestTypeAndProfileID(int[] testType, int idProfile) {

                 ArrayList<Result> results = new ArrayList<Result>();

                String type = "";
                boolean first = true;
                for(int test : testType) {
                   if(first == false) {
                       type = type + " OR test_sessions.type="+test;
                   }
                   else {
                       first = false;
                       type = type + "(test_sessions.type="+test;
                   }
                }
                type +=")";

		 String [] selectCustom = new String[] {
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_ID,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPARTICIPANT,
					ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_NBPASSAGE
		 };

		 String tables = ResultBDD.TABLE_RESULTS + ",test_sessions,result_values";
		 String where = ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST + " =test_sessions.id" +
				 		" AND " + ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE + "=" + idProfile +
                                                " AND "+ type +
		 				" AND " + ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_ID + "=result_values.resultId" +
		 				"   AND result_values.error = 0"; //erreur to FALSE

		 Cursor c = App.bdd.query(tables, selectCustom, where, null,
				null, null, "test_sessions.date DESC");

		 while(c.moveToNext()){
			 results.add(CursorToResult(c));
	     }

		 c.close();

		return results;
	}
	
	/**
	 * Returns every result recorded under one test session id.
	 */
	public static ArrayList<Result> getResultsWithIDTest(int idTest)	{
		ArrayList<Result> results = new ArrayList<Result>();
		
		 Cursor c = App.bdd.query(TABLE_RESULTS, SELECT, COL_IDTEST + " = \"" +idTest+"\"", null, null, null, null);
		 
		 while(c.moveToNext()){
			 results.add(CursorToResult(c));
	     }
		 
	     c.close(); 
		 
		 return results;
	}
	
	/**
	 * Reads only the row the cursor is currently on and never moves it, so callers must position
	 * it first. A null cursor gives an empty Result.
	 */
	public static Result CursorToResult(Cursor c) {

		Result r = new Result();
		
		if(c != null) {
			r.setId(c.getInt(NUM_COL_ID));
			r.setIdTest(c.getInt(NUM_COL_IDTEST));
			r.setIdProfile(c.getInt(NUM_COL_IDPROFILE));
			r.setIdParticipant(c.getInt(NUM_COL_IDPARTICIPANT));
			r.setNbPassage(c.getInt(NUM_COL_NBPASSAGE));
			
			// An idProfile of -1 skips the profile lookup and leaves the profile unset. Any other
			// value triggers a nested query while the caller's cursor is still open.
			if(r.getIdProfile() != -1) {
				
				r.setProfile(ProfileBDD.getProfileWithID(String.valueOf(r.getIdProfile())));
			}
		}
		
		return r;
    }
	
	/**
	 * The id column is left out, so the store assigns it, and the new row id is returned. Only the
	 * four reference and count columns are written.
	 */
	public static long insertResult(Result r)	{

		ContentValues values = new ContentValues();
		
		values.put(COL_IDTEST, r.getIdTest() );
		values.put(COL_IDPROFILE, r.getIdProfile() );
		values.put(COL_IDPARTICIPANT, r.getIdParticipant() );
		values.put(COL_NBPASSAGE, r.getNbPassage());
		
		
		return App.bdd.insert(TABLE_RESULTS, null, values);
	}
	
	/**
	 * Removes every result of one test session at once. The returned count comes from
	 * App.bdd.delete.
	 */
	public static int removeResultWithTestID(int idTest)	{
		return App.bdd.delete(TABLE_RESULTS, COL_IDTEST + " = " +idTest, null);
	}
	
	/**
	 * The row is located by r.getId(), and its four non-id columns are overwritten.
	 */
	public static int updateResult(Result r)	{

		ContentValues values = new ContentValues();
		
		values.put(COL_IDTEST, r.getIdTest() );
		values.put(COL_IDPROFILE, r.getIdProfile() );
		values.put(COL_IDPARTICIPANT, r.getIdParticipant() );
		values.put(COL_NBPASSAGE, r.getNbPassage());
		
		
		return App.bdd.update(TABLE_RESULTS, values, COL_ID + " = " +r.getId(), null);
		 
	}

	/**
	 * r must already carry a loaded Profile, because its weight feeds every row. Each stored value
	 * row of this result is recomputed and written back one at a time.
	 */
	public static void updateResultValuesForNewProfile(Result r) {

		ArrayList<ResultValues> resultsValues = ResultValuesBDD.getResultValuesWithIDResult(r.getId());
		
		for(ResultValues rv : resultsValues) {
			// value2 = 0.217 × value1 × weight. For example, value1 10 and weight 70 give 2.17 ×
			// 70 = 151.9.
			rv.setValue2((0.217*rv.getValue1())*r.getProfile().getWeight());
			ResultValuesBDD.updateResultValues(rv);
		}
	}
	
}
