/*
 * Starts the help screen in tutorial mode, which makes LoadHelp append the demo footer item. Its
 * fields are set before super.onCreate because the parent reads _pageName, _helpPage and
 * _nextActivity there. Without extras it shows the demo page and then continues to FitTests; the
 * parent skips its own extras reading in that case, so these defaults hold.
 */
package com.jalsalio.lloyd.fittests.run.controllers.help;

import android.os.Bundle;

import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.models.DatabaseSQLite;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;

public class TPTutoViewController extends TPHelpViewController {
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {		
        // Opens the database singleton before any screen setup runs.
        DatabaseSQLite.getInstance(this).open();
    	
        Bundle extras = getIntent().getExtras();
   
        _isTutorial = true;
        
        if(extras == null)
        {
        	initialisation();
        	
        	_helpPage = "demo";
        	_pageName = "demo";
        	_table = "help";
        	_action = XML.getString("tuto_next");
        	_nextActivity = FitTests.class.getName();   	  
        }
        else
        { 
        	_pageName = extras.getString("pageName");
        	_helpPage = extras.getString("helpPage");
        	_action = XML.getString("tuto_next");
        	_nextActivity = extras.getString("nextActivity");
        	_back = XML.getString("backButton_title");
        	
        	_orientationIsLandscape = extras.getBoolean("orientation", false);
       }
        
	   super.onCreate(savedInstanceState);
    }
	
    private void initialisation(){
    	Tools.Log("INITIALISATION");
    }
}
