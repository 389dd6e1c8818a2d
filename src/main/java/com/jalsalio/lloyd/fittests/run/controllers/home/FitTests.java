/*
 * Runs the app's home screen, where five tiles open the test categories, results list, profile
 * editor, store and support screens through a single onClick dispatcher. On creation it seeds
 * built-in tests once per group, opens the purchase dialog when App.inapp reports an invalid
 * application, and starts a profile sync on first launch. Opening the tests is gated by the in-app
 * state: a valid application must pass the subscription time check, otherwise a free-try counter
 * of three runs applies, which MTraitementBackground.countTry advances. Activity results and back
 * presses are passed on to App.inapp.
 */
package com.jalsalio.lloyd.fittests.run.controllers.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalio.lloyd.content_provider.ManagerProvider;
import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileSelector;
import com.jalsalio.lloyd.fittests.run.controllers.results.liste.TPTableTestsViewController;
import com.jalsalio.lloyd.fittests.run.controllers.store.Store;
import com.jalsalio.lloyd.fittests.run.controllers.support.Support;
import com.jalsalio.lloyd.fittests.run.controllers.tests.TestCategorie;
import com.jalsalio.lloyd.fittests.run.models.Test;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.inapp.DialogInapp;
import com.jalsalio.lloyd.inapp.Inapp;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.XML;

public class FitTests extends DefaultActivity {
	private RelativeLayout relativelayout_contenant_navbar;
	private RelativeLayout relativelayout_contenant_footer_app;
	
	private VImageText vimagetext_tests;
	private VImageText vimagetext_results;
	private VImageText vimagetext_profil;
	private VImageText vimagetext_support;
	private VImageText vimagetext_store;
		
