package com.jalsalio.lloyd.fittests.run.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;

public class TraitementBDD {
	
	/**
	 * Column positions read by CursorToTraitement. They must follow the order of SELECT exactly,
	 * because fields are read by index, not by name. A new column has to be added to both lists
	 * and to the insert and update maps.
	 */
	private static final int NUM_COL_ID 					= 0;
	private static final int NUM_COL_ID_TEST 			= 1;
	private static final int NUM_COL_ID_PROFILE 			= 2;
	private static final int NUM_COL_PATH_MOVIE 			= 3;
	private static final int NUM_COL_STATUS 				= 4;
	private static final int NUM_COL_COMMENTAIRE 		= 5;
	private static final int NUM_COL_DATE 				= 6;
	private static final int NUM_COL_NATIVE_CAMERA		= 7;
	private static final int NUM_COL_TYPE_TEST 			= 8;
	private static final int NUM_COL_FPS			 		= 9;
	private static final int NUM_COL_WIDTH_RECORD 		= 10;
	private static final int NUM_COL_HEIGTH_RECORD 		= 11;
	private static final int NUM_COL_ID_PARTICIPANT 		= 12;
	private static final int NUM_COL_ID_RESULT 			= 13;
	private static final int NUM_COL_ID_PASSAGE 			= 14;
	private static final int NUM_COL_DUREE 				= 15;
	private static final int NUM_COL_FOCAL 				= 16;
	private static final int NUM_COL_DISTANCE_CONES 		= 17;
	private static final int NUM_COL_FIRST_CONE 			= 18;
	private static final int NUM_COL_ID_RESULT_VALUES 	= 19;
	
	/**
	 * Names must match the table schema as spelled, including "heigthRecord".
	 */
	private static final String COL_ID 					= "id";
	private static final String COL_ID_TEST 				= "idTest";
	private static final String COL_ID_PROFILE 			= "idProfile";
	private static final String COL_PATH_MOVIE 			= "pathMovie";
	private static final String COL_STATUS 				= "status";
	private static final String COL_COMMENTAIRE 			= "commentaire";
	private static final String COL_DATE 				= "date";
	private static final String COL_NATIVE_CAMERA 		= "nativeCamera";
	private static final String COL_TYPE_TEST 			= "typeTest";
	private static final String COL_FPS			 		= "fps";
	private static final String COL_WIDTH_RECORD 		= "widthRecord";
	private static final String COL_HEIGTH_RECORD 		= "heigthRecord";
	private static final String COL_ID_PARTICIPANT 		= "idParticipant";
	private static final String COL_ID_RESULT 			= "idResult";
	private static final String COL_ID_PASSAGE 			= "idPassage";
	private static final String COL_DUREE 				= "duree";
	private static final String COL_FOCAL 				= "focal";
	private static final String COL_DISTANCE_CONES 		= "distanceCones";
	private static final String COL_DISTANCE_FIRST_CONE 	= "distanceFirstCone";
	private static final String COL_ID_RESULT_VALUES 	= "idResultValues";
	
