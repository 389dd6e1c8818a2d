/*
 * Runs a queue of processing jobs (Traitement rows) one at a time. checkMovie takes the next job
 * from TraitementBDD, marks it in progress, sets the static _isActif flag and starts the algorithm
 * chosen by the test session's category. Results come in through setResultSprint or
 * setResultCellule, which clear the flag, check that the test still exists, store the measured
 * values, notify listeners and call checkMovie again, so the queue drains by chaining. Progress
 * goes through onProgressAlgo to an OnAlgoEvent listener, and the measuring routines are declared
 * as native methods.
 */
package com.jalsalio.lloyd.fittests.run.controllers.manager;

import android.content.Context;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.controllers.tests.algo.AlgoCellules;
import com.jalsalio.lloyd.fittests.run.controllers.tests.algo.AlgoChronoAuto;
import com.jalsalio.lloyd.fittests.run.controllers.tests.algo.AlgoChronoManuel;
import com.jalsalio.lloyd.fittests.run.controllers.tests.algo.AlgoSprint;
import com.jalsalio.lloyd.fittests.run.models.Cellule;
import com.jalsalio.lloyd.fittests.run.models.CelluleBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.fittests.run.models.Traitement;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.jalsalio.lloyd.inapp.Inapp;
import com.jalsalio.lloyd.tools.Tools;

import java.io.File;
import java.util.ArrayList;

public class MTraitementBackground {
	
	public static final String tag = "MTraitementBackground";
	
	/**
	 * Called once per finished job, with the Traitement already saved through
	 * TraitementBDD.updateTraitement.
	 */
	public interface OnGetNewResults {
		public void onGetNewResults(Traitement traitement);
	}
	/**
	 * Several result listeners can be registered; each setResult call notifies them in
	 * registration order.
	 */
	private ArrayList<OnGetNewResults> listListenerOnGetNewResults = new ArrayList<OnGetNewResults>();
	
	/**
	 * Static, so it is shared by every instance: while true, checkMovie starts nothing, and only
	 * the setResult methods or the default case in checkMovie set it back to false.
	 */
	public static boolean _isActif = false;
		
	/**
	 * Single listener, told when the job about to start has the same id as the last job in
	 * TraitementBDD.
	 */
	public interface OnLastTraitementStart{
		public void onLastTraitementStart();
	}
	private OnLastTraitementStart listenerLastTraitement;
	
	
	/**
	 * Single listener for algorithm output; within this class only onAlgoProgress is called on it.
	 */
	public interface OnAlgoEvent{
		public void onAlgoGetCellulesValue(ResultValues rv, Result r, ArrayList<Cellule> cellules);
		public void onAlgoGetChronoAutoValue(ResultValues rv, Result r);
		public void onAlgoGetChronoManuelValue(ResultValues rv, Result r);
		public void onAlgoGetSprintValue(ResultValues rv, Result r);
		public void onAlgoProgress(int progress);
	}
	public OnAlgoEvent listenerAlgoEvent;
	
	public MTraitementBackground() {
		Tools.Log("Constructor");
	}
	
	
	/**
	 * Does nothing while another job is active. If the next job is also the last one, the last-job
	 * listener fires before processing begins, and status 1 is saved before any algorithm starts.
	 */
	public void checkMovie() {
		Tools.Log("checkMovie");	
		if(_isActif == false) {
			Tools.Log("OK");
			Traitement t = TraitementBDD.getNextTraitement();			
			if(t == null)
				Tools.Log("Pas de traitement a faire");
			else {
				Traitement tLast = TraitementBDD.getLastTraitement();	
				if(tLast != null && tLast.getId() == t.getId() && listenerLastTraitement != null)
					listenerLastTraitement.onLastTraitementStart();
				Tools.Log("Nouveau traitement");			
				Tools.Log(t.toString());
				
				t.setStatus(1); // Status est en cours
				TraitementBDD.updateTraitement(t);
				
				// Set before execute, so a checkMovie call made while the algorithm runs cannot
				// start a second job.
				_isActif = true;
				// Categories 1, 3 and 4 are those of the built-in tests seeded in
				// FitTests.createDefaultTest, and 2 selects the cell algorithm.
				switch(TestSessionsBDD.getTestSessionWithID(String.valueOf(t.getIdTest())).getCategorie()) {
					case 1 : // Sprint
						AlgoSprint algoSprint = new AlgoSprint(t);
						algoSprint.execute();
						Tools.Log("SPRINT");
						break;
					case 3 : // Chrono auto
						AlgoChronoAuto algoChronoAuto = new AlgoChronoAuto(t);
						algoChronoAuto.execute();
						Tools.Log("CHRONO_AUTO_AR");
						break;
					case 4 : // Chrono manuel
						AlgoChronoManuel algoChronoManuel = new AlgoChronoManuel(t);
						algoChronoManuel.execute();
						Tools.Log("CHRONO_MANUEL");
						break;
					case 2 : // Cellules
						AlgoCellules algoCellules = new AlgoCellules(t);
						algoCellules.execute();
						Tools.Log("CELLULES");
						break;
					default : // Le test n'existe plus : le traitement est en erreur et la file continue
						_isActif = false;
						t.setCommentaire(t.getCommentaire() + " - Erreur : Le test n'existe plus");
						t.isError = true;
						t.setStatus(-1);
						TraitementBDD.updateTraitement(t);
						// Moves straight on to the following job, one recursion level for each
						// consecutive job in this case.
						checkMovie();
						break;
				}
			}
		}
	}