	/**
	 * Indicator on the support tile; onCreate hides it when neither the full version nor the
	 * monthly subscription is active, or when the Support preference SupportSubmitInapp is already
	 * true.
	 */
	private ImageView imageview_main_view_support_inapp_actif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);
						
		// Page settings kept in fields inherited from DefaultActivity; the visible strings are
		// looked up by key through XML.getString.
		_back = XML.getString("backButton_title");
		_pageName = "main";
		_titlePage = XML.getString("main_title");
		_btnHelp = true;
		_parametrage = true;
		_helpPage = "home";
		// Permettre de fermer la page si le gomb back est dans la navbar
		finishApplicationWhenBack = true;
		// --
		
		// Chargement des Vues
		vimagetext_tests = (VImageText)findViewById(R.id.vimagetext_tests);
		vimagetext_results = (VImageText)findViewById(R.id.vimagetext_results);
		vimagetext_profil = (VImageText)findViewById(R.id.vimagetext_profil);
		vimagetext_support = (VImageText)findViewById(R.id.vimagetext_support);
		vimagetext_store = (VImageText)findViewById(R.id.vimagetext_store);
		
		imageview_main_view_support_inapp_actif = (ImageView) findViewById(R.id.imageview_main_view_support_inapp_actif);
		
		// --
		vimagetext_tests.setOnClickListener(this);
		// The activity itself listens to every tile, and onClick routes each tap by view id.
		vimagetext_results.setOnClickListener(this);
		vimagetext_profil.setOnClickListener(this);
		vimagetext_support.setOnClickListener(this);
		vimagetext_store.setOnClickListener(this);

		relativelayout_contenant_navbar = (RelativeLayout)findViewById(R.id.relativelayout_contenant_navbar);
		relativelayout_contenant_footer_app = (RelativeLayout)findViewById(R.id.relativelayout_contenant_footer_app);
		// --
		
		// Cacher l'indicateur si aucun achat n'est actif ou si le support a deja ete soumis
		if( Inapp.FIT_TESTS_FULL_VERSION_IS_ACTIF == false && Inapp.FIT_TESTS_SUBSCRIPTION_MENSUELLE_IS_ACTIF == false || getSharedPreferences("Support", Context.MODE_PRIVATE).getBoolean("SupportSubmitInapp",false)) 
			imageview_main_view_support_inapp_actif.setVisibility(View.GONE);

		
		
		// Called on every start, but each seeding group is guarded by its own flag in the
		// testUpdate preferences, so the inserts happen once per install.
		createDefaultTest();
		
		// Chec RootDialog si l'application n'est pas associer a Google Inapp
		if(App.inapp.isValidApplication() == false) {
			// The second argument is false here but true in onClick_MainViewRun, where cancelling
			// the dialog still lets the user go on to the tests.
			DialogInapp dialog = new DialogInapp(this, false);
			dialog.show();
		}
		
		// --
        // Chargement uniquement la premiere fois kan l'application est install
        SharedPreferences param = getSharedPreferences("Initialisation", MODE_PRIVATE);
        if(param.getBoolean("First", true)) {
        	// The flag is committed synchronously before the sync starts, so the sync is triggered
        	// only on the first onCreate after installation, whatever its outcome.
        	param.edit().putBoolean("First", false).commit();
        	ManagerProvider.synchronizeProfile(this);
        }
	}

	@Override
	protected void onResume() {
		// Reset before super.onResume so the static current test id is 0 whenever the home screen
		// is showing again.
		TestSessionsBDD.currentIdTest = 0;
		super.onResume();
	}
	
	@Override
	public void onClick(View view) {
		// Only the five tile ids registered in onCreate are handled; any other view id falls
		// through with no action.
		switch(view.getId()) {
			case R.id.vimagetext_tests :
				onClick_MainViewRun();
				break;
			case R.id.vimagetext_results :
				onClick_MainViewResults();
				break;
			case R.id.vimagetext_profil :
				onClick_MainViewProfils();
				break;
			case R.id.vimagetext_store :
				onClick_Store();
				break;
			case R.id.vimagetext_support :
				onClick_MainViewSupports();
				break;
		}
	}
	
	public void onClick_Store() {
		Intent it = new Intent(this, Store.class);
		startActivity(it);
		overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}

	public void onClick_MainViewProfils() {
		Intent localIntent = new Intent(this, ProfileSelector.class);
		localIntent.putExtra("typeProfil", "Edition");
		startActivity(localIntent);
		overridePendingTransition(R.anim.animation_enter_enter,R.anim.animation_enter_leave);
	}

	public void onClick_MainViewResults() {
		startActivity(new Intent(this, TPTableTestsViewController.class));
		overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}
	
	/**
	 * With a valid application, a failed checkTimeForSubscription shows the internet-delay alert
	 * and calls checkCurrentBuy so the purchase state is checked again and a later tap can pass.
	 * Without one, the free-try counter decides: with FIT_TESTS_NB_TRY at 0, 1 or 2 the category
	 * screen opens directly; at 3 the purchase dialog opens instead.
	 */
	public void onClick_MainViewRun() {
		// Is l'application est associe a Google
		if(  App.inapp.isValidApplication() ) {
			if(App.inapp.checkTimeForSubscription())  {
				startActivity(new Intent(this, TestCategorie.class));
				overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
			}else{
				// Chec time for subscription mensuel
				Alert alert = new Alert(this, XML.getString("inapp_title_error_delayConnexionInternet"),
											  XML.getString("inapp_text_error_delayConnexionInternet"));
				alert.show();

				// Reconnexion
				App.inapp.checkCurrentBuy();
			}
		}else{
			// essaie de l'application
			if( Inapp.FIT_TESTS_NB_TRY < 3) {
				startActivity(new Intent(this, TestCategorie.class));
				overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
			}else{
				DialogInapp dialog = new DialogInapp(this, true);
				// Cancelling the purchase dialog still reaches TestCategorie; FitTests.this is
				// needed because the callback is an anonymous class.
				dialog.setOnCancelForNext(new DialogInapp.OnCancelForNext() {
					
					@Override
					public void cancelForNext() {
						startActivity(new Intent(FitTests.this, TestCategorie.class));
						overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
					}
				});
				dialog.show();
			}
		}
	}
	
	public void onClick_MainViewSupports() {
		startActivity(new Intent(this, Support.class));
		overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}
	
	/**
	 * Cree les tests par defaut (une seule fois par groupe)
	 */
	private void createDefaultTest() {
		// 3 Avec procedure avec 0,10,20,30
		SharedPreferences _param = getSharedPreferences("testUpdate", MODE_PRIVATE);
		// Group 1 commits its flag first, then removes the non-editable tests and inserts three
		// sprint tests in category 1, the Sprint case of MTraitementBackground.checkMovie, all
		// starting at 0 and ending at 10, 20 and 30.
		if(_param.getBoolean("1", false) == false) {
			getSharedPreferences("testUpdate", MODE_PRIVATE).edit().putBoolean("1", true).commit();
				
			// Suppression des Tests n'etant pas editable uniquement
			TestsBDD.removeTestNotEditable();

			// Insertion des 3 nouveaux tests par defaut
			// 1 Test->10m
			Test test0a10m = new Test();
			// Built-in tests are marked non-editable, and start and end are stored as strings.
			test0a10m.setTypeNom(XML.getString("runChoise_butRunTestFrom0To10_title"));
			test0a10m.setStart("0");
			test0a10m.setEnd("10");
			test0a10m.setEditable(false);
			test0a10m.setCategorie(1);	
			TestsBDD.insertTest(test0a10m);

			// 2 Test->20m
			Test test0a20m = new Test();
			test0a20m.setTypeNom(XML.getString("runChoise_butRunTestFrom0To20_title"));
			test0a20m.setStart("0");
			test0a20m.setEnd("20");
			test0a20m.setEditable(false);
			test0a20m.setCategorie(1);	
			TestsBDD.insertTest(test0a20m);

			// 3 Test->30m
			Test test0a30m = new Test();
			test0a30m.setTypeNom(XML.getString("runChoise_butRunTestFrom0To30_title"));
			test0a30m.setStart("0");
			test0a30m.setEnd("30");
			test0a30m.setEditable(false);
			test0a30m.setCategorie(1);
			TestsBDD.insertTest(test0a30m);
		}
		
	
		SharedPreferences _param2 = getSharedPreferences("testUpdate", MODE_PRIVATE);
		// Group 2 is independent of group 1, so an install that already had flag 1 gains only
		// these three tests. Categories 3 and 4 select the automatic and manual chrono algorithms
		// in MTraitementBackground.checkMovie, and these tests set no start or end.
		if(_param2.getBoolean("2", false) == false) {
			getSharedPreferences("testUpdate", MODE_PRIVATE).edit().putBoolean("2", true).commit();
		
			// 1 Test->20m
			Test test20m = new Test();
			test20m.setTypeNom(XML.getString("testChronoAuto_20metreAR"));
			test20m.setDescription(XML.getString("testChronoAuto_20metreAR_description"));
			test20m.setEditable(false);
			test20m.setCategorie(3);
			TestsBDD.insertTest(test20m);		
			
			// 2 Test->60m
			Test test60m = new Test();
			test60m.setTypeNom(XML.getString("testChronoAuto_60metre"));
			test60m.setDescription(XML.getString("testChronoAuto_60metre_description"));
			test60m.setEditable(false);
			test60m.setCategorie(3);
			TestsBDD.insertTest(test60m);
		
			// 3 Test->Chrono
			Test testChrono = new Test();
			// Of the three tests in this group, only the manual chrono test is inserted without a
			// description.
			testChrono.setTypeNom(XML.getString("testChronoManuel_Chrono"));
			testChrono.setEditable(false);
			testChrono.setCategorie(4);
			TestsBDD.insertTest(testChrono);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Transmettre le resultat a l'inapp avant le traitement par defaut
	    App.inapp.onActivityResult(requestCode, resultCode, data);
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPurchaseFinishedListener(boolean inappAlreadyBuy, boolean inappBuyOk) {
    	super.onPurchaseFinishedListener(inappAlreadyBuy, inappBuyOk);
    }

	@Override
	public void onBackPressed() {
		App.inapp.onDestroy(); // dispose d'Inapp
		// The in-app helper is disposed before the inherited back handling runs.
		super.onBackPressed();
	}
	
} // end class