	private static final String TABLE_TRAITEMENT_BACKGROUND  	=   "traitement_background";
	/**
	 * The order of this projection defines the indices above: position 0 is id and position 19 is
	 * idResultValues.
	 */
	private static final String[] SELECT = new String[] {COL_ID, COL_ID_TEST, COL_ID_PROFILE, COL_PATH_MOVIE, COL_STATUS, COL_COMMENTAIRE, 
								COL_DATE, COL_NATIVE_CAMERA, COL_TYPE_TEST, COL_FPS, COL_WIDTH_RECORD, COL_HEIGTH_RECORD,
								COL_ID_PARTICIPANT, COL_ID_RESULT, COL_ID_PASSAGE, COL_DUREE, COL_FOCAL, COL_DISTANCE_CONES, 
								COL_DISTANCE_FIRST_CONE, COL_ID_RESULT_VALUES};
	
	
	/**
	 * Cette méthode permet de convertir un curseur en traitement
	 * @param c : le curseur à convertir
	 * @return le traitement spécifié par les champs
	 */
	private static Traitement CursorToTraitement(Cursor c){
		//Si aucun élément n'a été retourné dans la requête, on renvoie null
		if (c == null || c.getCount() == 0)
			return null;
		// Maps the row the cursor currently points at, so the caller must move the cursor first.
		// It returns null only when the cursor holds no rows at all.
		//On créé le traitement
		Traitement newTraitement = new Traitement();
				
		//On récupère les résultats
		newTraitement.setId(c.getInt(NUM_COL_ID));
		newTraitement.setIdTest(c.getInt(NUM_COL_ID_TEST));
		newTraitement.setIdProfile(c.getInt(NUM_COL_ID_PROFILE));
		newTraitement.setPathMovie(c.getString(NUM_COL_PATH_MOVIE));
		newTraitement.setStatus(c.getInt(NUM_COL_STATUS));
		newTraitement.setCommentaire(c.getString(NUM_COL_COMMENTAIRE));
		newTraitement.setDate(c.getLong(NUM_COL_DATE));
		// Only a stored 1 maps to true; any other value reads as false. Insert and update write a
		// boolean, which SQLite stores as 1 or 0.
		newTraitement.setNativeCamera(c.getInt(NUM_COL_NATIVE_CAMERA) == 1);
		newTraitement.setTypeTest(c.getInt(NUM_COL_TYPE_TEST));
		newTraitement.setFps(c.getInt(NUM_COL_FPS));
		newTraitement.setWidthRecord(c.getInt(NUM_COL_WIDTH_RECORD));
		newTraitement.setHeigthRecord(c.getInt(NUM_COL_HEIGTH_RECORD));
		newTraitement.setIdParticipant(c.getInt(NUM_COL_ID_PARTICIPANT));
		newTraitement.setIdResult(c.getInt(NUM_COL_ID_RESULT));
		newTraitement.setIdPassage(c.getInt(NUM_COL_ID_PASSAGE));
		newTraitement.setDuree(c.getLong(NUM_COL_DUREE));
		newTraitement.setFocal(c.getDouble(NUM_COL_FOCAL));
		newTraitement.setDistanceCones(c.getDouble(NUM_COL_DISTANCE_CONES));
		newTraitement.setDistanceFirstCone(c.getDouble(NUM_COL_FIRST_CONE));
		newTraitement.setIdResultValues(c.getInt(NUM_COL_ID_RESULT_VALUES));
		// Each mapped row runs a further query for its plots, so every list method costs one extra
		// query per row.
		newTraitement.setPlots(PlotAlgoBDD.getAllPlotAlgosWithIDTraiement(newTraitement.getId()));
		//On renvoie le traitement créé
		return newTraitement;
	}
	
	/**
	 * Cette méthode permet de récupérer tous les traitement en cours 
	 * 
	 * */
	public static ArrayList<Traitement> getAllCurrentTraitement(){
		// Status 0 or 1 counts as current here, and -1 or 2 counts as finished in
		// getAllTraitementFinishWithIDTest. Rows are ordered by date ascending, oldest first.
		ArrayList<Traitement> list = new ArrayList<Traitement>();
		// enregistre tous les éléments dans un curseur
		Cursor c = App.bdd.query(TABLE_TRAITEMENT_BACKGROUND, 	//Nom de la table
								 SELECT, 				//Liste des colonnes à renvoyer
								 COL_STATUS + " = 0 OR "+COL_STATUS + " = 1 ", 			//WHERE
								 null, 							//Arguments du WHERE
								 null, 							//GROUP BY
								 null, 							//HAVING
								 COL_DATE, 				//ORDER BY
								 null);							//Pas de limite au niveau de SQL
		// ajout de ces éléments dans la liste
		while (c.moveToNext()){
			list.add(CursorToTraitement(c));
		}
		c.close();
		// retourne la liste
		return list;
	}
	
	/**
	 * Cette méthode permet de récupérer le dernier traitement ajouté
	 * @return le dernier traitement
	 * */
	public static Traitement getLastTraitement(){
		// Returns null when the table is empty. "Last" means the highest id, not the latest date.
		//Requête sur la table renvoyée un curseur
		
		Cursor c = App.bdd.query(TABLE_TRAITEMENT_BACKGROUND, 	//Nom de la table
				SELECT,	 				//Liste des colonnes à renvoyer
		        null, 			//WHERE
		        null, 					//Arguments du WHERE
		        null, 			//GROUP BY
		        null, 			//HAVING
		        COL_ID+" DESC", 			//ORDER BY
		        null);			//Pas de limite au niveau de SQL
		
		//On se place sur le premier élément
			c.moveToNext();
			//On créé le traitement
			Traitement theLastTraitement = CursorToTraitement(c);
		//On ferme le curseur
			c.close();			
			//On renvoie le résultat
		
	return theLastTraitement;
	}
	
