package com.jalsalio.lloyd.fittests.run.controllers.tests;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.help.TPTutoViewController;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileSelector;
import com.jalsalio.lloyd.fittests.run.models.Test;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;

/**
 * Afficher les informations du test.
 * Les informations sont les suivants :
 * 1. Le nom du test.
 * 2. Description du test.
 * 3. Le Bouton Départ.
 *
 */
public class RunStart extends DefaultActivity {
	/**
	 * Fields below are filled from the test whose id arrives in the "idTest" extra.
	 */
	private TextView textview_test_start_name;	
	private TextView textview_descriptionTest;
	private TextView textview_label_descriptionTest;
	private TextView textview_test_start_debut;
	private TextView textview_test_start_fin;
	private LinearLayout linearlayout_startRun;
	private LinearLayout linearlayout_endRun;
	private VImageText vimagetext_test_start_depart;	
	private int idTest;
	private Test currentTest;
	
	/**
	 * Attrapper l'évènement sur le OnCreate
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.a_test_start);
        // Récupérer l'information passer entre les activités.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) 
        {
        	idTest 	 	= bundle.getInt("idTest");
        	currentTest = TestsBDD.getTestWithID(String.valueOf(idTest));
        }    	
        
        // Instancier les variables vers le design
        textview_test_start_name = (TextView)findViewById(R.id.textview_test_start_name);
        textview_descriptionTest = (TextView)findViewById(R.id.textview_descriptionTest);
        textview_label_descriptionTest = (TextView)findViewById(R.id.textview_label_descriptionTest);
        
        _back 		   = XML.getString("backButton_title");
        _pageName 	   = "";
        _helpPage 	   = "startTest";
        // currentTest is used here without a null check, so onCreate needs a valid "idTest" extra.
        _titlePage 	   = currentTest.getTypeNom();
        _btnHelp 	   = false;
        _btnHome 	   = true;      
        
        vimagetext_test_start_depart = (VImageText)findViewById(R.id.vimagetext_test_start_depart); 
        vimagetext_test_start_depart.setOnClickListener(this);
        // Only editable tests get the header action that opens RunAddEdit.
        if (currentTest.isEditable()) 
        {
        	 _specialAction = true;
        	  _action = XML.getString("runStart_btnUpdate");        	        	
        }
        
        // debut de la course.
        textview_test_start_debut = (TextView) findViewById(R.id.textview_test_start_debut);
        textview_test_start_fin   = (TextView) findViewById(R.id.textview_test_start_fin);
        linearlayout_startRun     = (LinearLayout) findViewById(R.id.linearlayout_startRun);
        linearlayout_endRun       = (LinearLayout) findViewById(R.id.linearlayout_endRun);
       
        initHelp();
        
        // Start and end distances are shown only for sprint tests.
        if (currentTest.getCategorie() != 1)
        {              
        	linearlayout_startRun.setVisibility(View.GONE);
        	linearlayout_endRun.setVisibility(View.GONE);        	
        }              
    }
	
	
	private void initHelp()
	{        
        // The label is hidden when the description is null or empty. onResume only sets the text
        // and never shows the label again.
        if (currentTest.getDescription() != null  && currentTest.getDescription().length() > 0 ) 
		{
			textview_descriptionTest.setText(currentTest.getDescription());
		}
        else
		{
			textview_label_descriptionTest.setVisibility(TextView.GONE);
		}
	}
	
	/**
	 *  Appeler quand on retourne à cette activité apres être passer au backgroud comme quand on recoit un appel téléphonique.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onResume() 
	{
		// Reloaded on every resume so changes saved in RunAddEdit show up here. If the test was
		// deleted meanwhile, the screen closes.
		TestSessionsBDD.currentIdTest = 0;
		currentTest = TestsBDD.getTestWithID(String.valueOf(idTest));
		if (currentTest == null) 
		{
			Tools.Log("currentTest == null -> Finish");
			finish();
			// super.onResume must still be called on the early return. Android throws if an
			// activity skips it.
			super.onResume();
			return;
		}
		// The reloaded test is published in the static TestsBDD.currentTest.
		TestsBDD.currentTest = currentTest;
		
		textview_test_start_debut.setText(currentTest.getStart());
        textview_test_start_fin.setText(currentTest.getEnd());
        textview_test_start_name.setText(currentTest.getTypeNom());
         // Vérifier si la description du test est différent de null pour affecter les données de la description dans le TextView
        if (currentTest.getDescription()!=null) 
		{
			textview_descriptionTest.setText(currentTest.getDescription());
		}
		super.onResume();
	}
	
	/**
	 * Modifier les informations du TEST
	 */
	public void onClick_EditTest() 
	{
		// RunAddEdit reads the category from the stored test in edit mode, so only the flag and id
		// are passed.
		Intent it 	= new Intent(this, RunAddEdit.class);
		it.putExtra("testEdit", true);
		it.putExtra("idTest", currentTest.getId());
		startActivity(it);
		overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.nb_btn_next:
			
				onClick_EditTest();
				break;
		
			case R.id.vimagetext_test_start_depart:
				 
				 // Categories: 1 sprint, 2 photo cells, 3 automatic start and stop, 4 manual
				 // chrono. Any other value starts nothing.
				 switch (currentTest.getCategorie()) 
				 {
					
					case 1:
						startSprint();
						break;		
					case 2:
						startCellules();
						break;	
					case 3:
						startChronoAutoAr();
						break;
					case 4:
						startChronoManuel();
						break;
				 }
				break;
			}
	}

	
	/***
	 * 
	 * Processus de démarage de l'exécution du test des cellules photo/électrique.
	 * Affiche le tutoriel, puis l'écran des plots si l'utilisateur a choisi de passer le tutoriel.
	 * 
	 */		
	private void startCellules()
	{
		Intent it = new Intent(this, TPTutoViewController.class);
        it.putExtra("pageName", "demoPlotCellule");
        it.putExtra("helpPage", "demoPlotCellule");
        it.putExtra("orientation", true);
        it.putExtra("runTest", "AMax");
        it.putExtra("nextActivity", TestRunSetPlots.class.getName());
        startActivity(it);
		overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		
		// The key read here is the same string passed as pageName above, so keep the two in step.
		SharedPreferences prefs = this.getSharedPreferences("skipTuto", MODE_PRIVATE);
    	if (!prefs.getBoolean("demoPlotCellule", false)) {
			overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		}
		else {
			overridePendingTransition(0,0);
			Intent intent = new Intent(this, TestRunSetPlots.class);
	        startActivity(intent);
	    	this.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		}	
	}
	
	
	/***
	 * 
	 * Processus de démarage de l'exécution du tests de données en temps ou distance avec départ et arrêt automatiques.
	 * 
	 * 
	 */	
	private void startChronoAutoAr()
	{
		
    	Intent it = new Intent(this, TPTutoViewController.class);
        it.putExtra("pageName", "demoPlot_chrono_auto");
        it.putExtra("helpPage", "demoPlot_chrono_auto");
        it.putExtra("typeProfil", "SelectionForRun");
        it.putExtra("nextActivity", ProfileSelector.class.getName());
        startActivity(it);
        
        
		// Same private "skipTuto" file. The key matches this tutorial's pageName.
		SharedPreferences prefs = this.getSharedPreferences("skipTuto", MODE_PRIVATE);
    	if (!prefs.getBoolean("demoPlot_chrono_auto", false))
		{
			overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		}
		else {
			overridePendingTransition(0,0);
			Intent intent = new Intent(this, ProfileSelector.class);
			intent.putExtra("typeProfil", "SelectionForRun");
	        startActivity(intent);
	    	this.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		}
	}
	
	
	/***
	 * 
	 * Processus de démarage de l'exécution du tests de données en temps ou distance par action de l'utilisateur.
	 * 
	 * 
	 */	
	private void startChronoManuel()
	{
		// The manual chrono has no tutorial step and opens profile selection with multiple
		// selection allowed.
		Intent it = new Intent(this, ProfileSelector.class);
        it.putExtra("typeProfil", "SelectionForRun");
		it.putExtra("multipleSelection", true);
	    it.putExtra("orientation", true);    
        startActivity(it);
		overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);	
	}
	
	
	/***
	 * 
	 * Processus de démarage de l'exécution du test sprint. Permet l'accès au TutorielViewController, si l'utilisateur l'a demander à cacher, il passe directement á l'écran d'exécution.
	 * 
	 */	
	private void startSprint()
	{
		Intent it = new Intent(this, TPTutoViewController.class);
		it.putExtra("pageName", "demoPlotSprint");
        it.putExtra("helpPage", "demoPlotSprint");
        it.putExtra("orientation", true);
        it.putExtra("runTest", "AMax");
        it.putExtra("nextActivity", TestRunSetPlots.class.getName());
        startActivity(it);
		overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		
		// The key matches the pageName given to the tutorial above.
		SharedPreferences prefs = this.getSharedPreferences("skipTuto", MODE_PRIVATE);
    	if (!prefs.getBoolean("demoPlotSprint", false))
		{
			overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		}
		else {
			overridePendingTransition(0,0);
			Intent intent = new Intent(this, TestRunSetPlots.class);
	        startActivity(intent);
	    	this.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		}
	}	
}
