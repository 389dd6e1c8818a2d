/*
 * Runs the automatic stopwatch analysis of a recorded video as an AsyncTask. The constructor sends
 * five parameters to App.traitementBG.initChronoAutoValue, and doInBackground asks
 * getChronoAutoValue for the result for the movie. onPostExecute turns that result into a
 * ResultValues, updates the Traitement's duration, status and comment, notifies the listener and
 * passes everything to setResultSprint. Status 0 in values[0] means success, with values[1] as the
 * measured value; 1 is a user cancel and 2 an analysis exception.
 */
package com.jalsalio.lloyd.fittests.run.controllers.tests.algo;

import android.os.AsyncTask;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.Traitement;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;

import java.io.File;

public class AlgoChronoAuto extends AsyncTask <Object, Object,Object> {
	// ===========================================================
	// Fields
	// ===========================================================
	private Traitement traitement;
	private boolean isCancel = false;
	private double[] values;
	private long startTime = 0;
	// ===========================================================
	// Constructors
	// ===========================================================
	public AlgoChronoAuto(Traitement _t){
		traitement=_t;
		//START
		this.values = new double[2];
        this.values[0]=0;
        this.values[1]=0;
		//INITIALISATION
        double[] val = new double[5];
                
        // Slot 0 is 1 for a non-native camera and 0 for the native one, and slot 1 holds the fps
        // only in the non-native case; slots 2 to 4 are fixed constants.
        if(traitement.isNativeCamera()){
        	val[0] = 0;
        }
        else{
        	val[0] = 1;
        }
        if(traitement.isNativeCamera()){
        	val[1] = 0;
        }
        else{
        	val[1] = traitement.getFps();
        }
        
        val[2] = 44100f;//Fq ajout\u00e9e
        val[3] = 0.5f;
        val[4] = 0.5f;
        
        App.traitementBG.initChronoAutoValue(val);
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	protected void onPreExecute(){
		Tools.Log("onPreExecute");
		this.isCancel = false;
		startTime = System.currentTimeMillis();
		super.onPreExecute();
	}

	protected Object doInBackground(Object... params) {
		this.values = App.traitementBG.getChronoAutoValue(traitement.getPathMovie());	
		return null;
	}

	
	protected void onPostExecute(Object result){
		long timeTraitement = System.currentTimeMillis()-startTime;
		traitement.setDuree(timeTraitement);
		Tools.Log("onPostExecute");
		ResultValues rv=new ResultValues();
		Result r = ResultBDD.getResultWithID(traitement.getIdResult());
		// With status 0, the run counts only if the result row exists. Otherwise status -1 and
		// isError are set and rv is left untouched.
		Tools.Log("values[0] = "+ this.values[0]);
		if(this.values[0]==0){/*We have to catch all algo error here*/
			traitement.isError = false;
			if(r!=null){
				rv.setValue1(this.values[1]);
				rv.values = this.values;
				rv.setResultId(r.getId());
				rv.setPassageId(traitement.getIdPassage());
				Tools.Log("idPassage = "+ traitement.getIdPassage());
				traitement.setStatus(2);
			}else{
				traitement.setStatus(-1);
				traitement.isError = true;
			}
		}else{//GESTION ERREUR
			traitement.isError = true;
			traitement.setStatus(-1);
			String typeErreur = "Erreur non g\u00e9r\u00e9";
			
			switch((int)this.values[0]){
				case 1:
					//Cancel
					typeErreur = null;
					break;
				case 2:
					//Error
					typeErreur = XML.getString("runErrorException");
					break;
				default:
					break;
			}
			
			// A cancel writes the fixed cancel comment and sets isCancel, which is copied into rv
			// and also passed to setResultSprint.
			if(typeErreur==null){
				traitement.setCommentaire("Cancel() - Mesure annul\u00e9 par l'utilisateur");
				this.isCancel = true;
			} else {
				traitement.setCommentaire(typeErreur);
			}
			
			if(this.isCancel){
				rv.isCancel = true;
			}
			rv.setResultId(traitement.getIdResult());
			rv.setError(true);
			rv.setMessageError("result_Error");
			rv.setPassageId(traitement.getIdPassage());
			File f = new File(traitement.getPathMovie());
			if(!f.exists()){
				traitement.setCommentaire(traitement.getCommentaire()+" - Vid\u00e9o supprim\u00e9 avant traitement !");
			}
			Tools.Log("idPassage = "+ traitement.getIdPassage());
		}
		Tools.Log("onAlgoFinish()");
		 // No per-plot cells are built here; the callback and the stored result share the same rv
		 // object.
		 if(App.traitementBG.listenerAlgoEvent != null){
        	App.traitementBG.listenerAlgoEvent.onAlgoGetChronoAutoValue(rv, r);
        }
        
        App.traitementBG.setResultSprint(traitement,rv, this.isCancel);
		super.onPostExecute(result);
	}

}
