/*
 * Runs an automatic-stopwatch test screen that records one video per measurement for the selected
 * profile and queues it for background analysis. onCreate resumes or creates a test session and a
 * result row for the profile. lancerTest starts a one-second countdown that calls start() to begin
 * recording, and videoRecordingIsStarted arms a 60-second stop timer. Recording ends through
 * onClickStopTest or that timer, then onGetMoviePath stores a Traitement row and triggers
 * processing. onAlgoGetChronoAutoValue finally replaces the measurement panel with the value, or
 * an error view. The two Timer fields and the timestamps are shared by these callbacks.
 */
package com.jalsalio.lloyd.fittests.run.controllers.tests.type;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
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

public class ChronoAuto extends Tests{

	/**
	 * Wall-clock millis when recording was last stopped, set by onClickStopTest or the
	 * max-duration timer.
	 */
	private long timeStopRecording =  0L;
	/**
	 * Wall-clock millis set in start() after recording begins; onClickStopTest compares against it
	 * to enforce the minimum length.
	 */
	private long timeStartRecording =  0L;
	/**
	 * Fires the max-duration stop; replaced in videoRecordingIsStarted because a cancelled
	 * java.util.Timer throws IllegalStateException if scheduled again.
	 */
	private Timer timerDecompteMovie = new Timer();
	/**
	 * Drives the pre-recording countdown; replaced in lancerTest for the same reason, since
	 * onPause, stopRecording and annulerTest cancel it.
	 */
	private Timer timerDecompteTest = new Timer();

	/**
	 * 60 * 1000 = 60000 ms, used as the delay of timerTimeMovieRecorder.
	 */
	private long maxTime = 60*1000L; //Temps maximal d'enregistrement
	
	public ChronoAuto() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// The launching intent is expected to carry the profile id as a string; Integer.parseInt
		// is applied to it below, so a missing or non-numeric id throws NumberFormatException.
		Bundle profilEnCours = getIntent().getExtras();
		if (profilEnCours != null){
			idProfil = profilEnCours.getString("idProfil"); 
		}
		_pageName = "";
		_titlePage = "";
		_btnHelp = false;
		_helpPage = "run";
		_orientationIsLandscape = true;
		_btnHome = true;

		SharedPreferences preferences = getSharedPreferences("parametrage",
				Context.MODE_PRIVATE);

		// The restriction label is only shown, with a white shadow, when the "cameraExterne"
		// preference is true; otherwise it is removed from layout.
		if (preferences.getBoolean("cameraExterne", false)) {
			// Title << Camera externe >>
			((TextView) findViewById(R.id.textview_cameraExterneRestriction)).setShadowLayer(
					1.5f, // radius
					-2, // dx
					2, // dy
					Color.WHITE); // color
		} else {
			((TextView) findViewById(R.id.textview_cameraExterneRestriction))
			.setVisibility(View.GONE);
		}
		// A nonzero static session id means a session is already open, so its results are reloaded
		// instead of inserting a new session.
		if(TestSessionsBDD.currentIdTest!=0){//Si id différent de 0: test en cours
			testResume = true;
			currentTest = TestSessionsBDD.getTestSessionWithID(String.valueOf(TestSessionsBDD.currentIdTest));
			
			currentTest.results = ResultBDD.getResultsWithIDTest(currentTest.getId());
			Result resultSelected = null;
			// Looks for an existing result of this profile in the session; the first match wins.
			for(Result r: currentTest.results){
				if(r.getIdProfile()==Integer.parseInt(idProfil)){
					resultSelected = r;
					break;
				}
			}
			// First time this profile joins the session: a result row is inserted and its
			// generated id copied back so later updates target it.
			if(resultSelected==null){
				Result r = new Result();
				r.setIdTest(currentTest.getId());
				r.setNbPassage(0);
				// Participant numbers follow insertion order, e.g. with 2 results already present
				// the new participant gets 3.
				r.setIdParticipant(currentTest.results.size()+1);
				r.setIdProfile(Integer.parseInt(idProfil));
				r.setProfile(ProfileBDD.getProfileWithID(idProfil));
				long idResult = ResultBDD.insertResult(r);
				r.setId((int)idResult);
				currentTest.results.add(r);
				imageview_cmj_player_picture.setImageResource(R.drawable.resultat_photo_defaut);

				textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text")+" "+1);
				
				currentResult = r;
				
				// The participant count is kept in step with the results list and persisted
				// immediately.
				currentTest.setNbParticipants(currentTest.getNbParticipants()+1);
				TestSessionsBDD.updateTestSessions(currentTest);
				
				textview_cmj_player_name.setText(currentResult.getProfile().getName());
				loadImageProfilWithID(currentResult.getProfile().getId());


				
			}else{
				currentResult = resultSelected;

			}
		}else{//Création de la bdd si vide
			
			// New session: inserted first so its generated id can be set on the first result
			// before that result is inserted.
			currentTest = new TestSessions();
			currentTest.setDate(System.currentTimeMillis());
			currentTest.setId(0);
			currentTest.setNbParticipants(0);
			currentTest.setNbPassages(0);
			currentTest.setTypeName(TestsBDD.currentTest.getTypeNom());		
			currentTest.setName("...");
			currentTest.setCategorie(TestsBDD.currentTest.getCategorie());

			long idTest = TestSessionsBDD.insertTestSessions(currentTest);
			currentTest.setId((int)idTest);			
			Result r = new Result();
			r.setIdTest(currentTest.getId());
			r.setNbPassage(0);
			r.setIdParticipant(1);
			r.setIdProfile(Integer.parseInt(idProfil));
			r.setProfile(ProfileBDD.getProfileWithID(idProfil));
			long idResult = ResultBDD.insertResult(r);
			r.setId((int)idResult);
			currentResult = r;
			currentTest.results.add(r);//On ajoute le premier result
			
			currentTest.setNbParticipants(currentTest.getNbParticipants()+1);
			TestSessionsBDD.updateTestSessions(currentTest);
		}