	/**
	 * Handles the result of a job without cell data; setResultCellule repeats the same steps and
	 * also stores cells. The flag is cleared first so the closing checkMovie call can start the
	 * next job.
	 */
	public void setResultSprint(Traitement t, ResultValues rv, boolean isCancel) {
		Tools.Log("setNewResult");
		// Changer le status de l'algo actif pour le mettre a faux 
		_isActif = false;		
		
		// Both flags must end true. If the session is gone, or its type name no longer matches a
		// test in TestsBDD, a reason is appended to the comment and the job is set to status -1
		// with isError.
		boolean typeTestExist = false;
		boolean testExist = false;
		
		// Verification que le typeTest existe toujours
		if(TestSessionsBDD.getTestSessionWithID(String.valueOf(t.getIdTest())) == null) // Test existe plus
			t.setCommentaire(t.getCommentaire() + " - Erreur : Le test n'existe plus");
		else {
			testExist = true;
			TestSessions test = TestSessionsBDD.getTestSessionWithID(String.valueOf(t.getIdTest()));
			
			// Check test existe toujours
			if ( TestsBDD.getTestWithTypeName(test.getTypeName()) != null) {
				typeTestExist = true;
			}else {
				t.setCommentaire(t.getCommentaire() + " - Erreur : Le TypeTest n'existe plus");
			}
		}
		// Check test exist != null
		if( !(typeTestExist && testExist) ) {
			t.isError = true;
			t.setStatus(-1);
		}
		
		//-- Movie 
		File currentMovie = new File(t.getPathMovie());
		// The movie file is kept unless the recordVideo setting is false, and a missing setting
		// counts as true; this applies to cancelled and erroneous jobs as well.
		if(currentMovie.exists()) { // Movie existe bien
			// Verifier si la video doit etre enregistrer ou conserver
			if(App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE).getBoolean("recordVideo", true) == false)
				currentMovie.delete();
		}
		

		// A cancelled job stores no values and uses no free try, but it is still saved and
		// reported to listeners.
		if(isCancel == false) { // Test ne pas cancel

			// Creation et insertion du nouveau resultValue
			rv.setDate(System.currentTimeMillis());
			// The database id is narrowed to int and written into both rv and the job, which links
			// the job to its values; only a result without error then uses a free try.
			int idResultValues = (int) ResultValuesBDD.insertResultValues(rv);
			rv.setId(idResultValues);
			t.setIdResultValues(idResultValues);	
			
			// Check if rv iserror
			if(rv.isError() == false)
				// Check test OK
				countTry();

			
		}
		
		// Saved before listeners are notified and before the next job is started.
		TraitementBDD.updateTraitement(t);
		
		for(OnGetNewResults listenerNewResults : listListenerOnGetNewResults) 
			listenerNewResults.onGetNewResults(t);
			
