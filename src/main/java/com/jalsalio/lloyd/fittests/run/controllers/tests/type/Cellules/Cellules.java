/*
 * Runs one timed cell-passage test for a single profile in landscape. onCreate attaches the
 * profile to a resumed or newly inserted test session and result. testDepart sizes the plot
 * overlay to the camera preview and draws the plots if the camera and licence checks pass.
 * lancerTest starts a one-second countdown that begins recording on its third tick; recording
 * stops after maxTime or on the stop button, and onPause and annulerTest cancel both timers. When
 * the movie path arrives, the passage is saved and a processing job with the plot coordinates goes
 * to the background service, whose cell values are then listed.
 */
package com.jalsalio.lloyd.fittests.run.controllers.tests.type.Cellules;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.Tests;
import com.jalsalio.lloyd.fittests.run.models.Cellule;
import com.jalsalio.lloyd.fittests.run.models.CurrentTest;
import com.jalsalio.lloyd.fittests.run.models.Plot;
import com.jalsalio.lloyd.fittests.run.models.PlotAlgo;
import com.jalsalio.lloyd.fittests.run.models.PlotAlgoBDD;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.fittests.run.models.Traitement;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.jalsalio.lloyd.fittests.run.view.VPlot;
import com.jalsalio.lloyd.inapp.DialogInapp;
import com.jalsalio.lloyd.inapp.Inapp;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.Bip;
import com.jalsalio.lloyd.tools.ScreenSize;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Classe correspondant au classement d'un test machine {@link Activity}.<br>
 * Cet activité éffectue en premier lieu un décompte sonore et déclenche un compteur qui correspond au temps alloué pour faire le test.<br>
 * L'écran de l'activité montre une preview de la caméra ainsi que les placements préalable les cellules de positions.<br>
 * Le décompte est suivi d'un lançage de l'enregistrement vidéo et un arret correspondant au temps imparti. Si avant la fin du test l'utilisateur clique sur le button stop, l'enregistrement vidéo s'arrète.<br>
 */
