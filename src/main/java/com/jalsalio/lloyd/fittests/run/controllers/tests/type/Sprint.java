/*
 * Runs one sprint measurement for a single profile, from choosing or creating a test session to
 * the recording and the background analysis of that recording. onCreate resumes the session held
 * in TestSessionsBDD.currentIdTest, or inserts a new one, and attaches a Result row for the
 * profile. testDepart checks the camera and the in-app licence before drawing the cone pins.
 * lancerTest starts a 50 ms countdown task that beeps and then calls start(). start() records
 * until the user stops or until a T2 timer fires. onGetMoviePath stores a Traitement with its
 * plots and hands it to App.traitementBG, whose callback onAlgoGetSprintValue shows the split
 * times or an error.
 */
package com.jalsalio.lloyd.fittests.run.controllers.tests.type;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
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
 * The screen flow depends on the shared fields of Tests, such as currentTest, currentResult,
 * camera, captureIsStart and isRecording. This class fills them in and reads them back across its
 * callbacks.
 */
public class Sprint extends Tests
{
	/**
	 * T1 is a time offset in seconds from the end of the countdown, and it can be negative. T2
	 * starts in seconds but is turned into milliseconds for the auto-stop timer. Both are set only
	 * when a timerDecompteTestAndBip is built.
	 */
	private float T1, T2;
	
	/**
	 * These are wall-clock milliseconds. Their difference decides whether a manual stop is
	 * accepted in onClickStopTest.
	 */
	private long timeStopRecording = 0;
	private long timeStartRecording = 0;
	
	/**
	 * A cancelled java.util.Timer cannot schedule again, so lancerTest and videoRecordingIsStarted
	 * put a fresh Timer in these fields before each use.
	 */
	private Timer timerDecompteMovie = new Timer();
	private Timer timerDecompteTest = new Timer();
	
	
	// ON CREE L'ACTIVITE
	@Override
	protected void onCreate(Bundle bundleActivity)
	{
		// The views used below are set up by the parent's onCreate, so this call has to come
		// first.
		super.onCreate(bundleActivity);
		
		vimagetext_replacePlots.setVisibility(View.VISIBLE);
		runMessageALIGNERCROIX.setVisibility(View.VISIBLE);
		
		// We get the current profil
		Bundle extras = getIntent().getExtras();
		// Integer.parseInt is used on idProfil further down, so the extra must hold a decimal
		// integer.
		if (extras != null)
		{
			idProfil = extras.getString("idProfil");
		}
		
		_pageName = "";
		_titlePage = "";
		_btnHelp = true;
		_helpPage = "run";
		_orientationIsLandscape = true;
		_btnHome = true;
		
		SharedPreferences settings = getSharedPreferences("parametrage", MODE_PRIVATE);
		Boolean isCameraExterne = settings.getBoolean("cameraExterne", false);
		if (isCameraExterne)
		{
			TextView textview = (TextView) findViewById(R.id.textview_cameraExterneRestriction);
			textview.setShadowLayer(1.5f, -2, 2, Color.WHITE); 
		}
		else
		{
			TextView textview = (TextView) findViewById(R.id.textview_cameraExterneRestriction);
			textview.setVisibility(View.GONE);
		}
		
		// ON VERIFIE SI ON EST DANS UN TEST RESUME
		if(TestSessionsBDD.currentIdTest != 0)
		{
			// Resume path: reload the stored session and all its results so the profile can be
			// found among them.
			testResume = true;
			currentTest = TestSessionsBDD.getTestSessionWithID(String.valueOf(TestSessionsBDD.currentIdTest));
			currentTest.results = ResultBDD.getResultsWithIDTest(currentTest.getId());
			
			
			// VERIFICATION DE LA PRESENCE DU RESULTAT
			Result result_profileIsInBase = null;
			// The first Result whose profile id matches is reused, so the same profile is not
			// registered twice in one session.
			for(Result r: currentTest.results)
			{
				if(r.getIdProfile() == Integer.parseInt(idProfil))
				{
					result_profileIsInBase = r;
					break;
				}
			}
			
			// La personne n'est pas dans la base de donnée
			// Je créé un objet Result
			if(result_profileIsInBase == null)
			{
				// This profile is new to the session. Its participant number is one more than the
				// current result count: for example, 2 existing results give participant 3. The
				// row is inserted right away so that it has an id before any pass refers to it.
				Result result = new Result();
				
				// j'attribue l'id Test
				result.setIdTest(currentTest.getId());
				
				// j'attribue le nombre de passage
				result.setNbPassage(0);
				
				// j'attribue l'id Participant
				result.setIdParticipant(currentTest.results.size() + 1);
				
				// J'attribue l'id Profil
				result.setIdProfile(Integer.parseInt(idProfil));
				result.setProfile(ProfileBDD.getProfileWithID(idProfil));
				
				// J'insère en base de donnée l'objet
				result.setId((int)ResultBDD.insertResult(result));
				
				// J'insère l'objet à la liste
				currentTest.results.add(result);
				
				// J'initialise la photo par défaut
				imageview_cmj_player_picture.setImageResource(R.drawable.resultat_photo_defaut);

				// ON AFFICHE LE TEXT
				textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " 1");
				
				// The participant count of the session goes up by one and is saved, so the stored
				// session matches the list held in memory.
				currentResult = result;
				
				// ON AJOUTE UN REPONDANT
				currentTest.setNbParticipants(currentTest.getNbParticipants() + 1);
				// ON UPDATE LA TABLE TEST
				TestSessionsBDD.updateTestSessions(currentTest);
				
				textview_cmj_player_name.setText(currentResult.getProfile().getName());
				loadImageProfilWithID(currentResult.getProfile().getId());
			}
			else
			{
				// La personne est dans la base de donnée
				
				// J'insère l'objet Result
				currentResult = result_profileIsInBase;
			}
			
			// When testResume is true, initCustom does nothing, so a resumed session keeps its
			// stored type and distances.
			initCustom();

		}
		else
		{

			// CREATION D'UN NOUVEAU TEST
			
			// J'insère le test
			currentTest = new TestSessions();
			// The id is 0 only until the insert below returns the real row id. The Result needs
			// that id, so the insert has to happen before the Result is built.
			currentTest.setDate(System.currentTimeMillis());
			currentTest.setId(0); 
			currentTest.setNbParticipants(0);
			currentTest.setNbPassages(0);
			currentTest.setTypeName(TestsBDD.currentTest.getTypeNom());
			currentTest.setName("...");
			currentTest.setCategorie(TestsBDD.currentTest.getCategorie());
			long idTest = TestSessionsBDD.insertTestSessions(currentTest); 
			currentTest.setId((int)idTest);
			
			// j'insère le résultat
			Result r = new Result();
			r.setIdTest(currentTest.getId());
			r.setNbPassage(0);
			// The first participant of a new session is always number 1.
			r.setIdParticipant(1);
			r.setIdProfile(Integer.parseInt(idProfil));
			r.setProfile(ProfileBDD.getProfileWithID(idProfil));
			r.setId((int)ResultBDD.insertResult(r));
			currentResult = r;
			
			currentTest.results.add(r);
			
			currentTest.setNbParticipants(currentTest.getNbParticipants() + 1);
			
			// on modifie le test
			TestSessionsBDD.updateTestSessions(currentTest);
			

			initCustom();
		}
		