		// Chains to the next queued job; _isActif is already false here, so a pending job starts
		// at once.
		checkMovie();
	}
	
	/**
	 * Same steps as setResultSprint, plus storing the cells, which happens only when the job is
	 * not cancelled.
	 */
	public void setResultCellule(Traitement t, ResultValues rv, boolean isCancel, ArrayList<Cellule> cels) {
		Tools.Log("setNewResult");
		// Changer le status de l'algo actif pour le mettre a faux 
		_isActif = false;		
		
		boolean typeTestExist = false;
		boolean testExist = false;
		
		// Verification que le typeTest existe toujours
		if(TestSessionsBDD.getTestSessionWithID(String.valueOf(t.getIdTest())) == null) // Test existe plus
			t.setCommentaire(t.getCommentaire() + " - Erreur : Le test n'existe plus");
		else {
			testExist = true;
			TestSessions test = TestSessionsBDD.getTestSessionWithID(String.valueOf(t.getIdTest()));
			
			// Check test existe toujours
			if ( TestsBDD.getTestWithTypeName(test.getTypeName()) != null) {
				typeTestExist = true;
			}else {
				t.setCommentaire(t.getCommentaire() + " - Erreur : Le TypeTest n'existe plus");
			}
		}
		// Check test exist != null
		if( !(typeTestExist && testExist) ) {
			t.isError = true;
			t.setStatus(-1);
		}
		
		//-- Movie 
		File currentMovie = new File(t.getPathMovie());
		if(currentMovie.exists()) { // Movie existe bien
			// Verifier si la video doit etre enregistrer ou conserver
			if(App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE).getBoolean("recordVideo", true) == false)
				currentMovie.delete();
		}
		

		if(isCancel == false) { // Test ne pas cancel

			// Creation et insertion du nouveau resultValue
			rv.setDate(System.currentTimeMillis());
			int idResultValues = (int) ResultValuesBDD.insertResultValues(rv);
			rv.setId(idResultValues);
			t.setIdResultValues(idResultValues);	
			
			// cels is only iterated when the job is not cancelled, where it must be non-null; each
			// cell gets the new ResultValues id before it is inserted.
			for(Cellule c : cels) {
				c.setIdResultValues(idResultValues);
				CelluleBDD.insertCellule(c);
			}
			
			
			// Check if rv iserror
			if(rv.isError() == false)
				// Check test OK
				countTry();

			
		}
		
		TraitementBDD.updateTraitement(t);
		
		for(OnGetNewResults listenerNewResults : listListenerOnGetNewResults) 
			listenerNewResults.onGetNewResults(t);
			
		checkMovie();
	}
		
	/**
	 * A measure uses up one free try.
	 */
	public static void countTry() {
		// Counts up to 3 and then stops: a stored value of 2 becomes 3, after which
		// FitTests.onClick_MainViewRun shows the purchase dialog, and a value of 3 or more is left
		// unchanged. The static Inapp.FIT_TESTS_NB_TRY is updated as well, so the home screen sees
		// the new count without reading preferences.
		if(App.c.getSharedPreferences("Inapp", Context.MODE_PRIVATE).getInt("FIT_TESTS_NB_TRY", 0) < 3) {// Nb essaie de runné depas pas 3 run. Sinon faut payer
			int newValueNbTryRun = App.c.getSharedPreferences("Inapp", Context.MODE_PRIVATE).getInt("FIT_TESTS_NB_TRY", 0) + 1;
			App.c.getSharedPreferences("Inapp", Context.MODE_PRIVATE).edit().putInt("FIT_TESTS_NB_TRY", newValueNbTryRun).commit();
			Inapp.FIT_TESTS_NB_TRY = newValueNbTryRun;
		}
	}

	// ----------------------------------------------------------------------------------------------------------
	// ------- Listener
	// ----------------------------------------------------------------------------------------------------------
	
	public void setOnGetNewResultsListener(OnGetNewResults listenerOnGetNewResults) {
		// Null is ignored; adding the same listener twice makes it fire twice, and remove drops
		// only the first copy.
		if(listenerOnGetNewResults != null)
			listListenerOnGetNewResults.add(listenerOnGetNewResults);
	}
	
	public void removeOnGetNewResultsListener(OnGetNewResults listenerOnGetNewResults) {
		if(listenerOnGetNewResults != null)
			listListenerOnGetNewResults.remove(listenerOnGetNewResults);
	}
	
	/**
	 * Replaces any previous listener, and null removes it.
	 */
	public void setOnLastTraitementListener(OnLastTraitementStart listenerLastTraitement) {
		this.listenerLastTraitement = listenerLastTraitement;
	}
	
	public void setOnAlgoEvent(OnAlgoEvent listener) {
		this.listenerAlgoEvent = listener;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// ------- Function
	// ----------------------------------------------------------------------------------------------------------
	// fonction progress algo
	public String onProgressAlgo(double values) {
		// values is scaled by 100 and truncated to int, so 0.456 gives 45; with no listener only
		// the log line runs, and null is always returned.
		Tools.Log("onProgressAlgo = " + values);
		if(listenerAlgoEvent != null)
			listenerAlgoEvent.onAlgoProgress((int) (values * 100));
		return null;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// ------- Native Function
	// ----------------------------------------------------------------------------------------------------------
	public native void initChronoAutoValue(double[] chronoValue);//Insertion des valeurs du test dans l'algo
	/**
	 * The bodies are in native code. Each init method takes the test's parameter array, and each
	 * get method takes a movie path and returns the results as doubles, with one pair for each of
	 * the four algorithm categories in checkMovie.
	 */
	public native double[]  getChronoAutoValue(String movieAddr);//Retourne les resultats
	
	public native void initCellulesValue(double[] CellulesValue);
	public native double[]  getCellulesValue(String movieAddr);
	
	public native void initChronoManuelValue(double[] chronoManuelValue);
	public native double[]  getChronoManuelValue(String movieAddr);
	
	public native void initSprintValue(double[] sprintValue);
	public native double[]  getSprintValue(String movieAddr);
	
	
}