	/**
	 * Cette méthode permet de compter les traitements en cours pour un résultat
	 * 
	 * */
	public static int getAllCurrentTraitementForIdResult(int idResult){
		// Counts current rows for one result. Each row is fully mapped, plots included, only to be
		// counted.
		ArrayList<Traitement> list = new ArrayList<Traitement>();
		// enregistre tous les éléments dans un curseur
		Cursor c = App.bdd.query(TABLE_TRAITEMENT_BACKGROUND, 	//Nom de la table
								 SELECT, 				//Liste des colonnes à renvoyer
								 " ( "+COL_STATUS + " = 0 OR "+COL_STATUS + " = 1 ) "
								 +" AND "+COL_ID_RESULT+" = "+idResult, 			//WHERE
								 null, 							//Arguments du WHERE
								 null, 							//GROUP BY
								 null, 							//HAVING
								 null, 							//ORDER BY
								 null);							//Pas de limite au niveau de SQL
		// ajout de ces éléments dans la liste
		while (c.moveToNext()){
			list.add(CursorToTraitement(c));
		}
		c.close();
		// retourne le nombre de traitements
		return list.size();
	}
	
	/**
	 * Cette méthode permet de savoir si le résultat est dans un traitement
	 * */
	public static boolean isInTraitement(int idResult){
		// Uses the same filter as the count method. It is true when at least one current row
		// refers to idResult.
		ArrayList<Traitement> list = new ArrayList<Traitement>();
		// enregistre tous les éléments dans un curseur
		Cursor c = App.bdd.query(TABLE_TRAITEMENT_BACKGROUND, 	//Nom de la table
								 SELECT, 				//Liste des colonnes à renvoyer
								 " ( "+COL_STATUS + " = 0 OR "+COL_STATUS + " = 1 ) "
								 +" AND "+COL_ID_RESULT+" = "+idResult, 			//WHERE
								 null, 							//Arguments du WHERE
								 null, 							//GROUP BY
								 null, 							//HAVING
								 COL_DATE, 				//ORDER BY
								 null);							//Pas de limite au niveau de SQL
		// ajout de ces éléments dans la liste
		while (c.moveToNext()){
			list.add(CursorToTraitement(c));
		}
		c.close();
		// retourne un boolean
		return (list.size() != 0);
	}
	
	/**
	 * Cette méthode permet de récupérer tous les traitement terminés pour un test
	 * 
	 * */
	public static ArrayList<Traitement> getAllTraitementFinishWithIDTest(int IdTest){
		// Finished rows for one test, oldest first. They are the sample for the remaining-time
		// estimate.
		ArrayList<Traitement> list = new ArrayList<Traitement>();
		// enregistre tous les éléments dans un curseur
		Cursor c = App.bdd.query(TABLE_TRAITEMENT_BACKGROUND, 	//Nom de la table
								 SELECT, //Liste des colonnes à renvoyer
								 " ( "+COL_STATUS + " = -1 OR "+COL_STATUS + " = 2 ) "
								 +" AND "+COL_ID_TEST+" = "+IdTest, //WHERE
								 null, //Arguments du WHERE
								 null, //GROUP BY
								 null, //HAVING
								 COL_DATE,  //ORDER BY
								 null);	//Pas de limite au niveau de SQL
		// ajout de ces éléments dans la liste
		while (c.moveToNext()){
			list.add(CursorToTraitement(c));
		}
		c.close();
		// retourne la liste
		return list;
	}
	