		// info_test provides the localized labels and values used by getViewForResult, so it must
		// be set before any result arrives.
		info_test = TPTest.getTestActivity(currentTest);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	/**
	 * Shows the cancelled-measure message; the measure number is the next pass, e.g. 2 passes done
	 * gives "3", or 1 with no current result.
	 */
	@Override
	public void cancelTestTextInformation(){

		if(currentResult!=null){
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text")+" "+(currentResult.getNbPassage()+1));
		}else{
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text")+" "+1);
		}

		// Clearing progressBarAlgo together with removeAllViews drops the reference to a progress
		// view no longer in the layout.
		progressBarAlgo = null;


		relativelayout_cmj_informations_test_mesure.removeAllViews();

		LinearLayout linearlayout_cancelText = new LinearLayout(this);
		linearlayout_cancelText.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout.LayoutParams params_linearlayout_cancelText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);


		ImageView imageview_cancel = new ImageView(this);
		imageview_cancel.setImageResource(R.drawable.resultat_partiel);
		LinearLayout.LayoutParams params_imageview_cancel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())
				);			
		// Image and text both take weight 1, so they split the row width equally.
		params_imageview_cancel.weight=1;
		params_imageview_cancel.gravity = Gravity.CENTER;


		TextView textview_messageCancel = new TextView(this);
		
		textview_messageCancel.setText(XML.getString("resultCancel"));
		textview_messageCancel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		// set the text size in pixel
		textview_messageCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,XML.getSizePX(R.dimen.testRunTextSize));
		textview_messageCancel.setTextColor(getResources().getColor(R.color.app_texte_color));
		LinearLayout.LayoutParams params_textview_messageCancel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		params_textview_messageCancel.weight=1;
		params_textview_messageCancel.gravity = Gravity.CENTER;


		linearlayout_cancelText.addView(imageview_cancel,params_imageview_cancel);
		linearlayout_cancelText.addView(textview_messageCancel,params_textview_messageCancel);



		relativelayout_cmj_informations_test_mesure.addView(linearlayout_cancelText,params_linearlayout_cancelText);		


	}

	/**
	 * Resets the measurement panel to the exercise description text, discarding any previous
	 * result or progress view.
	 */
	@Override
	public  void initTextInformation(){

		progressBarAlgo = null;
		relativelayout_cmj_informations_test_mesure.removeAllViews();
		RelativeLayout.LayoutParams params_textview_information = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		TextView textview_information = new TextView(this);


		textview_information.setText(
				XML.getString("chronoAutoExerciceDescription")
				);
		textview_information.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		textview_information.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), 0, 0, 0);
		// set the text size in pixel
		textview_information.setTextSize(TypedValue.COMPLEX_UNIT_PX,XML.getSizePX(R.dimen.testRunTextSize));
		textview_information.setTextColor(getResources().getColor(R.color.app_texte_color));

		relativelayout_cmj_informations_test_mesure.addView(textview_information,params_textview_information);
	}

	/**
	 * Starts the countdown: the first TimerDecompte tick runs at once, then every 1000 ms, and
	 * recording begins from within that task.
	 */
	@Override
	public void lancerTest(){

		timerDecompteTest = new Timer();

		// Schedule a task for repeated fixed-rate execution after a
		// specific delay has passed.
		timerDecompteTest.scheduleAtFixedRate(new TimerDecompte(), 0, 1000);

		// On efface la bulle
		relativelayout_cmj_lancer_test.setVisibility(View.GONE);
		
		// captureIsStart is cleared again in onClickStopTest and when the max-duration timer
		// fires.
		captureIsStart = true;
		
		relativelayout_plots.removeAllViews();
	}
	
	/**
	 * Stops the camera and restores the pre-recording interface: launch bubble visible, countdown
	 * hidden, profile panel back in place of the camera controls.
	 */
	@Override
	public void stopRecording(){
		Tools.Log("stopRecord()");
		disableInterfaceRecording(true);

		relativelayout_cmj_lancer_test.setVisibility(View.VISIBLE);
		textview_cmj_decompte.setVisibility(View.GONE);
		relativelayout_interface_test_gestion_profil.setVisibility(View.VISIBLE);
		relativelayout_interface_test_controle_mouvement_camera.setVisibility(View.GONE);


		// Both timers are cancelled so that a pending countdown tick or max-duration stop cannot
		// fire after this stop.
		timerDecompteTest.cancel();
		timerDecompteMovie.cancel();
		camera.stopRecord();
		isRecording = false;
	}
	
	/**
	 * Prepares a new measurement: detaches listeners from the background processor, checks the
	 * camera, sizes the plot area to the preview, then either shows the recording controls or an
	 * in-app purchase prompt.
	 */
	@Override
	public void testDepart(){
		progressBarAlgo = null;
		// Listeners are cleared so results of an earlier processing run are not delivered while a
		// new measurement is being prepared.
		App.traitementBG.setOnAlgoEvent(null);
		App.traitementBG.setOnLastTraitementListener(null);

		userCancelCalcul = false;

		boolean erreur = false;

		// For a non-native camera that is not initialised, the test does not start; the error
		// alert is shown only when no connection attempt is in progress.
		if(!camera.isNativeCamera() && !App.camera.isInit){
			if(!App.camera.isInConnexion){
				App.camera.showAlertErreur();				
			}
			erreur = true;
		}
		if(!erreur){
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativelayout_plots.getLayoutParams();
			params.height = (int) ScreenSize.h_height();
			// Width follows the preview aspect ratio and is rounded up, e.g. height 720 and ratio
			// 1.7778 give ceil(1280.0) = 1280.
			params.width =  (int) Math.ceil(ScreenSize.h_height()*camera.getRatioPreview());
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			relativelayout_plots.setLayoutParams(params);

			relativelayout_plots.removeAllViews();
			relativelayout_cmj_informations_test_mesure.removeAllViews();
			
			if(App.inapp.isValidApplication()){
				// With a valid purchase the recording controls appear only if the subscription
				// time check passes; otherwise an alert is shown and the purchase is checked
				// again.
				if(App.inapp.checkTimeForSubscription()){
					//On affiche que les boutons pauses et stop
					relativelayout_cmj_stop_test.setVisibility(View.GONE);
					relativelayout_interface_test_gestion_profil.setVisibility(View.GONE);
					relativelayout_interface_test_controle_mouvement_camera.setVisibility(View.VISIBLE);					
					// The delete-measure button is dimmed and its listener removed during
					// recording; onGetMoviePath restores both.
					imageview_run_delete_measure.setAlpha((float) 0.3);
					relativelayout_run_delete_measure.setOnClickListener(null);
					relativelayout_plots.addView(new VPlot(this,true));
				}else{
					Alert alert = new Alert(this,XML.getString("inapp_title_error_delayConnexionInternet"),XML.getString("inapp_text_error_delayConnexionInternet"));
					alert.show();
					App.inapp.checkCurrentBuy();				
				}
			}else{
				// Without a valid purchase, the try counter values 0, 1 and 2 allow the test; from
				// 3 on the purchase dialog opens instead.
				if(Inapp.FIT_TESTS_NB_TRY<3){
					//On affiche que les boutons pauses et stop
					relativelayout_cmj_stop_test.setVisibility(View.GONE);
					relativelayout_interface_test_gestion_profil.setVisibility(View.GONE);
					relativelayout_interface_test_controle_mouvement_camera.setVisibility(View.VISIBLE);					
					imageview_run_delete_measure.setAlpha((float) 0.3);
					relativelayout_run_delete_measure.setOnClickListener(null);
					relativelayout_plots.addView(new VPlot(this,true));
				}else{
					new DialogInapp(this, false).show();	
				}

			}

		}
	}

	@Override
	protected void onPause(){
		// Timers run on their own threads, so they are cancelled before the activity pauses to
		// keep countdown and stop events from reaching a paused screen.
		if(timerDecompteMovie!=null)timerDecompteMovie.cancel();
		if(timerDecompteTest!=null)timerDecompteTest.cancel();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}
	@Override
	protected void annulerTest(){

		// Timers are cancelled before the base cancel logic runs, so no countdown or auto-stop
		// fires during cancellation.
		timerDecompteTest.cancel();
		timerDecompteMovie.cancel();
		super.annulerTest();
	}

	@Override
	public void onClickStopTest(){
		// Stop presses within 1500 ms of start() are ignored, e.g. start at 10000 and press at
		// 11200 gives 1200, so recording continues.
		timeStopRecording = (new Date()).getTime();
		if((timeStopRecording -timeStartRecording)>1500){//On s'assure que l'enregistrement ne dure pas moins d'une seconde et demi
			relativelayout_cmj_stop_test.setVisibility(View.GONE);
			stopRecording();	
			// Repeats the cancels done in stopRecording, guarded against null fields.
			if(timerDecompteMovie!=null)timerDecompteMovie.cancel();
			if(timerDecompteTest!=null)timerDecompteTest.cancel();
			captureIsStart = false;
		}
	}

	// timer pour decompter le temps jusque 4 avant la prise de video en faisant un effet sonore et visuel
	private class TimerDecompte extends java.util.TimerTask {

		/**
		 * Created with the task, so it posts to the looper of the thread that ran lancerTest; the
		 * view changes below need that thread.
		 */
		private Handler mHandler = new Handler();

		private int nbPassage = 0;

		@Override
		public void run() {

			// Ticks after the fourth do nothing, which also covers a tick that arrives before the
			// cancel posted on tick 4 has run.
			if (nbPassage < 4) {
				nbPassage++;

				if (nbPassage == 4) {
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							textview_cmj_decompte.setVisibility(View.GONE);
							timerDecompteTest.cancel();
							Bip bip = new Bip();
							bip.generateBip(1, 44100, 2000);	
						}
					});
				} else {
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							textview_cmj_decompte.setVisibility(View.VISIBLE);
							// The digit is computed when the post runs on the handler thread,
							// reading nbPassage at that moment, e.g. pass 1 gives 4 - 1 = 3.
							textview_cmj_decompte.setText(String.valueOf(4-nbPassage));
						}
					});

					Bip bip = new Bip();
					bip.generateBip(0.2f, 44100, 1000);

				}

				// Recording starts on tick 2, about one second after lancerTest, while the
				// countdown is still showing.
				if(nbPassage==2){
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							start();	
						}
					});
				}
			}
		}
	}

	// timer pour mettre fin a la prise vidéo si elle depasse la duree fixee au debut
	class timerTimeMovieRecorder extends TimerTask {
		public void run() {
			mainHandler.post(new Runnable(){
				@Override
				public void run() {

					// The stop time is recorded before stopping, as in onClickStopTest.
					timeStopRecording = (new Date()).getTime();
					Tools.Log("stopRecording via timerTimeMovieRecorder");
					stopRecording();
					captureIsStart = false;
					
				}
			});
		}
	}

	/**
	 * Starts the camera recording, then arms the max-duration timer and shows the stop button; the
	 * start timestamp is taken after both calls.
	 */
	public  void start(){		
		Tools.Log("start");
		camera.startRecord();

		videoRecordingIsStarted();

		timeStartRecording = (new Date()).getTime();
	}

	@Override
	public void videoRecordingIsStarted(){
		
		// A new recording is not cancelled yet; onGetMoviePath only queues processing while
		// movieIsCancel is false.
		movieIsCancel = false;
		isRecording = true;


		timerDecompteMovie = new Timer();
		// One-shot task, fired maxTime after this call, i.e. 60000 ms.
		timerDecompteMovie.schedule(new timerTimeMovieRecorder(), maxTime);
		
		relativelayout_cmj_stop_test.setVisibility(View.VISIBLE);

	}

	
	/**
	 * Persists the result values, then inflates the result layout and fills one label and one
	 * value: the first entries from info_test. Empty lists from info_test make get(0) throw
	 * IndexOutOfBoundsException.
	 */
	@Override
	public View getViewForResult(ResultValues rv , Result r, double[] values){
		View v;
		LayoutInflater mInflater = 
				(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		v = mInflater.inflate(R.layout.i_chrono_auto_test_results, null,false);

		ResultValuesBDD.updateResultValues(rv);
		
		ArrayList<String> mesureName = info_test.localizedReferenceValues();
		TextView tv_results_details_value2_value1 = (TextView) v
				.findViewById(R.id.tv_results_details_value2_value1);
		tv_results_details_value2_value1.setText(mesureName.get(0));


		ArrayList<String> valuesInfoTest =info_test.localizedValues(rv,r);
		
		TextView tv_results_details_item_value1 = (TextView) v
				.findViewById(R.id.tv_results_details_item_value1);
		tv_results_details_item_value1.setText(valuesInfoTest.get(0));

		return v;
	}
	
	/**
	 * Called with the recorded file path. The pass count is incremented and saved first, so the
	 * Traitement below uses the new pass number, e.g. the first video of a result gets passage 1.
	 */
	@Override
	public void onGetMoviePath(String moviePath){
		currentResult.setNbPassage(currentResult.getNbPassage()+1);//On incremente le nombre de passage

		if(currentResult!=null){
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text")+" "+(currentResult.getNbPassage()));
		}else{
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text")+" "+1);
		}
		
		ResultBDD.updateResult(currentResult);
		if(moviePath!=null){
			Tools.Log("PathMovie : "+moviePath);
			currentMovie = new File(moviePath);

			// Processing is queued only if the file exists, the recording was not cancelled and
			// the activity is not finishing; otherwise the pass count still stays incremented.
			if(currentMovie.exists()&&!movieIsCancel && !isFinishing()){

				// The processing job copies ids of session, participant, result and pass, plus the
				// camera focal, resolution, fps and camera kind, so it can be run later in the
				// background.
				Traitement t = new Traitement();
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
				//Inscrire le traitement en BDD
				lastIdTraitement = (int) TraitementBDD.insertTraitement(t);	
				//lancer le traitement
				App.traitementBG.setOnLastTraitementListener(this);
				// This activity is registered as the completion listener before the movie check
				// starts; testDepart clears it again.
				App.traitementBG.checkMovie();
			}	
			ResultBDD.updateResult(currentResult);
		}
		
		relativelayout_cmj_informations_test_mesure.removeAllViews();
		RelativeLayout.LayoutParams params_textview_information = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		TextView textview_information = new TextView(this);

		

		// With at most one pending processing entry the panel is left empty; with more, the
		// next-test message is shown.
		if (TraitementBDD.getAllCurrentTraitement().size()<=1){		
			textview_information.setText("");
		}else{
			textview_information.setText(XML.getString("test_nextTest"));
		}
		textview_information.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		textview_information.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), 0, 0, 0);
		// set the text size in pixel
		textview_information.setTextSize(TypedValue.COMPLEX_UNIT_PX,XML.getSizePX(R.dimen.jumpScreenTextSize));
		textview_information.setTextColor(getResources().getColor(R.color.app_texte_color));
		
		relativelayout_cmj_informations_test_mesure.addView(textview_information,params_textview_information);	
		
		// Re-enables the interface and the delete-measure button that testDepart disabled.
		disableInterfaceRecording(false);
		relativelayout_run_delete_measure.setOnClickListener(this);
		imageview_run_delete_measure.setAlpha((float) 1.0);	
		
		// Without a valid purchase the purchase dialog opens 3000 ms later, posted through
		// mainHandler because the Timer thread cannot show a dialog; the second argument depends
		// on whether the stored try count equals exactly 3.
		if(!App.inapp.isValidApplication()){
			Timer t = new Timer();
			SharedPreferences preferences = getSharedPreferences("Inapp",
					Context.MODE_PRIVATE);
			if(preferences.getInt("FIT_TESTS_NB_TRY", 0)==3){
				dialogInapp = new DialogInapp(this, false);
				t.schedule(new TimerTask() {

							@Override
							public void run() {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if(dialogInapp!=null){
											dialogInapp.show();
										}

									}
								});
							}
						}, 3000L);			
			}else{
				dialogInapp = new DialogInapp(this, true);
				t.schedule(new TimerTask() {

							@Override
							public void run() {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if(dialogInapp!=null){
											dialogInapp.show();
										}
									}
								});
							}
						}, 3000L);			
			}
		}
	}

	/**
	 * Delivered by the background processor. A valid value replaces the panel with the result
	 * view, an error shows the incomplete-result row, and a cancelled value leaves the panel
	 * unchanged.
	 */
	@Override
	public void onAlgoGetChronoAutoValue(ResultValues rv, Result currentR){


		Tools.Log("onAlgoFinish()");
		traitementAlgo = false;
		if(!rv.isCancel && !rv.isError()){	
			relativelayout_cmj_informations_test_mesure.removeAllViews();

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
					);

			// An empty array is passed as the values argument; the view is filled from rv and
			// currentR.
			View v = getViewForResult(rv,currentR,new double[]{});
			
			
			relativelayout_cmj_informations_test_mesure.addView(v,params);	

		}else{
			if(!rv.isCancel){
				Tools.Log("ERREUR ALGO DETECTE");
				relativelayout_cmj_informations_test_mesure.removeAllViews();
				LinearLayout linearlayout_erreur = new LinearLayout(this);
				linearlayout_erreur.setOrientation(LinearLayout.HORIZONTAL);

				RelativeLayout.LayoutParams params_linearlayout_erreur = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT
						);


				ImageView img_resultat_incomplet = new ImageView(this);
				img_resultat_incomplet.setImageResource(R.drawable.resultat_incomplet);

				// A height of 40 dp converted to pixels for the current display density.
				int taileImage = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

				LinearLayout.LayoutParams taileImage_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						taileImage
						);			
				// Image weight 3 against text weight 1 within the error row.
				taileImage_params.weight=3;
				taileImage_params.gravity = Gravity.CENTER;


				LinearLayout linearlayout_textErreur = new LinearLayout(this);
				linearlayout_textErreur.setOrientation(LinearLayout.VERTICAL);	
				linearlayout_textErreur.setBackgroundColor(getResources().getColor(android.R.color.transparent));

				LinearLayout.LayoutParams params_linearlayout_textErreur = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
						);
				params_linearlayout_textErreur.weight=1;
				params_linearlayout_textErreur.gravity = Gravity.CENTER;


				TextView tv_erreur = new TextView(this);
				
				tv_erreur.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				// set the text size in pixel
				tv_erreur.setTextSize(TypedValue.COMPLEX_UNIT_PX,XML.getSizePX(R.dimen.jumpScreenTextSize));

				
				tv_erreur.setText(XML.getString("result_Error"));


				LinearLayout.LayoutParams tv_erreur_params= new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
						);			


				//on ajoute a la bonne vue!	
				linearlayout_textErreur.addView(tv_erreur,tv_erreur_params);

				linearlayout_erreur.addView(img_resultat_incomplet,taileImage_params);
				linearlayout_erreur.addView(linearlayout_textErreur,params_linearlayout_textErreur);			
				relativelayout_cmj_informations_test_mesure.addView(linearlayout_erreur,params_linearlayout_erreur);	


			}
		}
	}



}
