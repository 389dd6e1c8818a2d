/*
 * Maps Profile objects to and from the profiles table through the shared App.bdd handle, using
 * static insert, update, delete and query helpers. The queries that build Profile objects request
 * the same seven columns in the same order, so the NUM_COL_* positions match the cursor indexes.
 * Each of these walks its cursor row by row, fills a Profile and closes the cursor before
 * returning; getAllProfileCursor instead hands its open cursor to the caller.
 * getLastResultForEachTest joins results, test_sessions and result_values to pick one result per
 * test typeName for a profile, and turns each row into a Result through ResultBDD.CursorToResult.
 */
package com.jalsalio.lloyd.fittests.run.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.tools.Tools;

import java.util.ArrayList;

public class ProfileBDD  {
	
	public static final String TABLE_PROFILES = "profiles";
	
	public static final String COL_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_SIZE = "size";
	public static final String COL_TEAM = "team";
	public static final String COL_WEIGHT = "weight";
	public static final String COL_DATE_NAISSANCE = "dateNaissance";
	public static final String COL_GENRE = "genre";
	

	
	public static final String OLD_NAME = "oldName";
	
	/**
	 * Positions inside the seven-column projection used by the Profile-building queries below.
	 * They stay valid only while every such projection lists the columns in exactly this order.
	 */
	public static final int NUM_COL_ID = 0;
	public static final int NUM_COL_NAME = 1;
	public static final int NUM_COL_SIZE = 2;
	public static final int NUM_COL_TEAM = 3;
	public static final int NUM_COL_WEIGHT = 4;
	public static final int NUM_COL_DATE_NAISSANCE = 5;
	public static final int NUM_COL_GENRE = 6;

	
	/**
	 * The id column is left out, so the store assigns it. The returned long is whatever
	 * App.bdd.insert reports for the new row.
	 */
	public static long insertProfile(Profile profile)	{
		
		ContentValues values = new ContentValues();
		values.put(COL_NAME, profile.getName());
		values.put(COL_SIZE, profile.getSize());
		values.put(COL_TEAM, profile.getTeam());
		values.put(COL_WEIGHT, profile.getWeight());
		values.put(COL_DATE_NAISSANCE, profile.getDateDeNaissance());
		values.put(COL_GENRE, profile.getGenre());

		return App.bdd.insert(TABLE_PROFILES, null, values);
		
	}
	
	/**
	 * Rewrites all six data columns of the row whose id equals idProfile. The id is written into
	 * the where clause as a number, and the returned count comes from App.bdd.update.
	 */
	public static int updateProfile(int idProfile, Profile profile)	{

		ContentValues values = new ContentValues();
		values.put(COL_NAME, profile.getName());
		values.put(COL_SIZE, profile.getSize());
		values.put(COL_TEAM, profile.getTeam());
		values.put(COL_WEIGHT, profile.getWeight());
		values.put(COL_DATE_NAISSANCE, profile.getDateDeNaissance());
		values.put(COL_GENRE, profile.getGenre());

		return App.bdd.update(TABLE_PROFILES, values, COL_ID + " = " +idProfile, null);
	}
	
	/**
	 * Deletes by numeric id. The returned int is the count reported by App.bdd.delete.
	 */
	public static int removeProfileWithID(int idProfile)	{

		return App.bdd.delete(TABLE_PROFILES, COL_ID + " = " +idProfile, null);
	}
	
	/**
	 * The name is bound as a parameter, so every row with that exact name is removed, duplicates
	 * included. A null name is turned into the text "null" by String.valueOf.
	 */
	public static int removeProfileWithName(String name)	{

		return App.bdd.delete(TABLE_PROFILES, COL_NAME + " = ?", new String[] {String.valueOf(name)});
	}
	
	/**
	 * The id arrives as text and is bound as a selection argument. When no row matches,
	 * cursorToProfile returns a freshly built Profile rather than null.
	 */
	public static Profile getProfileWithID(String idProfile)	{

		Cursor c = App.bdd.query(TABLE_PROFILES, new String[] {COL_ID, COL_NAME, COL_SIZE, COL_TEAM, COL_WEIGHT, COL_DATE_NAISSANCE, COL_GENRE}, COL_ID + " = ?", new String[] {String.valueOf(idProfile)}, null, null, null );

		return cursorToProfile(c);
	}
	
