/*
 * Runs the on-screen session for a fitness test: it picks a camera, shows its preview, tracks
 * which participant (Result) of currentTest is active, and shows background-processing progress
 * with a cancel control. onCreate binds the views and then chooses the camera from a preference:
 * either the shared App.camera, whose frames arrive through onCameraGetFrame, or a native
 * recording fragment. onStart sets up the UI once, guarded by applicationRestart; onResume and
 * onPause start and stop the preview, and onPause also detaches the processing listeners. Clicks
 * go through onClick, either by view id or by view tag. Several protected methods are empty no-ops
 * here, such as initTextInformation, lancerTest and testDepart, so subclasses can override them;
 * currentTest, currentResult and info_test must be assigned before onStart runs.
 */
package com.jalsalio.lloyd.fittests.run.controllers.tests.type;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.camera.CameraManager;
import com.jalsalio.lloyd.fittests.run.controllers.camera.ExternCamera;
import com.jalsalio.lloyd.fittests.run.controllers.camera.OnInformationCameraListener;
import com.jalsalio.lloyd.fittests.run.controllers.camera.StreamRTSP;
import com.jalsalio.lloyd.fittests.run.controllers.camera.view.VConnexionCamera;
import com.jalsalio.lloyd.fittests.run.controllers.camera.view.VProgressDownload;
import com.jalsalio.lloyd.fittests.run.controllers.camera_native.FragmentCameraRecording;
import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.controllers.manager.MTraitementBackground;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileSelector;
import com.jalsalio.lloyd.fittests.run.controllers.tests.TestRunSetPlots;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.controllers.tests.listener.OnSizeChange;
import com.jalsalio.lloyd.fittests.run.models.Cellule;
import com.jalsalio.lloyd.fittests.run.models.CelluleBDD;
import com.jalsalio.lloyd.fittests.run.models.PlotAlgoBDD;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.Traitement;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.jalsalio.lloyd.fittests.run.view.RelativeLayoutListenerOnSizeChange;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.inapp.DialogInapp;
import com.jalsalio.lloyd.tools.AutoScaleTextView;
import com.jalsalio.lloyd.tools.ScreenSize;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One activity receives title-editor actions, camera frames, background-processing events, camera
 * connection results, layout size changes and camera information callbacks, so all of that state
 * is read and changed on this one object.
 */
