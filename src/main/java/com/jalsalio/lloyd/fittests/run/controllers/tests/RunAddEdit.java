/*
 * Screen for adding a new test or editing a stored one, which can also cancel or delete it.
 * onCreate reads the extras to pick add or edit mode and the category, and shows the start and end
 * seekbars only for category 1. onStart then fills the name and description from the stored test.
 * The save button goes through saveTest, which checks the input, calls saveTypeTest and finishes.
 * The other button cancels or deletes. testEdit, currentTest and categorie are set in onCreate and
 * read by every later handler.
 */
package com.jalsalio.lloyd.fittests.run.controllers.tests;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.SprintInfo;
import com.jalsalio.lloyd.fittests.run.models.Test;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;

public class RunAddEdit extends DefaultActivity implements SeekBar.OnSeekBarChangeListener{
	
	/**
	 * True only when the caller passed testEdit. It chooses update over insert, delete over
	 * cancel, and the duplicate-name rule in saveTest.
	 */
	private boolean testEdit = false;
	/**
	 * Guards onStart so that the stored values are copied into the fields only once.
	 */
	private boolean fieldsFilled = false;
	private Test currentTest;
	private EditText edittext_test_addEdit_nom;
	private EditText edittext_test_description;
	/**
	 * Category 1 shows the start and end seekbars and saves their values; 2 to 4 hide them. In
	 * edit mode the stored test's category replaces the extra.
	 */
	private int categorie;
	private VImageText vimagetext_test_addEdit_enregistrer;
	private VImageText vimagetext_test_addEdit_supprimer;
	private LinearLayout linearlayout_infoSprint;
	private SeekBar seekbar_start;
	private SeekBar seekbar_size;
	private TextView textview_size;
	private TextView textview_start;
	