	/**
	 * Cette méthode permet de récupérer le temps moyen restant des traitements avec le même Id de test
	 * @param IdTest le id du test
	 * */
	public static String getTimeRestantForAllTraitementWithIDTest(int IdTest){
		// Stays null when the test has no current rows, so callers must handle a null string.
		String result = null;
		ArrayList<Traitement> list = new ArrayList<Traitement>();
		// enregistre tous les éléments dans un curseur
		Cursor c = App.bdd.query(TABLE_TRAITEMENT_BACKGROUND, 	//Nom de la table
								 SELECT, //Liste des colonnes à renvoyer
								 " ( "+COL_STATUS + " = 0 OR "+COL_STATUS + " = 1 ) "
								 +" AND "+COL_ID_TEST+" = "+IdTest, //WHERE
								 null, 							//Arguments du WHERE
								 null, 							//GROUP BY
								 null, 							//HAVING
								 COL_DATE, 				//ORDER BY
								 null);							//Pas de limite au niveau de SQL
		// ajout de ces éléments dans la liste
		while (c.moveToNext()){
			list.add(CursorToTraitement(c));
		}
		c.close();
		if (list.size() != 0){
			// il y a des traitement en cours
			
			// les traitements en cours
			int nbTraitementRestant = list.size();
			
			// calcul du temp restant à partir de la durée moyenne des traitements terminés du même test
			long timeMoyenUnTraitement = 0;
			// The list is reused and now holds the finished rows, while nbTraitementRestant keeps
			// the count of current rows.
			list = getAllTraitementFinishWithIDTest(IdTest);
			
			if (list.size() != 0){
				// The average uses long division and truncates: durations of 1000 and 1501 ms give
				// 1250 ms.
				for (Traitement tr : list)
					timeMoyenUnTraitement+=tr.getDuree();
				// calcul de la moyenne
				timeMoyenUnTraitement = timeMoyenUnTraitement / list.size();
				// Example: an average of 90000 ms with 3 current rows gives 270000 ms, which is
				// 4.5 minutes and rounds up to 5.
				float timeRestantMillis = (float)(timeMoyenUnTraitement * nbTraitementRestant);
				
				// mis en minute.
				int timeRestantMinutes = (int) Math.ceil(timeRestantMillis/1000f/60f);
				// The singular unit applies only to exactly 1. A total of 0 minutes, when every
				// finished duration is zero, uses the plural.
				if(timeRestantMinutes == 1)
					result = timeRestantMinutes+" "+XML.getString("result_unitMinute");
				else
					result = timeRestantMinutes+" "+XML.getString("result_unitMinutes");
			}else{
				// Current rows exist but no finished row for this test, so no average can be
				// taken.
				result = XML.getString("result_noEstimation");
			}
			
			
		}
		return result;
	}
	
	/***
	 * Cette méthode permet de récupérer le traitement en attente de traitement le plus vieux
	 * */
	public static Traitement getNextTraitement(){
		// Oldest current row across all tests, chosen by date. Returns null when no row has status
		// 0 or 1.
		//Requête sur la table renvoyée un curseur
		Cursor c = App.bdd.query(TABLE_TRAITEMENT_BACKGROUND, 	//Nom de la table
		    	SELECT,	 				//Liste des colonnes à renvoyer
		        COL_STATUS + " = 0 OR "+ COL_STATUS + " = 1 ", 			//WHERE
		        null,					//Arguments du WHERE
		        null, 			//GROUP BY
		        null, 			//HAVING
		        COL_DATE, 			//ORDER BY
		        null);			//Pas de limite au niveau de SQL
		
		//On se place sur le premier élément
		
			c.moveToNext();
			//On créé le traitement
			Traitement theNextTraitement = CursorToTraitement(c);
		//On ferme le curseur
			c.close();			
			//On renvoie le résultat
		
	return theNextTraitement;
	}
	
	/***
	 * Cette méthode permet de récupérer le traitement ayant l'id donné
	 * */
	public static Traitement getTraitementWithID(int idTraitement){
		// Returns null when no row has this id. The date ordering has no effect on a match by id.
		//Requête sur la table renvoyée un curseur
		Cursor c = App.bdd.query(TABLE_TRAITEMENT_BACKGROUND, 	//Nom de la table
		    	SELECT,	 				//Liste des colonnes à renvoyer
		    	COL_ID+" = "+idTraitement,  			//WHERE
                null,					//Arguments du WHERE
		        null, 			//GROUP BY
		        null, 			//HAVING
		        COL_DATE, 			//ORDER BY
		        null);			//Pas de limite au niveau de SQL
		
		//On se place sur le premier élément
		
			c.moveToNext();
			//On créé le traitement
			Traitement theNextTraitement = CursorToTraitement(c);
		//On ferme le curseur
			c.close();			
			//On renvoie le résultat
		
	return theNextTraitement;
	}
	