		// On recupere le test
		info_test = TPTest.getTestActivity(currentTest);
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
	}
	
	// AFFICHE LORSQUE UN LA REECUTION EST ANNULE
	@Override
	public void cancelTestTextInformation()
	{
		
		// The label shows the number of the next attempt, which is the passes done plus one: after
		// 2 passes it reads "… 3".
		if (currentResult != null)
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " " + (currentResult.getNbPassage() + 1));
		else
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " 1");
		// Setting progressBarAlgo to null drops the reference to any progress view from an earlier
		// calculation before the area is cleared.
		progressBarAlgo = null;
		
		// The measure area shows one thing at a time, so every panel builder first empties it.
		relativelayout_cmj_informations_test_mesure.removeAllViews();
		
		LinearLayout linearlayout_cancelText = new LinearLayout(this);
		linearlayout_cancelText.setOrientation( LinearLayout.HORIZONTAL);
		
		RelativeLayout.LayoutParams params_linearlayout_cancelText = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		
		ImageView imageview_cancel = new ImageView(this);
		imageview_cancel.setImageResource(R.drawable.resultat_partiel);
		LinearLayout.LayoutParams params_imageview_cancel = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
		params_imageview_cancel.weight = 1;
		params_imageview_cancel.gravity = Gravity.CENTER;
		
		TextView textview_messageCancel = new TextView(this);
		textview_messageCancel.setText(XML.getString("resultCancel"));
		textview_messageCancel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		textview_messageCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.testRunTextSize));
		textview_messageCancel.setTextColor(getResources().getColor(R.color.app_texte_color));
		LinearLayout.LayoutParams params_textview_messageCancel = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params_textview_messageCancel.weight = 1;
		params_textview_messageCancel.gravity = Gravity.CENTER;
		
		

		
		linearlayout_cancelText.addView(imageview_cancel, params_imageview_cancel);
		linearlayout_cancelText.addView(textview_messageCancel, params_textview_messageCancel);
		relativelayout_cmj_informations_test_mesure.addView(linearlayout_cancelText, params_linearlayout_cancelText);
		
	}
	
	// AFFICHE AVANT QUE LE JOUEUR ENREGISTRE
	@Override
	public void initTextInformation()
	{
		// This builds the panel shown before recording. It tells the user the start and end
		// distances of the session.
		progressBarAlgo = null;
		
		
		relativelayout_cmj_informations_test_mesure.removeAllViews();
		
		RelativeLayout.LayoutParams params_textview_information = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView textview_information = new TextView(this);
		// The sentence is built from three localized pieces with the start and end distances in
		// between, so those strings must have the spaces and wording that fit around the numbers.
		textview_information.setText(XML.getString("runExerciceDescription_beforeStartPoint") + " " + currentTest.getStart() + XML.getString("runExerciceDescription_betweenStartAndEndPoint") + " " + currentTest.getEnd() + XML.getString("runExerciceDescription_afterEndPoint"));
		textview_information.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		textview_information.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), 0, 0, 0);
		textview_information.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.testRunTextSize));
		textview_information.setTextColor(getResources().getColor(R.color.app_texte_color));
		
		relativelayout_cmj_informations_test_mesure.addView(textview_information, params_textview_information);
	}
	
	// PERMET DE LANCER LE COMPTE A REBOUR ET LA VIDEO
	@Override
	public void lancerTest()
	{
		// A new timer is needed because annulerTest, stopRecording or onPause may have cancelled
		// the previous one. The task ticks every 50 ms from now on. Its constructor also computes
		// T1 and T2.
		timerDecompteTest = new Timer();
		timerDecompteTest.scheduleAtFixedRate(new timerDecompteTestAndBip(), 0, 50);
		
		relativelayout_cmj_lancer_test.setVisibility(View.GONE);
		
		// Any cone pins drawn by drawPlots are cleared once the countdown starts.
		captureIsStart = true;
		relativelayout_plots.removeAllViews();
	}
	
	// LORSQUE L'ON ENREGISTRE ON RECOIS UN STOP RECORD
	@Override
	public void stopRecording()
	{
		Tools.Log("stopRecord()");
		// The true argument is passed to the parent's disableInterfaceRecording, and
		// onGetMoviePath later calls it with false.
		disableInterfaceRecording(true);
		
		relativelayout_cmj_lancer_test.setVisibility(View.VISIBLE);
		
		textview_cmj_decompte.setVisibility(View.GONE);
		relativelayout_interface_test_gestion_profil.setVisibility(View.VISIBLE);
		relativelayout_interface_test_controle_mouvement_camera.setVisibility(View.GONE);

		// Both timers are cancelled, so an auto-stop from timerTimeMovieRecorder cannot fire after
		// a manual stop, and the reverse.
		timerDecompteTest.cancel();
		timerDecompteMovie.cancel();
		
		// The saved file is expected back through onGetMoviePath, which starts the analysis.
		camera.stopRecord();
		
		isRecording = false;
	}
	
	// AFFICHE LES PLOTS SUR LA PREVISUALISATION
	private void drawPlots()
	{
		// Each pin is centred on the preview point of its plot. For example, a 48 px pin at
		// previewX 300 gets x = 300 - 24 = 276.
		int imageSize = XML.getSizePX(R.dimen.pin_size);
		for(Plot p: CurrentTest.plots)
		{
			RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(imageSize, imageSize);
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.profil_repert);
			
			float marginLeft;
			float marginTop;
			
			SharedPreferences settings = getSharedPreferences("parametrage", MODE_PRIVATE);
			Boolean isCameraExterne = settings.getBoolean("cameraExterne", false);
			
			if(isCameraExterne) // CAMERA EXTERNE
			{
				// Both camera modes place the pin with the same formula.
				marginLeft = p.previewX - imageSize / 2.0f;
				marginTop = p.previewY - imageSize / 2.0f;
			}
			else
			{
				marginLeft = p.previewX - imageSize / 2.0f;
				marginTop = p.previewY - imageSize / 2.0f;
			}
			
			img.setLayoutParams(img_params);
			img.setX(marginLeft);
			img.setY(marginTop);
			
			relativelayout_plots.addView(img);
			
		}
		
		// Once the pins are shown, the delete-measure control is dimmed and has no listener.
		// onGetMoviePath turns it back on after a recording.
		relativelayout_cmj_stop_test.setVisibility(View.GONE);
		relativelayout_interface_test_gestion_profil.setVisibility(View.GONE);
		relativelayout_interface_test_controle_mouvement_camera.setVisibility(View.VISIBLE);
		imageview_run_delete_measure.setAlpha(0.3f);
		relativelayout_run_delete_measure.setOnClickListener(null);
		
	}
	
	// APPEL QUAND L'APP EST LANCE
	@Override
	public void testDepart()
	{
		progressBarAlgo = null;
		
		// This removes the listeners that onGetMoviePath registers for an earlier pass, so
		// leftover algorithm events are not sent to this screen.
		App.traitementBG.setOnAlgoEvent(null);
		App.traitementBG.setOnLastTraitementListener(null);
		userCancelCalcul = false;
		
		boolean erreur = false;
		
		// With an external camera, work goes on only once App.camera is initialized. The error
		// alert is shown only if no connection attempt is under way.
		if(!camera.isNativeCamera() && !App.camera.isInit)
		{
			if(App.camera.isInConnexion == false)
				App.camera.showAlertErreur();
			
			erreur = true;
		}
		
		if(erreur == false)
		{
			// The pin overlay gets the preview's aspect ratio, centred horizontally. For example,
			// a height of 720 px and a ratio of 4/3 give a width of ceil(960) = 960 px.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)relativelayout_plots.getLayoutParams();
			params.height = (int)ScreenSize.h_height();
			params.width = (int)(Math.ceil(ScreenSize.h_height() * camera.getRatioPreview()));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			relativelayout_plots.setLayoutParams(params);
			
			relativelayout_plots.removeAllViews();
			relativelayout_cmj_informations_test_mesure.removeAllViews();
			
			
			// A valid application needs a current subscription check before pins are drawn. If the
			// check fails, the user sees an alert and a purchase check is started instead.
			if(App.inapp.isValidApplication()) // Si l'application est lite ou full
			{
				if(App.inapp.checkTimeForSubscription()) // On verifie l'abonnement
				{
					drawPlots();
				}
				else // On affiche un message d'alerte
				{
					new Alert(this, XML.getString("inapp_title_error_delayConnexionInternet"), XML.getString("inapp_text_error_delayConnexionInternet")).show();
					
					App.inapp.checkCurrentBuy();
				}
			}
			else
			{
				// Without a valid application, only the first three tries draw the pins. From the
				// third try on, the purchase dialog opens.
				if(Inapp.FIT_TESTS_NB_TRY < 3) // Je vérifie que j'ai atteint les 3 tests GRATUITES
				{
					drawPlots();
				}
				else // Sinon
				{
					 new DialogInapp(this, false).show();
				}
			}
		}
	}
	
	// APPEL LORSQUE L'ON VIENT DE LEAVE L'ACTIVITE
	@Override
	protected void onPause()
    {
    	// Both timers are cancelled when the activity is paused, so the countdown beeps, start()
    	// and the auto-stop cannot run while the screen is hidden.
    	if(timerDecompteMovie != null)
    		timerDecompteMovie.cancel();
    	if(timerDecompteTest != null)
    		timerDecompteTest.cancel();
    	
        super.onPause();
    }

	
	// INITIALISATION DES DONNEES
	public void initCustom()
	{
		// The type code and the distances come from TestsBDD.currentTest and are written only for
		// a new session.
		if(!testResume)
		{
			int start = Integer.parseInt(TestsBDD.currentTest.getStart());
			int end = Integer.parseInt(TestsBDD.currentTest.getEnd());
			
			// Start 0 with end 20 or more gives type 23. The stored end is start + end, which equals end
			// here since start is 0.
			if(start == 0 && end >= 20) // BIG SPRINT
			{
				currentTest.setType(23);
				currentTest.setStart(String.valueOf(start));
				currentTest.setEnd(String.valueOf(start+end));
			}
			else if(start != 0)
			{
				// Start is not 0 here: an end below 20 gives type 20, and anything else gives type
				// 22. For example, start 5 and end 15 give type 20.
				if(end < 20) // MINI SPRINT
				{	
					currentTest.setType(20);
					currentTest.setStart(String.valueOf(start));
					currentTest.setEnd(String.valueOf(end));
				}
				else // SPRINT AVEC START PERSO
				{
					currentTest.setType(22);
					currentTest.setStart(String.valueOf(start));
					currentTest.setEnd(String.valueOf(end));
				}
			}
			else // SMALL SPRINT
			{
				// This is reached only with start 0 and end below 20, such as 0 and 10, which
				// gives type 21.
				currentTest.setType(21);
				
				currentTest.setStart(String.valueOf(start));
				currentTest.setEnd(String.valueOf(end));
			}
			 
		}
	}
	
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
	}
	
	// On annule le test, on reinitialise le tout
	@Override
	protected void annulerTest()
	{
		// The timers are stopped before the parent resets the screen, so no pending tick can start
		// a recording on a test that was cancelled.
		timerDecompteTest.cancel();
		timerDecompteMovie.cancel();
		
		super.annulerTest();
	}
	
	
	@Override
	public void onClickStopTest()
	{
		timeStopRecording = new Date().getTime();
		
		// A stop within 1.5 s of start() is ignored, so very short clips are not kept. For
		// example, a stop 1200 ms after the start leaves the recording running.
		if(timeStopRecording - timeStartRecording > 1500) // CELA IMPLIQUE QUE L'ON A UNE IDEE DE VITESSE
        {
        	relativelayout_cmj_stop_test.setVisibility(View.GONE);
    		
			stopRecording();
			
			if(timerDecompteMovie != null)
	    		timerDecompteMovie.cancel();
			if(timerDecompteTest != null)
				timerDecompteTest.cancel();
			
			captureIsStart = false;
        }
	}
	
	// LANCE L'ENREGISTREMENT A LA FIN DU DECOMPTE
	public void start()
	{
		Tools.Log("start");
		// This is called from the countdown task through its Handler. The start time stored next
		// is what onClickStopTest measures against.
		camera.startRecord();
		videoRecordingIsStarted();
		
		// ON MEMORISE LE DEBUT DE L'ENREGISTREMENT
		timeStartRecording = new Date().getTime();
	}
	
	// QUAND LA VIDEO COMMENCE
	@Override
	public void videoRecordingIsStarted()
	{
		movieIsCancel = false;
		isRecording = true;
		// The auto-stop fires T2 milliseconds after recording begins. For example, with start 0
		// and end 20, T2 is about 6433 ms.
		timerDecompteMovie = new Timer();
		timerDecompteMovie.schedule(new timerTimeMovieRecorder(), (long)T2);
		
		relativelayout_cmj_stop_test.setVisibility(View.VISIBLE);
	}
	
	
	// QUAND UN CALCUL D'ALGO VIENT DE FINIR
	@Override
	public void onAlgoGetSprintValue(ResultValues rv, Result r)
	{
		Tools.Log("onAlgoFinish()");
		traitementAlgo = false;
		// There are three outcomes: a valid result draws the split-time view, an error draws the
		// "incomplete" panel, and a cancelled calculation leaves the area as it is.
		if(!rv.isCancel && !rv.isError())
		{
			double[] values = rv.values;
			
			relativelayout_cmj_informations_test_mesure.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			View v = getViewForResult(rv, r, values);
			relativelayout_cmj_informations_test_mesure.addView(v, params);
			
			
		} else if(!rv.isCancel)
		{

			// On error, a 40 dp "incomplete" image is shown with weight 3 beside the error text
			// with weight 1.
			Tools.Log("ERREUR ALGO DETECTE");
			
			relativelayout_cmj_informations_test_mesure.removeAllViews();
			
			LinearLayout linearlayout_erreur = new LinearLayout(this);
			linearlayout_erreur.setOrientation( LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams params_linearlayout_erreur = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			ImageView img_resultat_incomplet = new ImageView(this);
			img_resultat_incomplet.setImageResource(R.drawable.resultat_incomplet);
			
			int taileImage = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
			
			
			LinearLayout.LayoutParams taileImage_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, taileImage);
			taileImage_params.weight = 3;
			taileImage_params.gravity = Gravity.CENTER;
			
			LinearLayout linearlayout_textErreur = new LinearLayout(this);
			linearlayout_textErreur.setOrientation( LinearLayout.VERTICAL);
			linearlayout_textErreur.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			
			LinearLayout.LayoutParams params_linearlayout_textErreur = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params_linearlayout_textErreur.weight = 1;
			params_linearlayout_textErreur.gravity = Gravity.CENTER;
			
			TextView tv_erreur = new TextView(this);
			
			tv_erreur.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			tv_erreur.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.jumpScreenTextSize));
			tv_erreur.setText(XML.getString("result_Error"));

			
			LinearLayout.LayoutParams tv_erreur_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linearlayout_textErreur.addView(tv_erreur, tv_erreur_params);
			
			linearlayout_erreur.addView(img_resultat_incomplet, taileImage_params);
			linearlayout_erreur.addView(linearlayout_textErreur, params_linearlayout_textErreur);
            
			relativelayout_cmj_informations_test_mesure.addView(linearlayout_erreur, params_linearlayout_erreur);
				
		}
	}
	
	// CONSTRUIT LA VUE DES RESULTATS DU SPRINT
	@Override
	public View getViewForResult(ResultValues rv, Result r, double[] values)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The result view is inflated with no parent. The caller adds it with its own layout
		// parameters.
		View v = inflater.inflate(R.layout.i_sprint_test_results, null, false);
		
		//on prends les distances dans le currentTest
		int start = Integer.parseInt(currentTest.getStart());
		// A split time Tn is shown only when n lies within [start, end]. The values are read from
		// indexes 3 to 7 for T0 to T40. For example, start 10 and end 30 show T10, T20 and T30,
		// and show "-" for T0 and T40.
		int end = Integer.parseInt(currentTest.getEnd());
		
		
		//t0
		if(start == 0)
			((TextView) (v.findViewById(R.id.textview_t0))).setText("T0\n" + String.format("%.2f", values[3]));
		else
			((TextView) (v.findViewById(R.id.textview_t0))).setText("T0\n - ");

		
		//t10
		if(start <= 10 && end >= 10)
			((TextView) (v.findViewById(R.id.textview_t10))).setText("T10\n" + String.format("%.2f", values[4]));
		else
			((TextView) (v.findViewById(R.id.textview_t10))).setText("T10\n - ");

		//t20
		if(start <= 20 && end >= 20)
			((TextView) (v.findViewById(R.id.textview_t20))).setText("T20\n" + String.format("%.2f", values[5]));
		else
			((TextView) (v.findViewById(R.id.textview_t20))).setText("T20\n - ");

		//t30
		if(start <= 30 && end >= 30)
			((TextView) (v.findViewById(R.id.textview_t30))).setText("T30\n" + String.format("%.2f", values[6]));
		else
			((TextView) (v.findViewById(R.id.textview_t30))).setText("T30\n - ");

		//t40
		if(start <= 40 && end >= 40)
			((TextView) (v.findViewById(R.id.textview_t40))).setText("T40\n" + String.format("%.2f", values[7]));
		else
			((TextView) (v.findViewById(R.id.textview_t40))).setText("T40\n - ");

		
		// The reference-value names are placed in reverse order. Index 2 goes into a label that is
		// then hidden, index 1 into the middle label and index 0 into the last one.
		ArrayList<String> mesureName = info_test.localizedReferenceValues();
		TextView tv_results_details_value2_value1 = (TextView) v.findViewById(R.id.tv_results_details_value2_value1);
		TextView tv_results_details_value2_value2 = (TextView) v.findViewById(R.id.tv_results_details_value2_value2);
		TextView tv_results_details_value2_value3 = (TextView) v.findViewById(R.id.tv_results_details_value2_value3);
		
		tv_results_details_value2_value1.setText(mesureName.get(2));
		tv_results_details_value2_value1.setVisibility(View.GONE);
		tv_results_details_value2_value2.setText(mesureName.get(1));
		tv_results_details_value2_value3.setText(mesureName.get(0));
		
		//usefull values
		ArrayList<String> valuesInfoTest = info_test.localizedValues(rv, r);
		TextView tv_results_details_item_value1 = (TextView) v.findViewById(R.id.tv_results_details_item_value1);
		TextView tv_results_details_item_value2 = (TextView) v.findViewById(R.id.tv_results_details_item_value2);
		TextView tv_results_details_item_value3 = (TextView) v.findViewById(R.id.tv_results_details_item_value3);
		
		// values[2] is formatted with one decimal, but its label is hidden just below, so only the
		// other two values can be seen.
		tv_results_details_item_value1.setText(String.format("%.1f", values[2]));
		
		// The middle value is shown only for sessions that start at 0 m. Otherwise it reads "-".
		if(currentTest.getStart().equals("0"))
			tv_results_details_item_value2.setText(valuesInfoTest.get(1));
		else
			tv_results_details_item_value2.setText("-");
		
		// This hides the first item, matching the hidden first reference label above.
		tv_results_details_item_value1.setVisibility(View.GONE);
		tv_results_details_item_value3.setText(valuesInfoTest.get(0));
		
		return v;
	}
	

	// QUAND ON RECUPERE LE CHEMIN DE LA VIDEO 
	@Override
	public void onGetMoviePath(String moviePath)
	{
		// Each recording that comes back counts as one pass, and the pass number is saved at once.
		// The Traitement below uses it as its passage id.
		currentResult.setNbPassage(currentResult.getNbPassage() + 1);
		
		// ON AFFICHE LE TEXT
		if(currentResult != null)
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " " + currentResult.getNbPassage());
		else
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " 1");
		
		ResultBDD.updateResult(currentResult);
		
		

		// The analysis is queued only when the file exists, the movie was not cancelled and the
		// activity is not finishing. The result row is saved again in every case where a path is
		// given.
		if(moviePath != null)
		{
			Tools.Log("PathMovie : " + moviePath);
			currentMovie = new File(moviePath);
			
			if(currentMovie.exists())
			{
				
				// Distances are read from the session. For example, start 5 and end 15 give a
				// first cone at 5 and 10 between the cones.
				int start = Integer.parseInt(currentTest.getStart());
				int end = Integer.parseInt(currentTest.getEnd());
				
				if(movieIsCancel == false)
				{	
					if(!isFinishing())
					{
						// The Traitement row records what the analysis needs: the ids linking it
						// to the session, result and pass, the cone distances, the camera focal
						// length, the recording size and fps, and the movie path. Status 0 and
						// test type 0 are set as given.
						Traitement t = new Traitement();
						t.setStatus(0);
						t.setIdProfile(currentResult.getIdProfile());
						t.setIdTest(currentTest.getId());
						t.setIdParticipant(currentResult.getIdParticipant());
						t.setIdResult(currentResult.getId());
						t.setIdPassage(currentResult.getNbPassage());
						t.setDistanceCones(end-start);
						t.setDistanceFirstCone(start);
						t.setFocal(camera.getInformationCamera().focal);
						t.setPathMovie(currentMovie.getAbsolutePath());
						t.setDate(System.currentTimeMillis());
						t.setWidthRecord(camera.getInformationCamera().widthRecord);
						t.setHeigthRecord(camera.getInformationCamera().heightRecord);
						t.setFps(camera.getInformationCamera().fpsRecord);
						t.setNativeCamera(camera.getInformationCamera().isNativeCamera);
						
						t.setTypeTest(0);
						
						// The returned row id becomes the key for every PlotAlgo below, so the
						// insert must come before the plot loop.
						lastIdTraitement = (int)TraitementBDD.insertTraitement(t);
						
						// ON PREND LES PLOTS POUR LE TEST
						for (Plot p : CurrentTest.plots)
						{
							// Only the video-space coordinates of each plot are stored for the
							// algorithm. The preview coordinates were used only for drawing the
							// pins.
							PlotAlgo plotAlgo = new PlotAlgo();
							plotAlgo.setIdTraitement(lastIdTraitement);
							plotAlgo.setAlgoValueX(p.videoX);
							plotAlgo.setAlgoValueY(p.videoY);
							PlotAlgoBDD.insertPlotAlgo(plotAlgo);
						}
						
						
						// The listener is registered before checkMovie so that the result of this
						// pass reaches onAlgoGetSprintValue.
						App.traitementBG.setOnLastTraitementListener(this);
						App.traitementBG.checkMovie();
					}
				}
				
			}
			
			ResultBDD.updateResult(currentResult);
		}

		
		// ON AFFICHE L'ETAT
		relativelayout_cmj_informations_test_mesure.removeAllViews();
		
		RelativeLayout.LayoutParams params_textview_information = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView textview_information = new TextView(this);
		// The "next test" hint is shown only when more than one current Traitement is pending.
		if (TraitementBDD.getAllCurrentTraitement().size() <= 1)
		{
			textview_information.setText("");
		}
		else
		{
			textview_information.setText(XML.getString("test_nextTest"));
		}
		textview_information.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		textview_information.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), 0, 0, 0);
		textview_information.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.jumpScreenTextSize));
		textview_information.setTextColor(getResources().getColor(R.color.app_texte_color));
		
        relativelayout_cmj_informations_test_mesure.addView(textview_information, params_textview_information);
		
		
		// This undoes the disabling from stopRecording and drawPlots, so the last measure can be
		// deleted again.
		disableInterfaceRecording(false);
		relativelayout_run_delete_measure.setOnClickListener(this);
		
		imageview_run_delete_measure.setAlpha(1f);
		
		// DIALOG INAPP
		if(App.inapp.isValidApplication() == false)
		{
			// Without a valid application, a purchase dialog is shown 3 s later through
			// mainHandler. The false flag is used when the stored try count is exactly 3, and true
			// otherwise.
			Timer t = new Timer();
			SharedPreferences settings = getSharedPreferences("Inapp", 0);
			int FIT_TESTS_NB_TRY = settings.getInt("FIT_TESTS_NB_TRY", 0);
			if(FIT_TESTS_NB_TRY == 3)
			{
				dialogInapp = new DialogInapp(this, false);
				t.schedule(new TimerTask() {	
				    @Override
				    public void run() {
				        mainHandler.post(new Runnable() {
				          @Override
				          public void run() {
				            if(dialogInapp != null)
				            	dialogInapp.show();
				          }
				        });
				    }
				}, 3000);
			}
			else
			{
				dialogInapp = new DialogInapp(this, true);
				t.schedule(new TimerTask() {	
				    @Override
				    public void run() {
				        mainHandler.post(new Runnable() {
				          @Override
				          public void run() {
				            if(dialogInapp != null)
				            	dialogInapp.show();
				          }
				        });
				    }
				}, 3000);
			}
		}
		
	}
	
	
	// THREAD PERMETTANT DE JOUER LES BIPS DU DECOMPTE ET DE LANCER L'ENREGISTREMENT
	class timerDecompteTestAndBip extends TimerTask
	{
		/**
		 * The Handler is created with the task, so it posts to the looper of the thread that calls
		 * lancerTest.
		 */
		private Handler mHandler = new Handler();
		/**
		 * nbPassage counts beeps, from 1 to 4. time is the milliseconds elapsed since the task
		 * started.
		 */
		private int nbPassage = 0;
		private int time = 0;
		/**
		 * Starting at 950 means the first 50 ms tick reaches 1000, so the first beep comes at 50
		 * ms rather than after a full second.
		 */
		private int timeBip = 950;
		
		/**
		 * threadStop makes sure start() runs only once. timerBipFinish and timerRecord let
		 * whichever of the last beep and the recording start comes second cancel the timer.
		 */
		private boolean threadStop = false;
		private boolean timerBipFinish = false;
		private boolean timerRecord  = false;
		
		/**
		 * This is the delay in milliseconds from the first tick until recording starts: the 3 s
		 * countdown plus T1.
		 */
		private float tps_total_avant_record;
		

		timerDecompteTestAndBip()
		{
			
			float addForKickMotor = 0.8f;
			
			float tps_reaction_min = 0.1f;
			float tps_reaction_max = 0.3f;
			
			//interface test
			float tps_test_vitesse_max = 12;
			float tps_test_vitesse_min1 = 3;
			float tps_test_vitesse_min2 = 5;
			
			
			float startPlot = Integer.parseInt(currentTest.getStart());
			float EndPlot = Integer.parseInt(currentTest.getEnd());
			
			Tools.Log("startPlot : " + startPlot + " - EndPlot : " + EndPlot);
			// T1 adds reaction time for up to the first 10 m and run time at 12 m/s to the first
			// cone, then takes away 0.8 s. For example, start 0 gives T1 = -0.8 s, and start 5
			// gives -0.8 + 0.5 + 0.417 ≈ 0.117 s.
			T1 = -addForKickMotor + tps_reaction_min * Math.min(startPlot, 10) + startPlot / tps_test_vitesse_max;
		    
			// The recording window uses the slowest reaction, 3 m/s over the first 10 m and 5 m/s
			// after that, minus T1. For end 20 with T1 = -0.8, this gives 0.3 + 3.333 + 2 + 0.8 ≈
			// 6.433 s.
			T2 = tps_reaction_max + Math.min(EndPlot, 10) / tps_test_vitesse_min1 + Math.max(0, EndPlot - 10) / tps_test_vitesse_min2 - T1;
			

			// T2 is converted to milliseconds for Timer.schedule in videoRecordingIsStarted.
			T2 = T2 * 1000;
			
			Tools.Log("T1 = "+T1);
			Tools.Log("T2 = "+T2);
			
			// For example, T1 = -0.8 gives about 2200 ms, so recording starts before the final
			// beep at 3050 ms. T1 ≈ 0.117 gives about 3117 ms, just after it.
			tps_total_avant_record = (T1 + 3) * 1000;
			
		}
		@Override
		public void run()
		{
			// Both counters move by the 50 ms period, so the check timeBip == 1000 is true exactly
			// once per second.
			time += 50;
			timeBip += 50;
			
			// Beeps fire at 50, 1050, 2050 and 3050 ms. After the fourth, nbPassage is 4 and
			// timeBip keeps growing, so no more beeps happen.
			if(timeBip == 1000 && nbPassage < 4)
			{
				timeBip = 0;
				nbPassage++;
				
				// The fourth beep is the long start signal. It is played on the Handler thread and
				// hides the countdown digits.
				if(nbPassage == 4)
				{
					mHandler.post(new Runnable(){   
					    public void run()
					    {
					    	timerBipFinish = true;
					    	textview_cmj_decompte.setVisibility(View.GONE);
					    	Tools.Log("ok passé");
					    	// If recording has already started, nothing is left for this task to
					    	// do, so its timer is cancelled here.
					    	if(timerRecord)
					    	{
					    		timerDecompteTest.cancel();
					    	}
					    	
					    	// Sound is on unless the "sound" preference is false.
					    	if(getSharedPreferences("parametrage", MODE_PRIVATE).getBoolean("sound", true))
							{
					    		Bip bip = new Bip();
						    	bip.generateBip((float)1.0, 44100, 2000);
							}
					    	
					    }
					});
				}
				else
				{
					mHandler.post(new Runnable(){   
					    public void run() {
					    	textview_cmj_decompte.setVisibility(View.VISIBLE);
					    	textview_cmj_decompte.setText(String.valueOf(4 - nbPassage));
					    }
					});

					

					
					// Countdown beeps 1 to 3 show 3, 2 and 1 on screen. The short beep is
					// generated on the timer thread, not on the Handler.
					if(getSharedPreferences("parametrage", MODE_PRIVATE).getBoolean("sound", true))
					{
						Bip bip = new Bip();
				    	bip.generateBip((float)0.2, 44100, 1000);
					}
				}
			}
			
				// This condition stays true on every later tick. threadStop in the posted runnable
				// is what keeps start() from running more than once.
				if(tps_total_avant_record < time)
				{
					mHandler.post(new Runnable(){   
					    public void run() {
					    	// If the final beep has already happened, the countdown timer is
					    	// cancelled once recording starts. Otherwise the beep branch cancels
					    	// it later.
					    	if (!threadStop)
					    	{
					    		threadStop = true; 
					    		timerRecord = true;
						    	start();
						    	Tools.Log("passé");
						    	if(timerBipFinish)
					    		{
						    		timerDecompteTest.cancel();
					    		}
					    	}
					    }
					});
				}
			
		}
	}
	
	
	// THREAD QUI ARRETE L'ENREGISTREMENT UNE FOIS LE TEMPS T2 ECOULE
	class timerTimeMovieRecorder extends TimerTask
	{
	    /**
	     * When T2 has elapsed, this posts to mainHandler so that the recording is stopped on the
	     * handler's thread.
	     */
	    @Override
	    public void run() {

	        mainHandler.post(new Runnable() {
	          @Override
	          public void run() {
	        	// The stop time is stored as it would be for a manual stop. The 1.5 s check of
	        	// onClickStopTest does not apply to this path.
	        	timeStopRecording = new Date().getTime();
	        	
	        		Tools.Log("stopRecording via timerTimeMovieRecorder");
	        		stopRecording();
					captureIsStart = false;
	        	
	          }
	        });
	    }
	}
}