	/**
	 * Attrapper l'évènement sur le OnCreate
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.a_run_add_edit);
        RelativeLayout globalParent = (RelativeLayout) findViewById(R.id.global_parent);
        disableKeyboardWhenClickOutsideEdittext(globalParent);
        
        _back 		   = XML.getString("backButton_title");
        _btnHelp 	   = false;
        _btnHome 	   = true;
        _pageName 	   = "testAddEdit";
        _orientationIsLandscape = true;
        
        linearlayout_infoSprint 			= (LinearLayout)findViewById(R.id.linearlayout_infoSprint);
    	vimagetext_test_addEdit_enregistrer = (VImageText)findViewById(R.id.vimagetext_test_addEdit_enregistrer); 	
    	vimagetext_test_addEdit_supprimer 	= (VImageText)findViewById(R.id.vimagetext_test_addEdit_supprimer); 
    	edittext_test_addEdit_nom 			= (EditText)findViewById(R.id.edittext_test_addEdit_nom); 
    	edittext_test_description 			= (EditText)findViewById(R.id.edittext_test_description); 
    	
		// Limite le nom du test aux lettres, espaces et apostrophes.
		InputFilter filter = new InputFilter(){
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
                // The whole inserted chunk is checked. Returning "" drops all of it, and returning
                // null keeps it as typed. So pasting "Run 2" inserts nothing, because '2' is not a
                // letter, a space (32) or an apostrophe (39).
                for(int i=start; i<end;i++){
                    if(!Character.isLetter(source.charAt(i)) && source.charAt(i) != 32 && source.charAt(i) != 39){
                        return "";
                    }
                }
                return null;
            }
        };
        edittext_test_addEdit_nom.setFilters(new InputFilter[]{filter});
		
    	_specialAction = true;
		_action = XML.getString("save");
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) 
		{
			testEdit  		= bundle.getBoolean("testEdit");
			categorie 		= bundle.getInt("categorie",0);
			if (testEdit)
			{
				int idTest 	= bundle.getInt("idTest"); 			
				// The id extra is turned into a String for the lookup. The stored category then
				// overrides any categorie extra.
				currentTest = TestsBDD.getTestWithID(String.valueOf(idTest));
				categorie   = currentTest.getCategorie();
			}					
			
			// Any other value, such as the default 0, leaves the layout as inflated. With no
			// extras at all, this switch is skipped.
			switch (categorie) 
			{
			case 1:
				linearlayout_infoSprint.setVisibility(View.VISIBLE);
				break;			
			case 2:
			case 3:
			case 4:
				linearlayout_infoSprint.setVisibility(View.GONE);
				break;
			}
			
		}
		seekbar_start = (SeekBar)findViewById(R.id.seekbar_start);
		seekbar_size  = (SeekBar)findViewById(R.id.seekbar_size);
		seekbar_start.setTag("Start");
		seekbar_size.setTag("Size");
		textview_start = (TextView) findViewById(R.id.textview_start);
		textview_size  = (TextView) findViewById(R.id.textview_size);
		// The labels are written by hand because the listener is attached only after these
		// setProgress calls. Later progress changes, such as the edit-mode ones below, relabel
		// through onProgressChanged.
		textview_start.setText(XML.getString("customRunSizeSelection_lblDepart")+" : "+ 0 + XML.getString("customRunSizeSelection_lblUnit"));
		seekbar_start.setProgress(0);
		textview_size.setText(XML.getString("customRunSizeSelection_lblFin")+" : "+ 30 + XML.getString("customRunSizeSelection_lblUnit"));
		seekbar_size.setProgress(30);

		seekbar_start.setOnSeekBarChangeListener(this);
		seekbar_size.setOnSeekBarChangeListener(this);
		
		if (!testEdit)
		{
			vimagetext_test_addEdit_supprimer.setImageResource(R.drawable.bouton_delete);
			vimagetext_test_addEdit_supprimer.setText(XML.getString("runAddEdit_cancel")); // Annuler.
			SprintInfo sprint = new SprintInfo(new TestSessions());					
			_titlePage 		 = sprint.getCategorie(categorie);
		}
		else
		{
			_titlePage 		 = currentTest.getTypeNom();
			if (currentTest.getCategorie() == 1)
			{
				// Start and end are stored as strings, written by saveTypeTest with ""+int, so
				// they parse back to the seekbar positions.
				seekbar_start.setProgress(Integer.parseInt(currentTest.getStart()));
				seekbar_size.setProgress(Integer.parseInt(currentTest.getEnd()));
			}
		}
		
		
		vimagetext_test_addEdit_enregistrer.setOnClickListener(this);
		vimagetext_test_addEdit_supprimer.setOnClickListener(this);
    }
	
	/**
	 * Checks run in order: empty name, duplicate name, then the sprint range; only when all pass
	 * is the test saved and the screen closed. The duplicate scan compares names exactly against
	 * tests of every category. In edit mode a name equal to the current test's stored name is
	 * never counted, so keeping the name passes.
	 */
	public void saveTest() 
	{
		String test_name = edittext_test_addEdit_nom.getText().toString();
		ArrayList<Test> tests = TestsBDD.getAllTests();
		boolean doublon = false;
		for (Test t : tests) 
		{
			if (!testEdit) 
			{
				if (t.getTypeNom().equals(test_name)) 
				{
					doublon = true;
				}	
			}
			else
			{
				if (t.getTypeNom().equals(test_name) && !t.getTypeNom().equals(currentTest.getTypeNom())  ) 
				{
					doublon = true;
				}
			}
		}
		if (test_name.length() == 0)
		{
			new Alert(this, 
					XML.getString("ecranErreur_title"), 
					XML.getString("ecranErreur_message")).show();			
		}
		else
		{
			if (doublon) 
			{
				new Alert(this, 
						XML.getString("addEditTestType_alertNameDuplication_title"), 
						XML.getString("addEditTestType_alertNameDuplication_message")).show();					
			}
			else
			{
				int start = seekbar_start.getProgress();
				int end   = seekbar_size.getProgress();
				
				if (categorie == 1)
				{
					// Start must be strictly below end: start 30 with end 30 is rejected. The
					// return keeps the screen open so the user can adjust.
					if (start >= end)
					{
						new Alert(this, 
								XML.getString("Erreur portion de la course")
								, XML.getString("La distance de départ doit être inférieur à la distance de fin.")
								).show();
						return;
					}
				}
				saveTypeTest(testEdit);		
				finish();				
			}	
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// nb_btn_next takes the same save path as the save button.
		switch (v.getId()) 
		{
			case R.id.nb_btn_next:			
			case R.id.vimagetext_test_addEdit_enregistrer:
				
				saveTest();
				break;	
			
			case R.id.vimagetext_test_addEdit_supprimer:
				// In add mode this button was relabelled as cancel in onCreate and only closes the
				// screen.
				if (!testEdit)
				{
					finish();
				}
				else
				{
					// Supprimer ce test et revenir au menu
					TestsBDD.removeTestWithID(currentTest.getId());            
	                
	                // CLEAR_TOP removes the screens stacked above an existing RunTestsList, so
	                // none of them stays open on the deleted test. The category extra lets the
	                // list show the same category.
	                Intent it = new Intent(this, RunTestsList.class);
	    			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
	    			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			it.putExtra("categorie", currentTest.getCategorie());
	    			startActivity(it);
	    			overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
                }
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) 
	{
		// Both seekbars share this listener, and the view id selects which label to rewrite. It
		// also fires for progress set from code.
		switch (seekBar.getId()) 
		{
			case R.id.seekbar_start:
				
				textview_start.setText(XML.getString("customRunSizeSelection_lblDepart")+" "+ value + " " + XML.getString("customRunSizeSelection_lblUnit"));
				break;
						
			case R.id.seekbar_size:		
				
				textview_size.setText(XML.getString("customRunSizeSelection_lblFin")+" "+ value + " " 	  + XML.getString("customRunSizeSelection_lblUnit"));
				break;
		}		
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// Only the first start fills the fields from currentTest, so edits not yet saved stay
		// when the screen comes back.
		if (testEdit && !fieldsFilled) 
		{
			fieldsFilled = true;
			edittext_test_addEdit_nom.setText(currentTest.getTypeNom());
			if (currentTest.getDescription()!=null)
			{
				edittext_test_description.setText(currentTest.getDescription());
			}
		}	
	}

	/*******
	 * 
	 * Enregistrer le test
	 * 
	 *******/
	private void saveTypeTest(boolean update)
	{
		// A new Test is built from the current field values instead of changing currentTest. For
		// categories other than 1, start and end are not set.
		String test_name = edittext_test_addEdit_nom.getText().toString();
		
		String test_description = edittext_test_description.getText().toString();
		int start = seekbar_start.getProgress();
		int end   = seekbar_size.getProgress();
		Test t = new Test();
		t.setEditable(true);
		t.setTypeNom(test_name);
		
		
		if (categorie == 1) 
		{
			t.setStart(""+start);
			t.setEnd(""+end);
		}
		t.setCategorie(categorie);
		t.setDescription(test_description);
		if (update)
		{
			// Update reuses the stored test's id, so updateTest receives the same id as the test
			// being edited.
			t.setId(currentTest.getId());
			TestsBDD.updateTest(t);	
		}
		else
		{
			TestsBDD.insertTest(t);
		}		
		Tools.Log("t.categorie = " + t.getCategorie());
	}
}
