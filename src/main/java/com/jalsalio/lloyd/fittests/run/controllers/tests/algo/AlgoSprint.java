/*
 * Runs the sprint analysis of a recorded video as an AsyncTask and turns its nine output values
 * into a ResultValues. The constructor packs cone distances, camera settings and normalised plot
 * positions for initSprintValue, and doInBackground gets the values for the movie with
 * getSprintValue. onPostExecute reads the status code from values[8] and keeps only the split
 * times inside the test session's start–end range. It then updates the Traitement and reports
 * through the listener and setResultSprint. Status codes 3 to 8 each map to their own localized
 * message.
 */
package com.jalsalio.lloyd.fittests.run.controllers.tests.algo;

import android.os.AsyncTask;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.models.PlotAlgo;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.Traitement;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;

import java.io.File;
import java.util.Iterator;

public class AlgoSprint extends AsyncTask <Object, Object,Object> {
	// ===========================================================
	// Constants
	// ===========================================================
	// Erreur algo 
    static final int eReturn_ImpreciseModel       = 8;
    static final int eReturn_ImpreciseSpeed       = 7;
    static final int eReturn_NoMovement           = 3;
    static final int eReturn_NotEnoughPointsCourse= 4;
    static final int eReturn_NotEnoughPointsModel = 5;
    static final int eReturn_NotEnoughPointsSpeed = 6;
	// ===========================================================
	// Fields
	// ===========================================================
	private Traitement traitement;
	private boolean isCancel = false;
	/**
	 * Holds nine zeros until doInBackground replaces it. Indices 0 to 2 become value1 to value3,
	 * indices 3 to 7 the split times, and index 8 the status code.
	 */
	private double[] values;
	private long startTime = 0;
	
	// ===========================================================
	// Constructors
	// ===========================================================
	public AlgoSprint(Traitement _t){
		traitement=_t;
		//START
		this.values = new double[9];
        for (int i=0;i<9;i++){this.values[i]=0;}
		//INITIALISATION
        int currentIndex;
        PlotAlgo plot;
        // The size is fixed: five header slots plus room for six x,y plot pairs, so the loop below
        // fits at most six plots. Fewer plots leave trailing zeros.
        double[] val = new double[17];
        val[0] = traitement.getDistanceCones();
        val[1] = traitement.getDistanceFirstCone();
        
        if(traitement.isNativeCamera()){
        	val[2] = 0;
        }
        else{
        	val[2] = 1;
        }
        val[3] = traitement.getFocal();
        if(traitement.isNativeCamera()){
        	val[4] = 0;
        }
        else{
        	val[4] = traitement.getFps();
        }
        currentIndex = 5;
        Iterator<PlotAlgo> iterPlots = traitement.getPlots().iterator();
        while(iterPlots.hasNext()){
        	plot = iterPlots.next();
        	// The normalisation matches AlgoCellules: dividing by the last pixel index maps x =
        	// 1279 on a record 1280 pixels wide to 1.0.
        	val[currentIndex] = plot.getAlgoValueX()/(traitement.getWidthRecord()-1.0f);
        	val[currentIndex+1] = plot.getAlgoValueY()/(traitement.getHeigthRecord()-1.0f);
        	currentIndex = currentIndex+2;
        }
        App.traitementBG.initSprintValue(val);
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
		this.values = App.traitementBG.getSprintValue(traitement.getPathMovie());
		
		return null;
	}

	protected void onPostExecute(Object result){
		long timeTraitement = System.currentTimeMillis()-startTime;
		traitement.setDuree(timeTraitement);
		Tools.Log("onPostExecute");
		ResultValues rv = new ResultValues();
		Result r = ResultBDD.getResultWithID(traitement.getIdResult());
		
		if(this.values[8]==0){/*We have to catch all algo error here*/
			traitement.isError = false;
			if(r!=null){
				rv.setValue1(this.values[0]);
				rv.setValue2(this.values[1]);
				rv.setValue3(this.values[2]);
				// The session is looked up by the result's test id. Its start and end are strings
				// that must parse as integers, or parseInt throws.
				TestSessions currentTest = TestSessionsBDD.getTestSessionWithID(String.valueOf(r.getIdTest()));
				int start = Integer.parseInt(currentTest.getStart());
				int end = Integer.parseInt(currentTest.getEnd());
				// A split is kept only when its mark lies inside start..end, and T0 only when
				// start is 0. For start 10 and end 30, T10, T20 and T30 are set, while T0 and T40
				// are not.
				if(start==0){
					rv.setT0(this.values[3]);
				}
				if(start<=10 && end>=10){
					rv.setT10(this.values[4]);
				}	
				if(start<=20 && end>=20){
					rv.setT20(this.values[5]);
				}
				if(start<=30 && end>=30){
					rv.setT30(this.values[6]);
				}
				if(start<=40 && end>=40){
					rv.setT40(this.values[7]);
				}
				// The raw array is attached as well, so the unfiltered splits stay available to
				// anyone reading rv.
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
			
			// Codes 3 to 8 map to their own XML message keys. Code 1 leaves typeErreur null for
			// the cancel path, and unknown codes keep the generic message.
			switch((int)this.values[8]){
				case 1:
					//Cancel
					typeErreur = null;
					break;
				case 2:
					//Error
					typeErreur = XML.getString("runErrorException");
					break;
				case eReturn_NoMovement:
					typeErreur = XML.getString("runErrorNoMovement");
					break;
				case eReturn_NotEnoughPointsCourse:
					typeErreur = XML.getString("runErrorNotEnoughPointsCourse");
					break;
				case eReturn_NotEnoughPointsModel:
					typeErreur = XML.getString("runErrorNotEnoughPointsModel");
					break;
				case eReturn_NotEnoughPointsSpeed:
					typeErreur = XML.getString("runErrorNotEnoughPointsSpeed");
					break;
				case eReturn_ImpreciseSpeed:
					typeErreur = XML.getString("runErrorImpreciseSpeed");
					break;
				case eReturn_ImpreciseModel:
					typeErreur = XML.getString("runErrorImpreciseModel");
					break;
				
			
				default:
					break;
			}
			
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
			// A video deleted before processing only adds a suffix to the comment.
			File f = new File(traitement.getPathMovie());
			if(!f.exists()){
				traitement.setCommentaire(traitement.getCommentaire()+" - Vid\u00e9o supprim\u00e9 avant traitement !");
			}
			Tools.Log("idPassage = "+ traitement.getIdPassage());
		}
		Tools.Log("onAlgoFinish()");
		 // The listener receives rv and r (null when the row is missing) before setResultSprint
		 // stores the outcome along with the cancel flag.
		 if(App.traitementBG.listenerAlgoEvent != null){
        	App.traitementBG.listenerAlgoEvent.onAlgoGetSprintValue(rv, r);
        }
        
        App.traitementBG.setResultSprint(traitement,rv, this.isCancel);
		super.onPostExecute(result);
	}
}