	/**
	 * Cette méthode permet d'insérer une Traitement dans la base de données.
	 * @param traitement : la traitement à insérer
	 * @return l'id de la nouvelle ligne ajouté
	 */
	public static long insertTraitement(Traitement traitement){
		//Créé un nouvel enregistrement de type ContentValue
		ContentValues values = new ContentValues();
		
		//Ajout des valeurs
		values.put(COL_ID_TEST, traitement.getIdTest());
		// id is not written, so the database assigns it. SQLiteDatabase.insert returns the new row
		// id, or -1 on failure. Plots are not written here, even though CursorToTraitement loads
		// them.
		values.put(COL_ID_PROFILE, traitement.getIdProfile());
		values.put(COL_PATH_MOVIE, traitement.getPathMovie());
		values.put(COL_STATUS, traitement.getStatus());
		values.put(COL_COMMENTAIRE, traitement.getCommentaire());
		values.put(COL_DATE, traitement.getDate());
		values.put(COL_NATIVE_CAMERA, traitement.isNativeCamera());
		values.put(COL_TYPE_TEST, traitement.getTypeTest());
		values.put(COL_FPS, traitement.getFps());
		values.put(COL_WIDTH_RECORD, traitement.getWidthRecord());
		values.put(COL_HEIGTH_RECORD, traitement.getHeigthRecord());
		values.put(COL_ID_PARTICIPANT, traitement.getIdParticipant());
		values.put(COL_ID_RESULT, traitement.getIdResult());
		values.put(COL_ID_PASSAGE, traitement.getIdPassage());
		values.put(COL_DUREE, traitement.getDuree());
		values.put(COL_FOCAL, traitement.getFocal());
		values.put(COL_DISTANCE_CONES, traitement.getDistanceCones());
		values.put(COL_DISTANCE_FIRST_CONE, traitement.getDistanceFirstCone());
		values.put(COL_ID_RESULT_VALUES, traitement.getIdResultValues());
		
		//On insère l'objet dans la BDD via le ContentValues
		return App.bdd.insert(TABLE_TRAITEMENT_BACKGROUND, null, values);
	}
	
	/**
	 * Cette méthode permet de supprimer une traitement dans la base de données.
	 * @param idTraitement : le traitement à supprimer
	 * @return le nombre de lignes supprimées
	 */
	public static int removeTraitementWithID(int idTraitement){
		//Suppression d'un traitement de la BDD grâce à l'ID
		return App.bdd.delete(TABLE_TRAITEMENT_BACKGROUND, COL_ID + " = " +idTraitement, null);
	}
	
	/**
	 * Cette méthode permet de mettre à jour une traitement dans la base de données.
	 * @param t : la traitement à mettre à jour.
	 * @return le nombre de ligne mis à jour
	 */
	public static int updateTraitement(Traitement t){
		//Créé un nouvel enregistrement de type ContentValue
		ContentValues values = new ContentValues();
			
		//Ajout des valeurs
		values.put(COL_ID_TEST, t.getIdTest());
		// Rewrites every column except id, matching on t.getId(). The result is the number of rows
		// changed, which is 0 when the id is absent.
		values.put(COL_ID_PROFILE, t.getIdProfile());
		values.put(COL_PATH_MOVIE, t.getPathMovie());
		values.put(COL_STATUS, t.getStatus());
		values.put(COL_COMMENTAIRE, t.getCommentaire());
		values.put(COL_DATE, t.getDate());
		values.put(COL_NATIVE_CAMERA, t.isNativeCamera());
		values.put(COL_TYPE_TEST, t.getTypeTest());
		values.put(COL_FPS, t.getFps());
		values.put(COL_WIDTH_RECORD, t.getWidthRecord());
		values.put(COL_HEIGTH_RECORD, t.getHeigthRecord());
		values.put(COL_ID_PARTICIPANT, t.getIdParticipant());
		values.put(COL_ID_RESULT, t.getIdResult());
		values.put(COL_ID_PASSAGE, t.getIdPassage());
		values.put(COL_DUREE, t.getDuree());
		values.put(COL_FOCAL, t.getFocal());
		values.put(COL_DISTANCE_CONES, t.getDistanceCones());
		values.put(COL_DISTANCE_FIRST_CONE, t.getDistanceFirstCone());
		values.put(COL_ID_RESULT_VALUES, t.getIdResultValues());
		
		//Met à jour l'objet dans la BDD via le ContentValues
		return App.bdd.update(TABLE_TRAITEMENT_BACKGROUND, values, COL_ID + " = " + t.getId(), null);
	}

	

}