public class Tests extends DefaultActivity implements TextView.OnEditorActionListener, StreamRTSP.OnCameraGetFrame, MTraitementBackground.OnAlgoEvent, MTraitementBackground.OnLastTraitementStart, VConnexionCamera.OnCameraConnexionFinish, OnSizeChange
													, OnInformationCameraListener {
	
    /**
     * Download progress panel. It is hidden at start, shown one second after a movie stops
     * recording, updated by onProgressDownloadMovie and closed by onDownloadFileFinish.
     */
    protected VProgressDownload vProgressDownload;
    /**
     * Status panel for external camera setup. It is hidden at start, and every Wi-Fi, connection,
     * deletion and settings callback makes it visible before reporting its step.
     */
    protected VConnexionCamera vInfoCameraExterne;
	
	/**
	 * Stays false until the first onStart finishes its one-time setup. Later onStart calls, for
	 * example on return from the profile picker, skip that reset so the screen keeps its current
	 * state.
	 */
	public boolean applicationRestart = false;

	/**
	 * Set only in onStart when the test has more than one result. disableInterfaceRecording(false)
	 * turns previous/next back on only when both of these flags are true.
	 */
	public boolean athletePrecedentIsActif = false;

	public boolean athleteSuivantIsActif = false;
	
	/**
	 * Either App.camera or the native FragmentCameraRecording, always used through the
	 * CameraManager interface. It is cast to ExternCamera only where isNativeCamera() is false or
	 * where the external connection panel reports.
	 */
	public CameraManager camera;
	
	/**
	 * When true at onPause, the running recording is stopped before the preview. annulerTest and
	 * onPause both reset it.
	 */
	public boolean captureIsStart = false;
	/**
	 * Read by onBackPressed: while the camera controls are visible and this is true, Back stops
	 * the recording instead of leaving the screen.
	 */
	public boolean isRecording = false;
	/**
	 * Participant shown on screen. It is replaced by previous/next navigation and by profile
	 * selection. Measure deletion and a failed recording stop both decrement its pass count, so it
	 * must be non-null at those points.
	 */
	public Result currentResult;
	/**
	 * Session being run. onStart reads it without a null check. An id of 0 marks a session not yet
	 * saved, which changes what title edits and testFin do.
	 */
	public TestSessions currentTest;
	/**
	 * Starts as true, and annulerTest sets it back to true.
	 */
	public boolean movieIsCancel = true;
	/**
	 * Supplies the localized type acronym at the front of the default session name built in
	 * onStart.
	 */
	public TPTest info_test;
	protected ImageView imageview_stream;
	
	/**
	 * Id of the processing record that onClickDeleteMeasure loads, cancels and deletes together
	 * with its plots.
	 */
	protected int lastIdTraitement = 0;
	public File currentMovie;
	public boolean testResume = false;
	
	/**
	 * A null value means the progress row has not been built. onAlgoProgress builds it on its
	 * first call, and cancelTestTextInformation sets it back to null so the next progress call
	 * rebuilds it.
	 */
	public ProgressBar progressBarAlgo;
	
	/**
	 * Set by onClickDeleteMeasure. While it is true, onAlgoProgress neither builds nor updates the
	 * progress bar.
	 */
	public boolean userCancelCalcul = false;
	
	// UI
	public LinearLayout linearlayout_cmj_informations_test, linearlayout_footer_application_add_action_right, linearlayout_footer_body;
	public TextView textview_cmj_test_title, textview_cmj_decompte, textview_cmj_depart, textview_cmj_informations_test_title_mesure, runMessageALIGNERCROIX;
	public AutoScaleTextView textview_cmj_player_name;
	public TextView edittext_cmj_test_title_edit;
	public ImageView imageview_cmj_depart, imageview_cmj_precedent, imageview_cmj_suivant,
						imageview_cmj_ajout_result, imageview_cmj_player_picture, imageview_cmj_telephone_droit, imageview_background, imageview_run_delete_measure;	
	public RelativeLayout relativelayout_plots, relativelayout_cmj_depart, relativelayout_cmj_fin, relativelayout_run_delete_measure,
						  relativelayout_cmj_lancer_test, relativelayout_cmj_stop_test, relativelayout_cmj_informations_test_mesure,
						  relativelayout_cmj_selection_athlete, relativelayout_interface_test_gestion_profil, relativelayout_background,
						  relativelayout_interface_test_controle_mouvement_camera, relativelayout_camera, linearlayout_main;
	/**
	 * Hosts the native camera fragment, whose container is this view's id, and reports size
	 * changes back to this activity.
	 */
	public RelativeLayoutListenerOnSizeChange relativeLayout_testcontroller;
	
	public ImageView imageview_cmj_plot_1, imageview_cmj_plot_2;

	public VImageText vimagetext_replacePlots;
	
	protected long timeStopRecording = 0;
	
	public DialogInapp dialogInapp;

	/**
	 * Wraps the application context to resolve the app-private "profile" directory. It is created
	 * in onCreate, so it exists before any profile picture is loaded.
	 */
	public ContextWrapper cw;

	/**
	 * Created with the no-argument constructor while the activity is being built, so it is bound
	 * to the main looper; runnables posted from onAlgoProgress therefore run on the UI thread.
	 */
	public Handler mainHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.a_tests);
		// Must run before the sizing at the end of this method, because imageview_stream is only
		// bound here.
		initView();

        cw = new ContextWrapper(getApplicationContext());
		
		relativeLayout_testcontroller = (RelativeLayoutListenerOnSizeChange)findViewById(R.id.relativeLayout_testcontroller);
		relativeLayout_testcontroller.setOnSizeChange(this);
		// The "cameraExterne" flag in the "parametrage" preferences picks the source. When it is
		// missing it defaults to false, which selects the native fragment.
		if(getSharedPreferences("parametrage", Context.MODE_PRIVATE).getBoolean("cameraExterne", false)){
			// The external camera is shared app-wide, so it is pointed at this activity and its
			// stream delivers frames to onCameraGetFrame.
			App.camera.setCurrentActivity(this);
			camera = App.camera;
			App.camera.stream.setOnCameraGetFrame(this);
		}else{
			// In native mode the fragment itself is the CameraManager; it is added into the test
			// controller layout by that layout's id.
			FragmentCameraRecording f = new FragmentCameraRecording();
			getSupportFragmentManager().beginTransaction().add(relativeLayout_testcontroller.getId(), f, "someTag1").commit();
			camera = f;
		}
		// Both camera paths report connection, file and recording events to this activity.
		camera.setOnInformationCameraListener(this);
	    
		// Height comes from ScreenSize.h_height(); width is that height times the preview ratio,
		// rounded up, to keep the camera's aspect. For example, 540 × 1.5 gives 810, and 541 × 1.5
		// = 811.5 gives 812.
		imageview_stream.getLayoutParams().height = (int) ScreenSize.h_height();
		imageview_stream.getLayoutParams().width = (int) Math.ceil(ScreenSize.h_height() * camera.getRatioPreview());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Tools.Log("onStart ? ");
		
		/**
		 * Si l'aplication n'a pas été stoppé par un appel externe.
		 */
		if (!applicationRestart) {
			
			// The session's stored millisecond timestamp is formatted with the device's default
			// date style.
			String date = DateFormat.getDateInstance().format(new Date(currentTest.getDate()));
			
			// The name is acronym + localized default name + date, and it is written to the
			// database straight away.
			currentTest.setName(info_test.localizedTypeAccronym() + " " + XML.getString("DefaultTestName") + " " + date);
			TestSessionsBDD.updateTestSessions(currentTest);
			
			Tools.Log("currentTest = " + currentTest.toString());
			
			applicationRestart = true;
			
			relativelayout_interface_test_controle_mouvement_camera.setVisibility(View.GONE);
			relativelayout_cmj_stop_test.setVisibility(View.GONE);
			linearlayout_main.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			
			textview_cmj_test_title.setText(currentTest.getName());
			textview_cmj_player_name.setText(XML.getString("resultDefaultPlayerName") + " 1");
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " 1");
			
			textview_cmj_decompte.setVisibility(View.GONE);
			
			edittext_cmj_test_title_edit.setText(currentTest.getName());
			edittext_cmj_test_title_edit.setVisibility(View.GONE);
			
			// Previous/next get no click listener in initView, so at alpha 0.3 they stay inactive
			// until a later step attaches one.
			imageview_cmj_precedent.setAlpha((float) 0.3);
			imageview_cmj_suivant.setAlpha((float) 0.3);
			
			imageview_run_delete_measure.setAlpha((float) 0.3);
			
			// The delete-measure control is disabled by dropping its listener, not by disabling
			// the view.
			relativelayout_run_delete_measure.setOnClickListener(null);
			
			initTextInformation();
		}
		
		/**
		 * si un result est défini.
		 */
		if (currentTest.results != null && currentTest.results.size() != 0) {
			
			// Navigation only makes sense with at least two participants; with one result the
			// arrows stay dimmed.
			if(currentTest.results.size() > 1){
				imageview_cmj_precedent.setAlpha((float) 1);
				imageview_cmj_precedent.setOnClickListener(this);
				
				imageview_cmj_suivant.setAlpha((float) 1);
				imageview_cmj_suivant.setOnClickListener(this);
				
				athletePrecedentIsActif = true;
				athleteSuivantIsActif = true;
			}
			
			Result result = currentResult;
			
			imageview_cmj_player_picture.setImageResource(R.drawable.resultat_photo_defaut);
			
			if (result.getProfile() == null) {
				textview_cmj_player_name.setText(XML.getString("resultDefaultPlayerName") + " " + result.getIdParticipant());
			} else {
				textview_cmj_player_name.setText(result.getProfile().getName());
			}
			
			// The label shows the next pass number; for example, after 2 recorded passes it reads
			// "Measure 3".
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " " + (result.getNbPassage() +1));
			
			initTextInformation();
			
			// Runs after the default picture is set, so a participant without a saved photo keeps
			// the default one.
			loadImageProfilWithID(result.getIdProfile());
		}
	}
	
	/**
	 * Looks for "<idProfil>.jpg" in the private "profile" directory. Only when that file exists
	 * does ImageLoader replace the current picture, so callers set the default image first.
	 */
	public void loadImageProfilWithID(int idProfil){
		File directory = cw.getDir("profile", Context.MODE_PRIVATE);
		File imgProfil = new File(directory.getPath() + "/" + idProfil + ".jpg");
		
		if (imgProfil.exists()) {
			// The image URI is the "file:/" prefix followed by the directory path and file name.
			ImageLoader.getInstance().displayImage("file:/" + directory.getPath() + "/" + idProfil + ".jpg",imageview_cmj_player_picture);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopPreview in onPause, so the preview restarts on every return to the
		// foreground.
		camera.startPreview();
	}
	
	/**
	 * Puts the screen back to its pre-test state. It clears the capture flag, hides the countdown
	 * and camera controls, shows profile management and the launch button, writes the cancel
	 * message and removes the drawn plots.
	 */
	protected void annulerTest(){
		Tools.Log("annulerTest()");

		captureIsStart = false;
		
		textview_cmj_decompte.setVisibility(View.GONE);
		relativelayout_interface_test_gestion_profil.setVisibility(View.VISIBLE);
		relativelayout_interface_test_controle_mouvement_camera.setVisibility(View.GONE);
		relativelayout_cmj_lancer_test.setVisibility(View.VISIBLE);

		movieIsCancel = true;
		cancelTestTextInformation();
		relativelayout_plots.removeAllViews();
	}
	
	protected void initTextInformation(){
	}
	
	/**
	 * Resets the measure label to the next pass number, or 1 when no participant is set. It then
	 * replaces the information area with a row: a 40dp partial-result icon and the localized
	 * cancel text, each with weight 1 and centered.
	 */
	protected void cancelTestTextInformation(){
		if (currentResult != null) {
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " " + (currentResult.getNbPassage() + 1));
		} else {
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " 1");
		}
		
		// Dropping the reference makes the next onAlgoProgress call rebuild the progress row,
		// since the row is about to be removed from the layout.
		progressBarAlgo = null;
		relativelayout_cmj_informations_test_mesure.removeAllViews();

		LinearLayout linearlayout_cancelText = new LinearLayout(Tests.this);
			linearlayout_cancelText.setOrientation(LinearLayout.HORIZONTAL);
   
	    RelativeLayout.LayoutParams params_linearlayout_cancelText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	ImageView imageview_cancel = new ImageView(Tests.this);
    		imageview_cancel.setImageResource(R.drawable.resultat_partiel);
    		// 40dp is turned into pixels with the display density; for example, at density 2.0 the
    		// icon is 80px high.
    		LinearLayout.LayoutParams params_imageview_cancel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())).intValue());
    			params_imageview_cancel.weight = 1;
    			params_imageview_cancel.gravity = Gravity.CENTER;
    			
    	TextView textview_messageCancel = new TextView(Tests.this);
        	textview_messageCancel.setText(XML.getString("resultCancel"));
        	textview_messageCancel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        	textview_messageCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.testRunTextSize));
        	textview_messageCancel.setTextColor(getResources().getColor(R.color.app_texte_color));
        	
        	LinearLayout.LayoutParams params_textview_messageCancel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			params_textview_messageCancel.weight = 1;
    			params_textview_messageCancel.gravity = Gravity.CENTER;
    	
    	linearlayout_cancelText.addView(imageview_cancel, params_imageview_cancel);
    	linearlayout_cancelText.addView(textview_messageCancel, params_textview_messageCancel);
		
    	relativelayout_cmj_informations_test_mesure.addView(linearlayout_cancelText, params_linearlayout_cancelText);
      }
	
	/**
	 * Swaps the title text for the editable field, prefilled with the current name, then focuses
	 * it and forces the soft keyboard open.
	 */
	protected void editTitleTest(){
		this.edittext_cmj_test_title_edit.setText(currentTest.getName());
		this.textview_cmj_test_title.setVisibility(View.GONE);
		edittext_cmj_test_title_edit.setVisibility(View.VISIBLE);
		edittext_cmj_test_title_edit.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edittext_cmj_test_title_edit,
				InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Commits a title edit. It hides the keyboard, copies the field text into the session name and
	 * swaps the views back. Both a background click and any editor action on the field call it.
	 */
	protected void onClickBackground(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext_cmj_test_title_edit.getWindowToken(), 0);
		
		this.currentTest.setName(edittext_cmj_test_title_edit.getText().toString());
		
		this.textview_cmj_test_title.setText(currentTest.getName());
		
		this.edittext_cmj_test_title_edit.setVisibility(View.GONE);
		this.textview_cmj_test_title.setVisibility(View.VISIBLE);
		
		// A session with id 0 is only renamed in memory; only saved sessions are updated in the
		// database.
		if(currentTest.getId() != 0){
			TestSessionsBDD.updateTestSessions(this.currentTest);
		}
	}
	
	/**
	 * Restores the profile-management state and the cancel message. Unlike annulerTest, it leaves
	 * the capture flag, countdown, movie flag and plots untouched.
	 */
	protected void onClickBtnAnnuler(){
		relativelayout_interface_test_gestion_profil.setVisibility(View.VISIBLE);
		relativelayout_interface_test_controle_mouvement_camera.setVisibility(View.GONE);
		relativelayout_cmj_lancer_test.setVisibility(View.VISIBLE);
		cancelTestTextInformation();
	}
	
	/**
	 * The order matters: the records are deleted first, then the layout is restored, then the
	 * recording buttons are turned back on.
	 */
	protected void onClickCancelAlgo(){
		onClickDeleteMeasure();
		onClickBtnAnnuler();
		disableInterfaceRecording(false);
	}
	
	/**
	 * Undoes the last measure. It stops progress display, disables the delete control, cancels the
	 * processing if it is still running, deletes its plots and record, and decrements the current
	 * participant's pass count.
	 */
	protected void onClickDeleteMeasure(){
		userCancelCalcul = true;
		
		imageview_run_delete_measure.setAlpha((float) 0.3);
		relativelayout_run_delete_measure.setOnClickListener(null);
		
		// The record must exist for lastIdTraitement, because its status is read straight away.
		Traitement t = TraitementBDD.getTraitementWithID(lastIdTraitement);
		
		// traitement encore en cours : on l'annule selon la catégorie du test
		switch (t.getStatus()) {
		// Only status 1 triggers a per-category cancel: category 1 calls cancelSprint, 3 calls
		// cancelChronoAuto and 4 calls cancelChronoManuel; other categories cancel nothing.
		// traitementAlgo is cleared so Back and add-athlete behave normally again.
		case 1:
			
			switch (this.currentTest.getCategorie()) {
			case 1:
				cancelSprint();			
				break;
			case 3:
				cancelChronoAuto();			
				break;
			case 4:
				cancelChronoManuel();			
				break;
			default:
				break;
			}
			traitementAlgo = false;
			
			break;
		}
			
		// Plots and the processing record are deleted whatever the status was.
		PlotAlgoBDD.removePlotAlgoWithIDTraitement(lastIdTraitement);
		TraitementBDD.removeTraitementWithID(lastIdTraitement);
		
		// For status 2 or -1, the stored result values and the cells tied to that result-values id
		// are deleted as well.
		if(t.getStatus() == 2 || t.getStatus() == -1){
			ResultValuesBDD.removeResultValues(t.getIdResultValues());
			CelluleBDD.removeCelluleWithResultValuesID(t.getIdResultValues());
		}
		
		initTextInformation();
		
		// The pass count goes down by one and is saved; for example, 3 becomes 2.
		currentResult.setNbPassage(currentResult.getNbPassage() - 1);
		ResultBDD.updateResult(currentResult);
	}
	
	@Override
	public void onEvent() {
	}
	
	/**
	 * Only logs here; subclasses can override it to stop the actual recording.
	 */
	protected void stopRecording(){
		Tools.Log("stopRecord()");		
	}
	
	protected void onClickStopTest(){}
	
	protected void lancerTest(){
	}
	
	protected void testDepart(){}
	
	/**
	 * A saved session (non-zero id) opens its results. An unsaved one returns to the FitTests main
	 * page, clearing the activities above it.
	 */
	protected void testFin(){
		/**
		 * Si c'est un test déjà enregistré, ont vas vers la page 
		 */
		if(currentTest.getId() != 0){
			
			showSessionResults(currentTest.getId());
			
		}else{
			Intent it = new Intent(this, FitTests.class);
				it.putExtra("namePage", "main");
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		}
	}
	
	/**
	 * Participant ids start at 1 and list positions at 0, so id − 2 is the previous position. For
	 * example, with 3 results and current id 1, the index is −1, which wraps to 2, the last entry.
	 * This relies on entry i holding participant id i + 1, as onActivityResult assigns.
	 */
	protected void testResultPrecedent(){
		Result result;
		
		/**
		 * gestion de l'index
		 */
		int indexPreviousResult = currentResult.getIdParticipant() - 2;
			if (indexPreviousResult < 0) {
				indexPreviousResult = currentTest.results.size() - 1;
			}
			
		/**
		 * récuperation du résultat.
		 */
		result = currentTest.results.get(indexPreviousResult);
		
		/**
		 * MAJ UI
		 */
		imageview_cmj_player_picture.setImageResource(R.drawable.resultat_photo_defaut);
		
			if (result.getProfile() == null) {
				textview_cmj_player_name.setText(XML.getString("resultDefaultPlayerName") + " " + result.getIdParticipant());
				
			} else {
				textview_cmj_player_name.setText(result.getProfile().getName());
				
			}
			
			textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " " + (result.getNbPassage() + 1));
			
			initTextInformation();
			
			loadImageProfilWithID(result.getIdProfile());
		
		// After switching participant the delete control is disabled, because lastIdTraitement
		// belonged to the previous participant's measure.
		currentResult = result;
		relativelayout_run_delete_measure.setOnClickListener(null);
		imageview_run_delete_measure.setAlpha((float) 0.3);
	}
	
	/**
	 * The current 1-based id is used as the 0-based index of the next entry. For example, id 3 of
	 * 3 gives index 3, which is greater than 2, so it wraps to 0.
	 */
	protected void testResultSuivant(){
		Result result;
		
		/**
		 * gestion de l'index
		 */
		int idParticipant = currentResult.getIdParticipant();
			if (idParticipant > currentTest.results.size() - 1) {
				idParticipant = 0;
			}
			
		/**
		 * récuperation du résultat.
		 */
		result = currentTest.results.get(idParticipant);
		
		/**
		 * MAJ UI
		 */
		imageview_cmj_player_picture.setImageResource(R.drawable.resultat_photo_defaut);
		
		// Unlike the previous-participant path, the saved photo is loaded only when a profile is
		// attached.
		if (result.getProfile() == null) {
			textview_cmj_player_name.setText(XML.getString("resultDefaultPlayerName") + " " + result.getIdParticipant());
			imageview_cmj_player_picture.setImageResource(R.drawable.resultat_photo_defaut);
		} else {
			textview_cmj_player_name.setText(result.getProfile().getName());
			loadImageProfilWithID(result.getIdProfile());
		}

		
		textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " " + (result.getNbPassage() +1));
		
		initTextInformation();
		
		currentResult = result;
		relativelayout_run_delete_measure.setOnClickListener(null);
		imageview_run_delete_measure.setAlpha((float) 0.3);
	}
	
	/**
	 * Opens the profile picker for a result. Request code 1 is the one onActivityResult treats as
	 * a profile choice.
	 */
	protected void testSelectionAthlete(){
		Intent it = new Intent(this, ProfileSelector.class);
		it.putExtra("typeProfil", "selectionForResult");
		it.putExtra("helpPage", "CMJ");
		it.putExtra("orientation", true);
		startActivityForResult(it, 1);
		
		overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}
	
	@Override
	protected void onPause() {
		// Detaching both processing listeners stops background events from reaching a paused
		// screen. onLastTraitementStart reattaches the algorithm listener.
		App.traitementBG.setOnAlgoEvent(null);
		App.traitementBG.setOnLastTraitementListener(null);

		// An active capture is stopped before the preview, so the recording is closed while the
		// camera is still running.
		if(captureIsStart && camera != null){
			camera.stopRecord();
		}
		
		if(camera != null){
			camera.stopPreview();
		}
		captureIsStart = false;
		dialogInapp = null;
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * retour sur la vue test après la sélection d'un profile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		Tools.Log("onActivityResult : requestCode : " + requestCode + " - resultCode : " + resultCode);
		
		// Check which request we're responding to and make sure the request was successful
		if (requestCode == 1 && resultCode == RESULT_OK) {
				
				// The profile id arrives as a string. Integer.parseInt throws
				// NumberFormatException if it is not numeric.
				String idProfile = data.getStringExtra("result");
				Profile profile = ProfileBDD.getProfileWithID(idProfile);
				
				Result r_withProfil = null;
				
				for (Result r: currentTest.results) {
					if (r.getIdProfile() == Integer.parseInt(idProfile)) {
						r_withProfil = r;
						break;
					}
				}
				
				// si aucun résult avec le profil id spécifié à été trouvé
				if(r_withProfil == null){
					Result result = new Result();
						result.setIdTest(currentTest.getId());
						result.setNbPassage(0);
						result.setIdParticipant(currentTest.results.size() + 1);
						result.setIdProfile(Integer.parseInt(idProfile));
						int newID = (int) ResultBDD.insertResult(result);
						result.setId(newID);
					
					currentTest.results.add(result);
					
					imageview_cmj_player_picture.setImageResource(R.drawable.resultat_photo_defaut);
					textview_cmj_player_name.setText(XML.getString("resultDefaultPlayerName") + " " + currentTest.results.size());
					textview_cmj_informations_test_title_mesure.setText(XML.getString("test_lblMeasure_text") + " 1");
					
					initTextInformation();
					
					currentResult = result;
					
					/**
					 * MAJ Test
					 */
					
					currentTest.setNbParticipants(currentTest.getNbParticipants() + 1);
					TestSessionsBDD.updateTestSessions(currentTest);
				}else{
					currentResult = r_withProfil;
				}
				
				// In both branches the chosen profile is attached in memory, and its name and
				// picture replace the default label set above.
				currentResult.setProfile(profile);
				
				/**
				 * MAJ UI
				 */
				this.textview_cmj_player_name.setText(profile.getName());
				this.loadImageProfilWithID(profile.getId());
		}else{

			/**
			 * permet de prendre en compte la sélection d'un item 
			 * du menu déroulant des achats complémentaires.
			 */
			App.inapp.onActivityResult(requestCode, resultCode, data);
			// Other request codes, and a cancelled profile choice, go to the in-app purchase
			// handler first and then to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handled by priority: running processing is cancelled; with the camera controls
		// hidden the screen is left; during recording the recording stops; otherwise the test is
		// cancelled.
		if(traitementAlgo){
			onClickCancelAlgo();
		}else if (relativelayout_interface_test_controle_mouvement_camera.getVisibility() != View.VISIBLE) {
			super.onBackPressed();
		} else if (isRecording) {
			stopRecording();
		} else {
			annulerTest();
		}
	}
	
	/**
	 * Activer / désactiver les boutons pour l'enregistrement vidéo.
	 * 
	 * @param startRecording : si true, le bouton "départ" n'est plus cliquable.
	 */
	public void disableInterfaceRecording(boolean startRecording) {
		if (!startRecording) {
			
			// Previous/next come back only when both flags are set, which onStart does only when
			// more than one result exists.
			if (athletePrecedentIsActif && athleteSuivantIsActif) {
				this.imageview_cmj_precedent
				.setOnClickListener(this);
			this.imageview_cmj_precedent.setAlpha((float) 1);

			this.imageview_cmj_suivant.setOnClickListener(this);
			this.imageview_cmj_suivant.setAlpha((float) 1);
			}
			
			this.relativelayout_cmj_depart.setOnClickListener(this);
			this.imageview_cmj_depart.setAlpha((float) 1);

			this.imageview_cmj_ajout_result.setOnClickListener(this);
			this.imageview_cmj_ajout_result.setAlpha((float) 1);

			this.relativelayout_cmj_fin.setAlpha((float) 1);
			this.relativelayout_cmj_fin.setOnClickListener(this);

		} else {

			// While recording, start, finish, add-athlete and navigation all lose their listeners
			// and are dimmed to 0.3.
			this.relativelayout_cmj_depart.setOnClickListener(null);
			this.relativelayout_cmj_fin.setOnClickListener(null);

			this.relativelayout_cmj_fin.setAlpha((float) 0.3);
			this.imageview_cmj_depart.setAlpha((float) 0.3);

			this.imageview_cmj_ajout_result.setOnClickListener(null);
			this.imageview_cmj_ajout_result.setAlpha((float) 0.3);

			this.imageview_cmj_precedent.setOnClickListener(null);
			this.imageview_cmj_precedent.setAlpha((float) 0.3);

			this.imageview_cmj_suivant.setOnClickListener(null);
			this.imageview_cmj_suivant.setAlpha((float) 0.3);
		}

	}
	
	@Override
	public void onClick(View v) {
		// The switch dispatches fixed views by id. Controls built at run time are matched by tag
		// after it.
		switch (v.getId()) {

		case R.id.relativelayout_cmj_lancer_test:
			lancerTest();
			break;
		case R.id.relativelayout_cmj_stop_test:
			onClickStopTest();	
			break;
		case R.id.vimagetext_replacePlots:
			
			// Opens the plot setup screen, clearing the activities above it.
			Intent it = new Intent(this, TestRunSetPlots.class);
			it.putExtra("namePage", "main");
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
			
			break;
		case R.id.textview_cmj_test_title:
			
			editTitleTest();
			break;
			
		case R.id.imageview_cmj_precedent:
			this.testResultPrecedent();
			break;

		case R.id.imageview_cmj_ajout_result:
			// Adding a participant is ignored while background processing runs.
			if (!traitementAlgo) {
				this.testSelectionAthlete();
			}
			break;

		case R.id.imageview_cmj_suivant:
			this.testResultSuivant();
			break;

		case R.id.relativelayout_cmj_fin:
			this.testFin();
			break;

		case R.id.relativelayout_run_delete_measure:
			this.onClickDeleteMeasure();
			break;

		case R.id.relativelayout_cmj_depart:
			this.testDepart();
			break;

		case R.id.relativelayout_background:
			onClickBackground();
			break;
		}
		
		// The cancel image built in onAlgoProgress carries the "CancelAlgo" tag and gets this
		// activity as its click listener, so it arrives here.
		if(v.getTag() != null){
			if(v.getTag().equals("btnAnnuler")){
				
				onClickBtnAnnuler();
				
			}else if(v.getTag().equals("CancelAlgo")){
				
				onClickCancelAlgo();
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView vTextView, int identifiant, KeyEvent keyEvent) {
		// Any editor action, such as the keyboard's done key, commits the title. Returning false
		// leaves the event marked as not consumed.
		onClickBackground();
		return false;
	}
	
    /**
     * Called when the final processing job starts. It subscribes to algorithm events and sets
     * traitementAlgo, which changes how Back and add-athlete behave.
     */
    public void onLastTraitementStart(){
    	Tools.Log("onLastTraitementStart");
    	
    	App.traitementBG.setOnAlgoEvent(this);
    	traitementAlgo = true;
    }
	
	public void onAlgoProgress(final int progress){
		// On the first call the progress row is built on the UI thread. The value passed with that
		// call is not applied: the bar starts at 0, and later calls set it.
		if(progressBarAlgo == null){
			
			this.mainHandler.post(new Runnable() {
				public void run() {

					// Checked inside the runnable, because a cancel can happen between posting and
					// running.
					if(!userCancelCalcul){
						relativelayout_cmj_informations_test_mesure.removeAllViews();

						LinearLayout linearlayout_progress = new LinearLayout(getApplicationContext());
							linearlayout_progress.setOrientation(LinearLayout.HORIZONTAL);
					    
					    RelativeLayout.LayoutParams params_linearlayout_progress = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			        	progressBarAlgo = (ProgressBar) getLayoutInflater().inflate(R.layout.progress_bar_for_algo, null);
			        		progressBarAlgo.setProgress(0);

		        			// The 20dp left margin and the 20dp image padding are converted to
		        			// pixels with the display density.
		        			int marginLeftProgressBar = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())).intValue();

		        		LinearLayout.LayoutParams paramsProgressBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				        	paramsProgressBar.weight = 1;
				        	paramsProgressBar.gravity = Gravity.CENTER;
				        	paramsProgressBar.setMargins(marginLeftProgressBar, 0, 0, 0);
			        	
			        	int hauteurImage = XML.getSizePX(R.dimen.testRunImgCancel);
			        	int paddingImage =  Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())).intValue();

			        	ImageView imageview_cancelAlgo = new ImageView(getApplicationContext());
			        		imageview_cancelAlgo.setImageResource(R.drawable.delete);
			        		imageview_cancelAlgo.setPadding(paddingImage, 0, paddingImage, 0);
			        		
				        LinearLayout.LayoutParams params_imageview_cancelAlgo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, hauteurImage);
	    		    	
	    		    linearlayout_progress.addView(progressBarAlgo, paramsProgressBar);	
	    		    linearlayout_progress.addView(imageview_cancelAlgo, params_imageview_cancelAlgo);
	    				
		    		relativelayout_cmj_informations_test_mesure.addView(linearlayout_progress, params_linearlayout_progress);
		    		
		    		// The tag lets onClick send this image to onClickCancelAlgo.
		    		imageview_cancelAlgo.setTag("CancelAlgo");
					imageview_cancelAlgo.setOnClickListener(Tests.this);
					}
		    		
				}
			});
		}else if(progressBarAlgo != null){
			
			this.mainHandler.post(new Runnable() {
				public void run() {
					// Checked again on the UI thread, because cancelTestTextInformation may have
					// dropped the bar, or the user may have cancelled, after the post.
					if(progressBarAlgo != null && !userCancelCalcul){
						progressBarAlgo.setProgress(progress);
					}
				}
			});
		}
	}
	
	/**
	 * Only logs here; subclasses can override it to handle sprint results.
	 */
	public void onAlgoGetSprintValue(ResultValues rv, Result r){
		Tools.Log("onAlgoFinish()");
	}
	
	/**
	 * Résultats de l'algo de récupération de la courbe représentant le CHRONO_MANUEL.
	 */
	public void onAlgoGetChronoManuelValue(ResultValues rv, Result r){
	}
	
	/**
	 * Résultats de l'algo de récupération de la courbe représentant le CHRONO_AUTO.
	 */
	public void onAlgoGetChronoAutoValue(ResultValues rv, Result r){
	}	
	
	public void onAlgoGetCellulesValue(ResultValues rv, Result r, ArrayList<Cellule> cellules){
		
	}
	
	/**
	 * Returns null here; subclasses can override it to build a result view from a value array.
	 */
	protected View getViewForResult(ResultValues rv, Result r, double d[]){

		return null;
	}
	
	/**
	 * Same as above, but for cell-based results.
	 */
	protected View getViewForResult(ResultValues rv, Result r, ArrayList<Cellule> cellules){
		
		return null;
	}
	
	/**
	 * On Camera 
	 */
	@Override
	public void onCameraGetFrame(final Bitmap frame) {
		// Each frame is handed to the UI thread, because views may only be changed there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageview_stream.setImageBitmap(frame);
			}
		});
	}
	
	/*************************************************
	 * View
	 *************************************************/
	protected void initView(){
		textview_cmj_test_title = (TextView) findViewById(R.id.textview_cmj_test_title);
		textview_cmj_player_name = (AutoScaleTextView) findViewById(R.id.textview_cmj_player_name);
		textview_cmj_decompte = (TextView) findViewById(R.id.textview_cmj_decompte);
		textview_cmj_informations_test_title_mesure = (TextView) findViewById(R.id.textview_cmj_informations_test_title_mesure);
		textview_cmj_depart = (TextView) findViewById(R.id.textview_cmj_depart);
		runMessageALIGNERCROIX = (TextView) findViewById(R.id.runMessageALIGNERCROIX);

		// The alignment message starts hidden.
		runMessageALIGNERCROIX.setVisibility(View.GONE);
		
		edittext_cmj_test_title_edit = (EditText) findViewById(R.id.edittext_cmj_test_title_edit);

		imageview_cmj_precedent = (ImageView) findViewById(R.id.imageview_cmj_precedent);
		imageview_cmj_suivant = (ImageView) findViewById(R.id.imageview_cmj_suivant);
		imageview_cmj_ajout_result = (ImageView) findViewById(R.id.imageview_cmj_ajout_result);	
		imageview_cmj_player_picture = (ImageView) findViewById(R.id.imageview_cmj_player_picture);
		imageview_cmj_depart = (ImageView) findViewById(R.id.imageview_cmj_depart);
		imageview_run_delete_measure = (ImageView) findViewById(R.id.imageview_run_delete_measure);

		vimagetext_replacePlots = (VImageText) findViewById(R.id.vimagetext_replacePlots);
		// The replace-plots control starts hidden, so its click case in onClick only fires once
		// something makes it visible.
		vimagetext_replacePlots.setVisibility(View.GONE);
		
		imageview_stream = (ImageView) findViewById(R.id.imageview_stream);
		linearlayout_main = (RelativeLayout) findViewById(R.id.linearlayout_main);
		relativelayout_cmj_depart = (RelativeLayout) findViewById(R.id.relativelayout_cmj_depart);
		relativelayout_cmj_fin = (RelativeLayout) findViewById(R.id.relativelayout_cmj_fin);
		relativelayout_cmj_selection_athlete = (RelativeLayout) findViewById(R.id.relativelayout_cmj_selection_athlete);	
		relativelayout_interface_test_gestion_profil = (RelativeLayout) findViewById(R.id.relativelayout_interface_test_gestion_profil);
		relativelayout_interface_test_controle_mouvement_camera = (RelativeLayout) findViewById(R.id.relativelayout_interface_test_controle_mouvement_camera);
		relativelayout_cmj_lancer_test = (RelativeLayout) findViewById(R.id.relativelayout_cmj_lancer_test);
		relativelayout_cmj_informations_test_mesure = (RelativeLayout) findViewById(R.id.relativelayout_cmj_informations_test_mesure);
		relativelayout_cmj_stop_test = (RelativeLayout) findViewById(R.id.relativelayout_cmj_stop_test);
		relativelayout_run_delete_measure =  (RelativeLayout) findViewById(R.id.relativelayout_run_delete_measure);
		relativelayout_background = (RelativeLayout) findViewById(R.id.relativelayout_background);
		relativelayout_plots = (RelativeLayout) findViewById(R.id.relativelayout_plots);
		
		linearlayout_cmj_informations_test = (LinearLayout) findViewById(R.id.linearlayout_cmj_informations_test);
		linearlayout_footer_application_add_action_right = (LinearLayout) findViewById(R.id.linearlayout_footer_application_add_action_right);
		linearlayout_footer_body = (LinearLayout) findViewById(R.id.linearlayout_footer_body);
		linearlayout_footer_body.setBackgroundResource(R.drawable.border_black_bottom);


		
		// Previous/next and delete-measure get no listener here; they are enabled later by onStart
		// or disableInterfaceRecording.
		imageview_cmj_ajout_result.setOnClickListener(this);
		vimagetext_replacePlots.setOnClickListener(this);
		relativelayout_cmj_selection_athlete.setOnClickListener(this);
		relativelayout_cmj_fin.setOnClickListener(this);
		relativelayout_cmj_depart.setOnClickListener(this);
		relativelayout_cmj_lancer_test.setOnClickListener(this);
		relativelayout_cmj_stop_test.setOnClickListener(this);
		relativelayout_background.setOnClickListener(this);
		textview_cmj_test_title.setOnClickListener(this);
		
		edittext_cmj_test_title_edit.setOnClickListener(this);
		edittext_cmj_test_title_edit.setOnEditorActionListener(this);
		

		vInfoCameraExterne = (VConnexionCamera) findViewById(R.id.VConnexionCamera);
		vInfoCameraExterne.setVisibility(View.GONE);
		// When the connection sequence ends, the panel calls onCameraConnexionFinish.
		vInfoCameraExterne.setOnCameraConnexionFinish(this);

		vProgressDownload = (VProgressDownload) findViewById(R.id.VProgressDownload);
		vProgressDownload.setVisibility(View.GONE);
	}

	@Override
	public void onProgressDownloadPicture(int progress) {
	}

	@Override
	public void onProgressDownloadMovie(int progress) {
		// Download progress for the movie is forwarded to the download panel.
		vProgressDownload.onProgress(progress);
	}

	@Override
	public void onProgressDeleteFiles(int progress) {
	}

	@Override
	public void onGetPicturePath(String filepath) {
	}

	@Override
	public void onGetMoviePath(String filepath) {
	}

	@Override
	public void onGetFilesList(ArrayList<String> filesList) {
	}
	
	@Override
	public void onGetPictureFileName(String filename, boolean findFile) {
	}
	
	@Override
	public void onGetMovieFileName(String filename, boolean findFile) {
		// Only when the file was found, and only with an external camera, does the download start;
		// with the native camera nothing is fetched.
		if(findFile){
			Tools.Log("Fichier a télécharger : " + filename);
			if(!camera.isNativeCamera()){
				((ExternCamera)camera).downloadMovie(filename);
			}
		}else{
			Tools.Log("Fichier non présent");
		}
	}

	@Override
	public void onGetPourcentageSDCard(String percent, boolean findPourcentage) {
	}

	@Override
	public void onPictureTake() {
	}
	
	/**
	 * onStartRecord
	 */
	@Override
	public void onMovieStartRecord() {
	}
	
	/**
	 * onStopRecord
	 */
	@Override
	public void onMovieStopRecord() {
		Tools.Log("onMovieStopRecord");
		// One second after recording stops, a timer thread shows the download panel through
		// handler on the UI thread and, for an external camera, asks for the last movie file.
		final Timer t = new Timer();

		t.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						vProgressDownload.setTypeFile(false);
						vProgressDownload.initScreen();
						vProgressDownload.setVisibility(View.VISIBLE);
					}
				});
				if(!camera.isNativeCamera()){
					((ExternCamera)camera).getLastFileMovie();
				}
				// Cancelling after the single run ends the timer's thread.
				t.cancel();
			}
		}, 1000);

	}	

	@Override
	public void onPreviewStop() {
		// When the preview stops, the stream view shows the default background instead of the last
		// frame.
		imageview_stream.setImageResource(R.drawable.background_default);
	}
	
	@Override
	public void onPurchaseFinishedListener(boolean gestionInapp, boolean inappOk) {
		super.onPurchaseFinishedListener(gestionInapp, inappOk);
	}

	@Override
	public void onInitWifi() {
		/** démarrage **/
		vInfoCameraExterne.setVisibility(View.VISIBLE);
	}

	@Override
	public void onInitWifiFinish(boolean finish) {
		vInfoCameraExterne.setVisibility(View.VISIBLE);
		vInfoCameraExterne.setWIFI(finish);
	}

	@Override
	public void onWifiConnexionFinish(boolean finish) {
		vInfoCameraExterne.setVisibility(View.VISIBLE);
		vInfoCameraExterne.setConnexionWIFI(finish);
	}

	@Override
	public void onConnexionCameraFinish(boolean finish) {
		vInfoCameraExterne.setVisibility(View.VISIBLE);
		vInfoCameraExterne.setConnexionCamera(finish);
	}

	@Override
	public void onDeleteFilesFinish(boolean finish) {
		vInfoCameraExterne.setVisibility(View.VISIBLE);
		vInfoCameraExterne.setDeleteFiles(finish);
	}

	@Override
	public void onParametrageFinish(boolean finish) {
		vInfoCameraExterne.setVisibility(View.VISIBLE);
		vInfoCameraExterne.setParametrage(finish);
	}

	@Override
	public void onCameraConnexionFinish(boolean find) {
		// Only a failed connection is handled; the external camera shows its error alert.
		if (!find) 
			((ExternCamera)camera).showAlertErreur();
	}

	@Override
	public void onDownloadFileFinish(boolean finish) {
		// A success closes the download panel; a failure puts it into its error state.
		if (finish) {
			vProgressDownload.onFinish();
		} else {
			vProgressDownload.onError();
		}
	}

	@Override
	public void onRecordFailStart() {
		// The controls disabled for recording are turned back on.
		disableInterfaceRecording(false);
	}
	
	@Override
	public void onRecordFailStop() {
		disableInterfaceRecording(false);
		// The pass count is decremented and saved so the failed recording is not counted; for
		// example, 4 becomes 3.
		currentResult.setNbPassage(currentResult.getNbPassage() - 1);
		ResultBDD.updateResult(currentResult);
	}
}
