/*
 * Runs one cell-timing analysis of a recorded video as an AsyncTask and turns its output into a
 * ResultValues plus one Cellule per plot. Before execution, the constructor packs the cone
 * distances, camera settings and normalised plot positions and passes them to
 * App.traitementBG.initCellulesValue. doInBackground then gets the analysis values for the movie
 * path. onPostExecute reads the status code in values[0], sets the Traitement's duration, status
 * and comment, notifies the optional listener and finally calls setResultCellule.
 */
package com.jalsalio.lloyd.fittests.run.controllers.tests.algo;

import android.os.AsyncTask;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.models.Cellule;
import com.jalsalio.lloyd.fittests.run.models.PlotAlgo;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.Traitement;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AlgoCellules extends AsyncTask <Object, Object,Object> {
	// ===========================================================
	// Fields
	// ===========================================================
	private Traitement traitement;
	private boolean isCancel = false;
	/**
	 * Holds eleven zeros until doInBackground replaces the whole array. Index 0 is the status
	 * code, index 1 the main value and index 2 onward the passage times per plot.
	 */
	private double[] values;
	private long startTime = 0;
	// ===========================================================
	// Constructors
	// ===========================================================
	public AlgoCellules(Traitement _t){
		traitement=_t;
		//START
		this.values = new double[11];
        for (int i=0;i<values.length;i++){this.values[i]=0;}
		//INITIALISATION
        int currentIndex;
        PlotAlgo plot;
        // There are five header slots followed by one x,y pair per plot, so three plots give 5 + 6
        // = 11 entries.
        double[] val = new double[5+(traitement.getPlots().size()*2)];
        val[0] = traitement.getDistanceCones();
        val[1] = traitement.getDistanceFirstCone();
        
        // Slot 2 is 0 for the native camera and 1 otherwise; slot 4 carries the fps only for the
        // non-native camera.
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
        	// Positions are divided by the last pixel index. On a record 1920 pixels wide, x =
        	// 1919 becomes 1.0 and x = 960 about 0.5003.
        	val[currentIndex] = plot.getAlgoValueX()/(traitement.getWidthRecord()-1.0f);
        	val[currentIndex+1] = plot.getAlgoValueY()/(traitement.getHeigthRecord()-1.0f);
        	currentIndex = currentIndex+2;
        }
        App.traitementBG.initCellulesValue(val);
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	protected void onPreExecute(){
		Tools.Log("onPreExecute");
		this.isCancel = false;
		// This starts the timer that onPostExecute reads to store the processing duration on the
		// Traitement.
		startTime = System.currentTimeMillis();
		super.onPreExecute();
	}

	protected Object doInBackground(Object... params) {
		this.values = App.traitementBG.getCellulesValue(traitement.getPathMovie());
		return null;
	}

	protected void onPostExecute(Object result){
		long timeTraitement = System.currentTimeMillis()-startTime;
		traitement.setDuree(timeTraitement);
		Tools.Log("onPostExecute");
		ResultValues rv = new ResultValues();
		Result r = ResultBDD.getResultWithID(traitement.getIdResult());
		
		if(this.values[0]==0){/*We have to catch all algo error here*/
			traitement.isError = false;
			// Status 0 still needs the stored result row. If ResultBDD has no row for the id, the
			// Traitement gets status -1 and isError, but rv is never given an error flag.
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
			
			// Code 1 means cancel and leaves typeErreur null. Code 2 uses the localized exception
			// text, and any other non-zero code keeps the generic message.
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
			// A missing video file only extends the comment; the error result is reported either
			// way.
			File f = new File(traitement.getPathMovie());
			if(!f.exists()){
				traitement.setCommentaire(traitement.getCommentaire()+" - Vid\u00e9o supprim\u00e9 avant traitement !");
			}
			Tools.Log("idPassage = "+ traitement.getIdPassage());
		}
		Tools.Log("onAlgoFinish()");
		int nbValue = traitement.getPlots().size();
		ArrayList<Cellule> cels=new ArrayList<Cellule>();
		
		Tools.Log("rv id = "+rv.getId());
        // values[2+i] is the passage time at cone i+1; an analysis that failed gives no cell.
        for(int i=0;i<nbValue && !rv.isError();i++){
        	Cellule cel=new Cellule();
        	cel.setNumPlot(i+1);
        	cel.setPassageTime((float)values[2+i]);
        	cels.add(cel);
        }
        
        // When a listener is set, it receives rv, the row r (null if it was not found) and the
        // cells before setResultCellule gets them.
        if(App.traitementBG.listenerAlgoEvent != null){
        	App.traitementBG.listenerAlgoEvent.onAlgoGetCellulesValue(rv, r, cels);
        }
        App.traitementBG.setResultCellule(traitement,rv, this.isCancel,cels);
		super.onPostExecute(result);
	}

}
