/*
 * Shows a landscape menu of three test categories and, on a tap, starts TPTutoViewController with
 * that category's page name, help page, numeric category and RunTestsList as the next activity. A
 * per-category boolean in the "skipTuto" preferences chooses what follows. When it is false, only
 * that first screen opens, with the enter animation. When it is true, the first screen's
 * transition is turned off and RunTestsList is started straight after with the same category.
 * onCreate must wire the three views before any click can reach onClick.
 */
package com.jalsalio.lloyd.fittests.run.controllers.tests;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.help.TPTutoViewController;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.tools.XML;

public class TestCategorie extends DefaultActivity {
	/**
	 * The three tiles are found in onCreate and all use this activity as their click listener, so
	 * onClick tells them apart by view id.
	 */
	private VImageText vimagetext_sprint;
	private VImageText vimagetext_chronoAuto;
	private VImageText vimagetext_chronoManuel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_test_categorie);
		// These are page settings kept in fields inherited from DefaultActivity; the two titles
		// are looked up by key through XML.getString.
		_back			= XML.getString("backButton_title");
		_titlePage 		= XML.getString("testCategorie_title");
		_btnHelp		= false;
		_btnHome		= true;
		_pageName		= "testCategorie";
		_helpPage		= "testCategorie";
		_orientationIsLandscape = true;
		// The casts expect the layout to declare these ids as VImageText; if an id were missing,
		// the field would be null and the setOnClickListener calls below would throw.
		vimagetext_sprint = (VImageText)findViewById(R.id.vimagetext_sprint);
		vimagetext_chronoAuto = (VImageText)findViewById(R.id.vimagetext_chronoAuto);
		vimagetext_chronoManuel = (VImageText)findViewById(R.id.vimagetext_chronoManuel);
		
		vimagetext_sprint.setOnClickListener(this);
		vimagetext_chronoAuto.setOnClickListener(this);
		vimagetext_chronoManuel.setOnClickListener(this);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
	}

	@Override
	public void onClick(View v){
		Intent intent;
		SharedPreferences prefs;
		// "categorie" extra: 1 = sprint, 3 = chrono auto, 4 = chrono manuel
		switch(v.getId()){
		case R.id.vimagetext_sprint:
			intent = new Intent(this, TPTutoViewController.class);
			intent.putExtra("pageName", "sprint");
			intent.putExtra("helpPage", "sprint");
			
			intent.putExtra("categorie",1);
			intent.putExtra("nextActivity", RunTestsList.class.getName());
			startActivity(intent);
			// The preference key is the same string as the pageName extra. A stored true for
			// "sprint" disables the first transition and opens RunTestsList on top, with categorie
			// 1.
			prefs = getSharedPreferences("skipTuto", MODE_PRIVATE);
			if(prefs.getBoolean("sprint", false) == false){
				overridePendingTransition(R.anim.animation_enter_enter,R.anim.animation_enter_leave);	
			}
			else{
				overridePendingTransition(0,0);
				intent = new Intent(this, RunTestsList.class);
				intent.putExtra("categorie",1);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_enter_enter,R.anim.animation_enter_leave);
			}
			break;
		case R.id.vimagetext_chronoAuto:
			intent = new Intent(this, TPTutoViewController.class);
			intent.putExtra("pageName", "chrono_auto");
			intent.putExtra("helpPage", "chrono_auto");

			intent.putExtra("categorie",3);
			intent.putExtra("nextActivity", RunTestsList.class.getName());
			startActivity(intent);
			prefs = getSharedPreferences("skipTuto", MODE_PRIVATE);
			// The skip rule is the same here, keyed by "chrono_auto"; the direct launch carries
			// categorie 3.
			if(prefs.getBoolean("chrono_auto", false) == false){
				overridePendingTransition(R.anim.animation_enter_enter,R.anim.animation_enter_leave);	
			}
			else{
				overridePendingTransition(0,0);
				intent = new Intent(this, RunTestsList.class);
				intent.putExtra("categorie",3);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_enter_enter,R.anim.animation_enter_leave);
			}
			break;
		case R.id.vimagetext_chronoManuel:
			intent = new Intent(this, TPTutoViewController.class);
			intent.putExtra("pageName", "chrono_manuel");
			intent.putExtra("helpPage", "chrono_manuel");

			intent.putExtra("categorie",4);
			intent.putExtra("nextActivity", RunTestsList.class.getName());
			startActivity(intent);
			prefs = getSharedPreferences("skipTuto", MODE_PRIVATE);
			// The skip rule is keyed by "chrono_manuel" here, and the direct launch carries
			// categorie 4.
			if(prefs.getBoolean("chrono_manuel", false) == false){
				overridePendingTransition(R.anim.animation_enter_enter,R.anim.animation_enter_leave);	
			}
			else{
				overridePendingTransition(0,0);
				intent = new Intent(this, RunTestsList.class);
				intent.putExtra("categorie",4);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_enter_enter,R.anim.animation_enter_leave);
			}
			break;
		default:
			break;
		}
	}
}