public class Cellules extends Tests
{
	//TEMPS
	private long timeStopRecording = 0;
	/**
	 * Wall-clock milliseconds from Date.getTime(), stamped in start() after recording begins;
	 * onClickStopTest compares the click time with it, and while it is still 0 the difference is
	 * always above 1500 ms.
	 */
	private long timeStartRecording = 0;
	
	
	/**
	 * Fires once, maxTime after recording starts, to stop it; a cancelled java.util.Timer cannot
	 * schedule again, so videoRecordingIsStarted replaces it with a new instance for each run.
	 */
	private Timer timerDecompteMovie = new Timer();
	/**
	 * Drives the one-second countdown; lancerTest replaces it for the same reason, and the
	 * countdown task cancels it after its fourth tick.
	 */
	private Timer timerDecompteTest = new Timer();
	/**
	 * Longest recording in milliseconds (20 s) before timerTimeMovieRecorder stops it.
	 */
	private long maxTime = 20000;
	
	
	/**
	 * Binds the screen to one profile read from the idProfil extra, which must hold a numeric
	 * string because both branches below parse it with Integer.parseInt.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			idProfil = extras.getString("idProfil");
		}
		
		// INIT
		_pageName = "";
		_titlePage = "";
		_btnHelp = false;
		_helpPage = "run";
		_orientationIsLandscape = true;	
		_btnHome = true;
		
		// The restriction notice stays visible, with a white shadow, only when the stored
		// cameraExterne flag is set; otherwise it is removed from the layout.
		SharedPreferences pref = getSharedPreferences("parametrage",MODE_PRIVATE);
		boolean isCameraExterne = pref.getBoolean("cameraExterne", false);
		
		if(isCameraExterne)
		{
			TextView tv = (TextView) findViewById(R.id.textview_cameraExterneRestriction);
			tv.setShadowLayer(1.5f, -2, 2, Color.WHITE);
		}
		else
		{
			(findViewById(R.id.textview_cameraExterneRestriction)).setVisibility(View.GONE);
		}
		
		/*********************************************/
		// GESTION DE LA SESSION : RESUME TEST
		/*********************************************/
		if(TestSessionsBDD.currentIdTest != 0)
		{
			// A non-zero current session id means a session is open: its results are reloaded and
			// this profile's existing result is reused, so repeated runs add passages to the same
			// row.
			testResume = true;
			currentTest = TestSessionsBDD.getTestSessionWithID(String.valueOf(TestSessionsBDD.currentIdTest));
			currentTest.results = ResultBDD.getResultsWithIDTest(currentTest.getId());
			Result resultSelected = null;
			for(Result r : currentTest.results)
			{
				// First match wins; profile ids are compared as ints.
				if(r.getIdProfile() == Integer.parseInt(idProfil) )
				{
					resultSelected = r;
					break;
				}
			}
			// LE PROFIL EST ABSENT DU TEST EN COURS
			if(resultSelected == null)
			{
				// The profile is not yet in the session, so it joins as the next participant
				// numbered after the loaded results, e.g. 2 existing results give participant 3,
				// and the row is inserted to obtain its database id.
				Result r = new Result();
				r.setIdTest(currentTest.getId());
				r.setNbPassage(0);
				r.setIdParticipant(currentTest.results.size() + 1);
				r.setIdProfile(Integer.parseInt(idProfil));
				r.setProfile(ProfileBDD.getProfileWithID(idProfil));
				r.setId((int)ResultBDD.insertResult(r));
				currentTest.results.add(r);
				imageview_cmj_player_picture.setImageResource(R.drawable.resultat_photo_defaut);
				textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text")+ " "+ 1);
				currentResult = r;
				
				//Mise à jour du test session qu'il existe en bdd
				currentTest.setNbParticipants(currentTest.getNbParticipants() + 1);
				// Writes the incremented participant count back so the stored session matches its
				// results.
				TestSessionsBDD.updateTestSessions(currentTest);
					
					//AFFICHAGE DES CHAMPS de texte
					textview_cmj_player_name.setText(currentResult.getProfile().getName());
					loadImageProfilWithID(currentResult.getProfile().getId());

			}
			else
			{
				currentResult = resultSelected;
			}
		}
		else
		{
			/*********************************************/
			// INIT : TestSessions
			/*********************************************/
			currentTest = new TestSessions();
			// No open session: a new one is inserted first, because the result row below needs its
			// database id as idTest.
			currentTest.setDate(System.currentTimeMillis());
			currentTest.setId(0); //valeur mise à jour lors de l'insertion en bdd
			currentTest.setNbParticipants(0);
			currentTest.setNbPassages(0);
			currentTest.setTypeName(TestsBDD.currentTest.getTypeNom());
			currentTest.setName("...");
			currentTest.setCategorie(TestsBDD.currentTest.getCategorie());
			long idTest = TestSessionsBDD.insertTestSessions(currentTest);
			currentTest.setId((int) idTest); // Mise à jour de l'id en bdd
			/*********************************************/
			// init : Result
			/*********************************************/
			Result r = new Result();
			r.setIdTest(currentTest.getId());
			r.setNbPassage(0);
			r.setIdParticipant(1);
			r.setIdProfile(Integer.parseInt(idProfil));
			r.setProfile(ProfileBDD.getProfileWithID(idProfil));
			// In a fresh session the first participant is number 1; insertResult returns the row
			// id, cast to int.
			r.setId((int)ResultBDD.insertResult(r));
			currentResult = r;
			//////////////////////
			currentTest.results.add(r);
			//Mise à jour du test session qu'il existe en bdd
			currentTest.setNbParticipants(currentTest.getNbParticipants() + 1);
			// The participant count goes from 0 to 1 and is saved.
			TestSessionsBDD.updateTestSessions(currentTest);
		}
		
		
		// Built last, once currentTest holds its database id and its results.
		info_test = TPTest.getTestActivity(currentTest);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	/**
	 * Shows the next measure number (passages done plus one, or 1 with no result), then replaces
	 * the info area with a partial-result icon and the cancel message side by side with equal
	 * weights.
	 */
	@Override
	public void cancelTestTextInformation()
	{
		if(currentResult != null)
		{
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text")+ " " + (currentResult.getNbPassage()+1));
		}
		else
		{
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " 1");
		}
		progressBarAlgo = null;
		relativelayout_cmj_informations_test_mesure.removeAllViews();
		