	/**
	 * Returns every profile sorted by name. An empty table gives an empty list, never null.
	 */
	public static ArrayList<Profile> getAllProfile()	{

		ArrayList<Profile> profiles = new ArrayList<Profile>();
		
		 Cursor c = App.bdd.query(TABLE_PROFILES, new String[] {COL_ID, COL_NAME, COL_SIZE, COL_TEAM, COL_WEIGHT, COL_DATE_NAISSANCE, COL_GENRE}, null, null, null, null, COL_NAME);
		 
		 while(c.moveToNext()){

			Profile p = new Profile();
			p.setId(c.getInt(NUM_COL_ID));
			p.setName(c.getString(NUM_COL_NAME));
			p.setSize(c.getDouble(NUM_COL_SIZE));
			p.setTeam(c.getString(NUM_COL_TEAM));
			p.setWeight(c.getDouble(NUM_COL_WEIGHT));
			p.setDateDeNaissance(c.getLong(NUM_COL_DATE_NAISSANCE));
			p.setGenre(c.getInt(NUM_COL_GENRE));

			profiles.add(p);
	     }
		 
		 c.close();
		 
		 return profiles;
	}
        /**
         * The condition is passed as the raw where clause with no bound arguments. A null
         * condition selects every row. Results are ordered by name.
         */
        public static ArrayList<Profile> getAllProfileWithCondition(String condition)       {

                ArrayList<Profile> profiles = new ArrayList<Profile>();

                Cursor c = App.bdd.query(TABLE_PROFILES, new String[] {COL_ID, COL_NAME, COL_SIZE, COL_TEAM, COL_WEIGHT, COL_DATE_NAISSANCE, COL_GENRE}, condition, null, null, null, COL_NAME);

                while(c.moveToNext()){

                        Profile p = new Profile();
                        p.setId(c.getInt(NUM_COL_ID));
                        p.setName(c.getString(NUM_COL_NAME));
                        p.setSize(c.getDouble(NUM_COL_SIZE));
                        p.setTeam(c.getString(NUM_COL_TEAM));
                        p.setWeight(c.getDouble(NUM_COL_WEIGHT));
                        p.setDateDeNaissance(c.getLong(NUM_COL_DATE_NAISSANCE));
                        p.setGenre(c.getInt(NUM_COL_GENRE));

                        profiles.add(p);
             }

                 c.close();

                 return profiles;
        }
        
        
        
        /**
         * Grouping on team yields each distinct team value once. Profiles with no team form one
         * group. No ordering is requested, so the list follows the order the store returns.
         */
        public static ArrayList<String> getAllTeamName()	{

    		ArrayList<String> teams = new ArrayList<String>();
    		
    		 Cursor c = App.bdd.query(TABLE_PROFILES, new String[] {COL_TEAM}, null, null, COL_TEAM, null, null);
    		 
    		 while(c.moveToNext()){
    			teams.add(c.getString(0));
    	     }
    		 
    		 c.close();
    		 
    		 return teams;
    	}     
    
        
        /**
         * Same row mapping as getAllProfile, limited to one team and sorted by name.
         */
        public ArrayList<Profile> getProfileByTeam(String team)	{

    		ArrayList<Profile> profiles = new ArrayList<Profile>();
    		
    		Cursor c = App.bdd.query(TABLE_PROFILES, new String[] {COL_ID, COL_NAME, COL_SIZE, COL_TEAM, COL_WEIGHT, COL_DATE_NAISSANCE, COL_GENRE}, COL_TEAM + " = ?", new String[] {String.valueOf(team)}, null, null, COL_NAME);
    		 
    		 while(c.moveToNext()){

    			 Profile p = new Profile();
    			 p.setId(c.getInt(NUM_COL_ID));
    			 p.setName(c.getString(NUM_COL_NAME));
    			 p.setSize(c.getDouble(NUM_COL_SIZE));
    			 p.setTeam(c.getString(NUM_COL_TEAM));
    			 p.setWeight(c.getDouble(NUM_COL_WEIGHT));
    			 p.setDateDeNaissance(c.getLong(NUM_COL_DATE_NAISSANCE));
    			 p.setGenre(c.getInt(NUM_COL_GENRE));

    			profiles.add(p);
    	     }
    		 
    		 c.close();
    		 
    		 return profiles;
    	}