		LinearLayout linearlayout_cancelText = new LinearLayout(this);
		linearlayout_cancelText.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams params_linearlayout_cancelText = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		ImageView imageview_cancel = new ImageView(this);
		imageview_cancel.setImageResource(R.drawable.resultat_partiel);
		// Icon height is 40 dp converted to pixels for the display density, e.g. 80 px at density
		// 2.
		LinearLayout.LayoutParams params_imageview_cancel = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
		params_imageview_cancel.weight = 1.0f;
		params_imageview_cancel.gravity = Gravity.CENTER;
		
		TextView textview_messageCancel = new TextView(this);
		textview_messageCancel.setText(XML.getString("resultCancel"));
		//Fond = transparent
		textview_messageCancel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		textview_messageCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.testRunTextSize));
		//Couleur du texte
		textview_messageCancel.setTextColor(getResources().getColor(R.color.app_texte_color));
		//Propriétés gravity
		LinearLayout.LayoutParams params_textview_messageCancel = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params_textview_messageCancel.weight = 1.0f;
		params_textview_messageCancel.gravity = Gravity.CENTER;
		
		linearlayout_cancelText.addView(imageview_cancel,params_imageview_cancel);
		linearlayout_cancelText.addView(textview_messageCancel,params_textview_messageCancel);
		
		relativelayout_cmj_informations_test_mesure.addView(linearlayout_cancelText,params_linearlayout_cancelText);
	}
	
	/**
	 * Replaces the info area with the exercise description, using 20 dp left padding and the run
	 * text size.
	 */
	@Override
	public void initTextInformation() 
	{
		progressBarAlgo = null;
		relativelayout_cmj_informations_test_mesure.removeAllViews();
		//Propriétés de textview information
		RelativeLayout.LayoutParams params_textview_information = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		//Ajout du contenu (sa value)
		TextView textview_information = new TextView(this);
		textview_information.setText(XML.getString("celluleExerciceDescription"));
		//Fond = transparent
		textview_information.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		//Padding
		textview_information.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), 0, 0, 0);
		textview_information.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.testRunTextSize));
		//Couleur du texte
		textview_information.setTextColor(getResources().getColor(R.color.app_texte_color));
		
		relativelayout_cmj_informations_test_mesure.addView(textview_information,params_textview_information);
	}

	/**
	 * Starts the countdown at once and then every second on a fresh Timer; recording itself is
	 * started by the countdown task, not here.
	 */
	@Override
	public void lancerTest() 
	{
		timerDecompteTest = new Timer();
		timerDecompteTest.scheduleAtFixedRate(new TimerDecompte(), 0, 1000);
		
		relativelayout_cmj_lancer_test.setVisibility(View.GONE);
		// Marks a capture as in progress and clears the plot markers drawn by testDepart.
		captureIsStart = true;
		relativelayout_plots.removeAllViews();
	}
	
	/**
	 * Restores the pre-launch controls and cancels both timers before stopping the camera, so
	 * neither can fire after the stop; cancelling an already cancelled Timer has no effect. Called
	 * on the main thread from the stop button and from timerTimeMovieRecorder.
	 */
	@Override
	public void stopRecording() 
	{
		Tools.Log("stopRecord()");
		disableInterfaceRecording(true);
		relativelayout_cmj_lancer_test.setVisibility(View.VISIBLE);
		textview_cmj_decompte.setVisibility(View.GONE);
		relativelayout_interface_test_gestion_profil.setVisibility(View.VISIBLE);
		relativelayout_interface_test_controle_mouvement_camera.setVisibility(View.GONE);
		timerDecompteTest.cancel();
		timerDecompteMovie.cancel();
		
		camera.stopRecord();
		isRecording = false;
	}

	/**
	 * Adds one VPlot marker per plot of the current test over the preview, then switches the
	 * controls to the pre-launch state with measure deletion dimmed and its click listener
	 * removed.
	 */
	private void drawPlots()
	{		
		for( Plot p: CurrentTest.plots)
		{
			// Preview
			RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			float size = XML.getSizePX(R.dimen.vplot_width);
			// Shifts the marker left by half its width so it is centred on previewX, e.g. previewX
			// 300 px with a 40 px marker gives 280.
			VPlot img = new VPlot(this, p.previewX - size /2 );
			img.setLayoutParams(img_params);
			relativelayout_plots.addView(img);
			

		}
		
		
		relativelayout_cmj_stop_test.setVisibility(View.GONE);
		relativelayout_interface_test_gestion_profil.setVisibility(View.GONE);
		relativelayout_interface_test_controle_mouvement_camera.setVisibility(View.VISIBLE);
		imageview_run_delete_measure.setAlpha(0.3f);
		relativelayout_run_delete_measure.setOnClickListener(null);
	}
	
	/**
	 * Prepares a run: detaches the algorithm listeners from the background service, clears the
	 * cancel flag, checks the camera and licence, and only after both checks shows the plots.
	 */
	@Override
	public void testDepart() 
	{
		progressBarAlgo = null;
		App.traitementBG.setOnAlgoEvent(null);
		App.traitementBG.setOnLastTraitementListener(null);
		
		// RAZ ERREUR + CANCEL
		userCancelCalcul = false;
		
		boolean erreur = false;
		// Only an external (non-native) camera needs a live connection; if it is not initialised
		// the run is blocked, but the error alert appears only when it is not currently
		// connecting.
		if(!camera.isNativeCamera())
		{
			if(!App.camera.isInit)
			{
				if(!App.camera.isInConnexion)
				{
					App.camera.showAlertErreur();
				}
				erreur = true;
			}
		}
		
		if(!erreur)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativelayout_plots.getLayoutParams();
			params.height = (int) ScreenSize.h_height();
			// Makes the overlay match the preview: height is the screen-height value and width
			// follows the preview ratio rounded up, e.g. 720 px at ratio 1.5 gives 1080 px,
			// centred horizontally.
			params.width = (int) Math.ceil((ScreenSize.h_height() * camera.getRatioPreview()));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			relativelayout_plots.setLayoutParams(params);
			relativelayout_plots.removeAllViews();
			relativelayout_cmj_informations_test_mesure.removeAllViews();
	
			
			// Licensed app: plots appear only while the subscription time check passes; otherwise
			// an alert is shown and a purchase recheck starts.
			if(App.inapp.isValidApplication())
			{
				if(App.inapp.checkTimeForSubscription())
				{
					//TEST VALIDE -> AFFICHE LES PLOTS
					drawPlots();
				}
				else
				{
					// Licence invalide
					new Alert(this, 
							XML.getString("inapp_title_error_delayConnexionInternet"), 
							XML.getString("inapp_text_error_delayConnexionInternet")).show();
					App.inapp.checkCurrentBuy();
				}
			}
			else
			{
				// Unlicensed app: plots are drawn while the try counter is below 3 (0, 1 or 2);
				// after that the purchase dialog is shown instead.
				if(Inapp.FIT_TESTS_NB_TRY < 3)
				{
					drawPlots();
				}
				else
				{
					new DialogInapp(this, false).show();
				}
			}
		}
	}
	
	/**
	 * Cancels any pending countdown and auto-stop task so none runs after the activity leaves the
	 * foreground; both fields start non-null, so the checks are only guards.
	 */
	@Override
	protected void onPause() 
	{
		//Arret du Timer si on quitte l'application
		if(timerDecompteMovie != null)
		{
			timerDecompteMovie.cancel();
		}
		if(timerDecompteTest != null)
		{
			timerDecompteTest.cancel();
		}
		super.onPause();
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
	}

	/**
	 * Cancels both timers before the base class cancels the test, so no countdown tick or
	 * auto-stop fires afterwards.
	 */
	@Override
	protected void annulerTest()
	{
		timerDecompteTest.cancel();
		timerDecompteMovie.cancel();
		super.annulerTest();
	}
	
	/**
	 * Ignores a stop click within 1500 ms of the recording start, e.g. a start at 10000 ms and a
	 * click at 11200 ms give 1200 and nothing happens; past that it hides the button, stops
	 * recording, cancels the timers and ends the capture.
	 */
	@Override
	public void onClickStopTest() 
	{	
		// retourne le nbr de milisecondes
		timeStopRecording = ((new Date().getTime()));
		if(timeStopRecording-timeStartRecording > 1500)
		{
			relativelayout_cmj_stop_test.setVisibility(View.GONE);
			stopRecording();
			if(timerDecompteMovie != null)
			{
				timerDecompteMovie.cancel();
			}
			if(timerDecompteTest != null)
			{
				timerDecompteTest.cancel();
			}
			captureIsStart = false;
		}
	}
	
	/**
	 * Called on the main thread by the countdown's third tick; starts the camera, arms the
	 * auto-stop, and only then stamps the start time that onClickStopTest checks.
	 */
	public void start()
	{
		Tools.Log("start");
		camera.startRecord();
		videoRecordingIsStarted();
		//RECUPERATION DU TEMPS CURRENT TIME
		timeStartRecording = ((new Date().getTime()));
	}
	
	/**
	 * Resets the cancel flag, marks recording as active, schedules timerTimeMovieRecorder to run
	 * once after maxTime on a new Timer, and shows the stop button.
	 */
	@Override
	public void videoRecordingIsStarted() 
	{
		movieIsCancel = false;
		isRecording = true;
		//LANCE LES TIMERS DE COMPTEUR QUI GERE l'arret au bout de X secondes (maxTime)
		timerDecompteMovie = new Timer();
		timerDecompteMovie.schedule(new timerTimeMovieRecorder(), maxTime);

		relativelayout_cmj_stop_test.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Handles the recorded movie. The passage is counted and saved whatever the path; processing
	 * is queued only for a movie file that exists, was not cancelled and whose activity is not
	 * finishing. The info area is then rebuilt and the controls re-enabled.
	 */
	@Override
	public void onGetMoviePath(final String moviePath) 
	{
		/*********************************************/
		//INIT DES VARIABLES GLOBALES 
		/*********************************************/	
		//INCREMENTATION Mesure
		currentResult.setNbPassage(currentResult.getNbPassage()+1);
		
		//TEXTVIEW
		if(currentResult != null)
		{
			// The label shows the count just incremented, e.g. 1 after the first recording.
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text")+ " "+ currentResult.getNbPassage());
		}
		else
		{
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text")+ " 1");
		}
		// Saves the new passage count before any processing is queued.
		ResultBDD.updateResult(currentResult);

		if(moviePath != null)
		{
			

			Tools.Log("PathMovie : " + moviePath);
			currentMovie = new File(moviePath);
			
			// A missing file, a cancelled movie or a finishing activity skips processing, but the
			// passage stays counted.
			if( currentMovie.exists() && !movieIsCancel && !isFinishing())
			{
				//INITIALISATION DU TRAITEMENT CORRESPONDANT AU RESULTAT DE CE TEST
				Traitement t = new Traitement();
				// New job with status 0 and typeTest 0, tied to the profile, session, participant,
				// result and passage, and carrying the recording's camera settings and movie path.
				t.setStatus(0);
				t.setIdProfile(currentResult.getIdProfile());
				t.setIdTest(currentTest.getId());
				t.setIdParticipant(currentResult.getIdParticipant());
				t.setIdResult(currentResult.getId());
				t.setIdPassage(currentResult.getNbPassage());
				t.setFocal(camera.getInformationCamera().focal);
				t.setPathMovie(currentMovie.getAbsolutePath());
				t.setDate(System.currentTimeMillis());
				t.setWidthRecord(camera.getInformationCamera().widthRecord);
				t.setHeigthRecord(camera.getInformationCamera().heightRecord);
				t.setFps(camera.getInformationCamera().fpsRecord);
				t.setNativeCamera(camera.getInformationCamera().isNativeCamera);
				t.setTypeTest(0);
				// The inserted job's id links each plot row stored below.
				lastIdTraitement = (int) TraitementBDD.insertTraitement(t);
				
				// INSERTION DES PLOTS ALGO en BDD
				for(Plot plot: CurrentTest.plots)
				{
					// Each plot is stored with its video coordinates (videoX, videoY), not the
					// preview position used for drawing.
					PlotAlgo plotAlgo = new PlotAlgo();
					plotAlgo.setIdTraitement(lastIdTraitement);
					plotAlgo.setAlgoValueX(plot.videoX);
					plotAlgo.setAlgoValueY(plot.videoY);
					PlotAlgoBDD.insertPlotAlgo(plotAlgo);
				}
				
				//ENVOIE au service
				App.traitementBG.setOnLastTraitementListener(this);
				App.traitementBG.checkMovie();
			}

			ResultBDD.updateResult(currentResult);
		}
		
		relativelayout_cmj_informations_test_mesure.removeAllViews();
		
		RelativeLayout.LayoutParams params_textview_information = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		//Ajout du contenu (sa value)
		TextView textview_information = new TextView(this);
		// The next-test hint appears only when more than one current job exists; with zero or one
		// the text is empty.
		if(TraitementBDD.getAllCurrentTraitement().size() <= 1)
		{
			textview_information.setText("");
		}
		else
		{
			textview_information.setText(XML.getString("test_nextTest"));
		}
		//Fond = transparent
		textview_information.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		//Padding
		textview_information.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), 0, 0, 0);
		textview_information.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.jumpScreenTextSize));
		//Couleur du texte
		textview_information.setTextColor(getResources().getColor(R.color.app_texte_color));
		
		relativelayout_cmj_informations_test_mesure.addView(textview_information,params_textview_information);
		
		//Réactive l'interface (Annuler et Resultats)
		disableInterfaceRecording(false);
		//Réactive l'effacement de mesure
		relativelayout_run_delete_measure.setOnClickListener(this);
		imageview_run_delete_measure.setAlpha(1.0f);
		
		// APPLICATION NON VALIDEE => POPUP INAPP
		if(!App.inapp.isValidApplication())
		{
			// Unlicensed app: a purchase dialog is shown 3 s later, posted through mainHandler
			// because Timer tasks run on the timer's own thread.
			Timer t = new Timer();
			SharedPreferences pref_inapp = getSharedPreferences("Inapp",MODE_PRIVATE);
			// A stored try count of exactly 3 builds the dialog with false, any other value with
			// true; it is shown only if the field is still non-null when the delay ends.
			if(pref_inapp.getInt("FIT_TESTS_NB_TRY", 0)==3 )
			{
				//Nouveau dialog inapp => reboucle
				this.dialogInapp = new DialogInapp(this, false);
				
				t.schedule(new TimerTask()
				{ 
					public void run() 
					{
						mainHandler.post(new Runnable() 
						{
							public void run() 
							{
								if(dialogInapp != null)
								dialogInapp.show();
							}
						});
					}
				}, 3000
			);
			}
			else
			{
				this.dialogInapp = new DialogInapp(this, true);
				t.schedule(new TimerTask()
				{ 
					public void run() 
					{
						mainHandler.post(new Runnable() 
						{
							public void run() 
							{
								if(dialogInapp != null)
								dialogInapp.show();
							}
						});
					}
				}, 3000
				);
			}
		}
	}
	
	/*********************************************/
	// ASYNC TASK => Quand l'algo est terminé je créé l'adapter pour la list view
	/*********************************************/
	@Override
	public void onAlgoGetCellulesValue(ResultValues rv, Result r, ArrayList<Cellule> cels) 
	{
		// Three outcomes: a valid result replaces the info area with the cell list, an error
		// replaces it with an incomplete-result icon and message, and a cancelled result leaves
		// the area unchanged. traitementAlgo is cleared in every case.
		Tools.Log("onAlgoFinish()");
		traitementAlgo = false;
			if(!rv.isCancel && !rv.isError())
			{
				//Créer une vue contenant les résultats
				relativelayout_cmj_informations_test_mesure.removeAllViews();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				View v = getViewForResult(rv, r, cels);
				relativelayout_cmj_informations_test_mesure.addView(v, params);
			}
			// ERREUR
			else if(!rv.isCancel)
			{
				Tools.Log("ERREUR ALGO DETECTE");
				relativelayout_cmj_informations_test_mesure.removeAllViews();
				
				LinearLayout linearlayout_erreur = new LinearLayout(this);
				
				linearlayout_erreur.setOrientation(LinearLayout.HORIZONTAL);
				RelativeLayout.LayoutParams params_linearlayout_erreur = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				
				ImageView img_resultat_incomplet = new ImageView(this);
				img_resultat_incomplet.setImageResource(R.drawable.resultat_incomplet);
				// 40 dp icon in pixels; the icon gets weight 3 and the text column weight 1.
				int taileImage = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
				LinearLayout.LayoutParams taileImage_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, taileImage);
				taileImage_params.weight = 3.0f;
				taileImage_params.gravity = Gravity.CENTER;
				
				LinearLayout linearlayout_textErreur = new LinearLayout(this);
				linearlayout_textErreur.setOrientation(LinearLayout.VERTICAL);
				linearlayout_textErreur.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				LinearLayout.LayoutParams params_linearlayout_textErreur = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params_linearlayout_textErreur.weight = 1.0f;
				params_linearlayout_textErreur.gravity = Gravity.CENTER;
				
				TextView tv_erreur = new TextView(this);
				tv_erreur.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				tv_erreur.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.jumpScreenTextSize));
				tv_erreur.setText(XML.getString("result_Error"));
				LinearLayout.LayoutParams tv_erreur_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearlayout_textErreur.addView(tv_erreur,tv_erreur_params);
				
				linearlayout_erreur.addView(img_resultat_incomplet,taileImage_params);
				linearlayout_erreur.addView(linearlayout_textErreur,params_linearlayout_textErreur);
				
				relativelayout_cmj_informations_test_mesure.addView(linearlayout_erreur,params_linearlayout_erreur);
			}
	}
	
	
	/**
	 * Inflates the results layout without a parent and fills its list with one row per cell
	 * through ICellulesTestResults; the caller supplies the layout params when it adds the view.
	 */
	@Override
	public View getViewForResult(ResultValues rv, Result r, ArrayList<Cellule> cels)
	{
		Tools.Log("getViewForResult");
		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.i_cellule_test_results,null, false);
		ListView listview_tests_results = (ListView) v.findViewById(R.id.listview_tests_results);
		ICellulesTestResults adapter = new ICellulesTestResults(this, R.layout.item_results_list_view_value3, cels);
		listview_tests_results.setAdapter(adapter);
		return v;
	}
	


	/*********************************************/
	// GESTION DES TIMERS
	/*********************************************/
	
	// DECOMPTE TEST
	private class TimerDecompte extends TimerTask
	{
		/**
		 * Created together with the task, so it posts to the looper of the thread that builds it,
		 * lancerTest here; UI changes go through it because run executes on the timer thread.
		 */
		private Handler mHandler = new Handler();
		private int nbPassage = 0;
		
		@Override
		public void run() 
		{
			// Four ticks one second apart, starting at 0 ms: ticks 1 to 3 show 3, 2 and 1 with a
			// short bip, tick 4 (at 3000 ms) hides the countdown, cancels the timer and plays a
			// longer bip, and any later run does nothing.
			if(nbPassage < 4)
			{
				nbPassage++;
				if(nbPassage == 4)
				{
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							textview_cmj_decompte.setVisibility(View.GONE);
							timerDecompteTest.cancel();
							
							Bip bipGener = new Bip();
							bipGener.generateBip((float) 1.0, 44100, 2000);
						}});
				}
				else
				{
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							textview_cmj_decompte.setVisibility(View.VISIBLE);
							textview_cmj_decompte.setText(String.valueOf(4-nbPassage));
						}});
					Bip bipGener = new Bip();
					// The short bip is generated directly on the timer thread, not posted.
					bipGener.generateBip((float) 0.2, 44100, 1000);
				}
				// Recording starts on tick 3 (at 2000 ms), while 1 is displayed, one second before
				// the final bip.
				if(nbPassage==3)
				{
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							start();
						}});
				}
			}
		}
	}		
	
	// MOVIE STOP
	class timerTimeMovieRecorder extends TimerTask
	{
		/**
		 * Runs once on the timer thread after maxTime and posts to the main thread the same stop
		 * steps as the button, without its 1500 ms check.
		 */
		public void run() 
		{	
			mainHandler.post(new Runnable() 
			{
				public void run() 
				{
					timeStopRecording = (new Date()).getTime();
					Tools.Log("stopRecording via timerTimeMovieRecorder");
					relativelayout_cmj_stop_test.setVisibility(View.GONE);
					stopRecording();
					captureIsStart = false;
				}
			});
		}
	}
	

}