		/**
		 * Reads only the first row, by position, so the cursor must use the standard seven-column
		 * projection. The cursor is closed on both paths.
		 */
		private static Profile cursorToProfile(Cursor c) {
			//si aucun element n'a été retourné dans la requête, on renvoie un profil vide
			if (c.getCount() == 0) {
				c.close();
				return new Profile();
			}
	
			// Sinon on se place sur le premier element
			c.moveToFirst();
			Profile p = new Profile();
			p.setId(c.getInt(NUM_COL_ID));
			p.setName(c.getString(NUM_COL_NAME));
			p.setSize(c.getDouble(NUM_COL_SIZE));
			p.setTeam(c.getString(NUM_COL_TEAM));
			p.setWeight(c.getDouble(NUM_COL_WEIGHT));
			p.setDateDeNaissance(c.getLong(NUM_COL_DATE_NAISSANCE));
			p.setGenre(c.getInt(NUM_COL_GENRE));

			//On ferme le cursor
			c.close();
	
			//On retourne le profile
			return p;
	    }
		
		/**
		 * The cursor is returned open and positioned before the first row. The caller must close
		 * it, and it can read columns through the NUM_COL_* positions.
		 */
		public static Cursor getAllProfileCursor()	{

			 Cursor c = App.bdd.query(TABLE_PROFILES, new String[] {COL_ID, COL_NAME, COL_SIZE, COL_TEAM, COL_WEIGHT, COL_DATE_NAISSANCE, COL_GENRE}, null, null, null, null, COL_NAME);
			 
			 return c;
	    }
	
		
		
		
		/**
		 * Runs in two steps. First it collects the distinct typeName values of sessions in which
		 * this profile has at least one result_values row with error = 0, ordered by
		 * test_sessions.categorie. Then, for each typeName, it fetches that profile's results of
		 * the type, newest session first, and keeps the top row.
		 */
		public static ArrayList<Result> getLastResultForEachTest(Profile p) {
			
			ArrayList<Result> results = new ArrayList<Result>();
			
			String [] selectTypeName = new String[] {
					"typeName"
			};
			
			String tables_typeName = ResultBDD.TABLE_RESULTS + ", test_sessions, result_values";
			String whereTypeName = ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST + " = test_sessions.id";
			whereTypeName += " AND result_values.resultId = " + ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_ID;
			whereTypeName += " AND " + ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE + " = " + p.getId();
			whereTypeName += " AND result_values.error = 0";
			// Grouping by typeName gives one row per type. Because of the join, a type counts only
			// if it has a value row with error 0.
			Cursor c = App.bdd.query(tables_typeName, selectTypeName, whereTypeName, null, "typeName", null, "test_sessions.categorie" );
			
			ArrayList<String> values = new ArrayList<String>();
			while(c.moveToNext()){
				values.add(c.getString(0));
		     }
			
			c.close();
			
			for(String s : values) {
				String [] selectCustom = new String[] {
						ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_ID,
						ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST,
						ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE,
						ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPARTICIPANT,
						ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_NBPASSAGE
				};
				
				
				// This second query has no result_values join, so the newest result of the type is
				// taken whatever its value rows hold.
				String tables = ResultBDD.TABLE_RESULTS + ", test_sessions";
				
				String where = ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDTEST + " = test_sessions.id";
				where += " AND " + ResultBDD.TABLE_RESULTS + "." + ResultBDD.COL_IDPROFILE + " = " + p.getId();
				where += " AND test_sessions.typeName = ?";
			
				// most recent session first
				c = App.bdd.query(tables, selectCustom, where, new String[] {String.valueOf(s)}, null, null, "test_sessions.date DESC");
				
				// At least one row exists, because s came from a result of this same profile. The
				// single moveToNext therefore lands on the newest session's result.
				c.moveToNext();
				// selectCustom lists the five results columns in NUM_COL order, which is what
				// CursorToResult reads by position.
				Result r = ResultBDD.CursorToResult(c);
				Tools.Log("typeName : "+s);
				Tools.Log(r.toString());
				results.add(r);
				c.close();
			}
			 
			 return results;
		}
}
