package com.jalsalio.lloyd.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.help.TPHelpViewController;
import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.controllers.parametrage.Parametrage;

/**
 * Footer fragment for a DefaultActivity host. Which buttons and whether the info text appear are
 * read from flags on the host activity, not from this fragment.
 */
public class FragmentFooterApplication extends Fragment implements View.OnClickListener
{
	// ------------------------------------------------------------------------------------
	// ---------------------------------- VARIABLES ---------------------------------------
	// ------------------------------------------------------------------------------------

	// activity
	private 			DefaultActivity 	activity;

	// bouton de navigation qui apparaitre dans le footer
	private 			ImageView 			_btnHome;
	private 			ImageView 			_btnHelp;
	private 			ImageView 			_btnFolder;
	private 			ImageView 			_btnParametrage;

	// texte a afficher
	private 			TextView 			_footer_application_texte_info;

	// ------------------------------------------------------------------------------------
	// --------------------------------- LIFE CYCLE ---------------------------------------
	// ------------------------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// This runs after onAttach and onCreateView, so both the host flags and the view fields
		// are set by the time they are read below.
		super.onActivityCreated(savedInstanceState);

		// si l'activity ne le signale pas, il n'y a pas de btn dans le footer
		if(!activity._btnHome)
			_btnHome.setVisibility(ImageView.GONE);

		// si l'activity ne le signale pas, il n'y a pas de btn dans le footer
		if(!activity._btnHelp)
			_btnHelp.setVisibility(ImageView.GONE);

		// si l'activity ne le signale pas, il n'y a pas de btn dans le footer
		if(!activity._btnFolder)
			_btnFolder.setVisibility(ImageView.GONE);

		// si l'activity ne le signale pas, il n'y a pas de btn dans le footer
		if(!activity._parametrage)
			_btnParametrage.setVisibility(ImageView.GONE);

		// si l'activity ne le signale pas, il n'y a pas de texte dans le footer
		if(!activity._show_texte_info)
			_footer_application_texte_info.setVisibility(View.GONE);
		else
		{
			// Clicks on the info text go to the host activity's listener, so the switch in onClick
			// here never sees that id.
			_footer_application_texte_info.setText(activity._texte_info);
			// on enregistre un evenement au clic sur le texte, gere par l'activity

			_footer_application_texte_info.setOnClickListener(activity);
		}
	}

	// ------------------------------------------------------------------------------------
	// ----------------------------------- INTERFACE ----------------------------------------
	// ------------------------------------------------------------------------------------

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a DefaultActivity; any other host
		// throws ClassCastException.
		this.activity = (DefaultActivity) activity;
	}

	@Override
	public void onClick(View v)
	{
		// The folder button gets no listener in onCreateView, so only the home, help and
		// parametrage ids reach this switch.
		switch(v.getId())
		{
			// clique sur accueil
			case R.id.footer_application_home:
					onClick_footerHome();
				break;

			// clique sur bouton help
			case R.id.footer_application_help:
					onClick_footerApplicationHelp();
				break;

			// clique sur bouton Parametrage
			case R.id.footer_application_parametrage:
					onClick_Parametrage();
				break;
		}
	}


	// clique sur bouton Parametrage
	public void onClick_Parametrage()
	{
		// Declaration d'un Intent
		Intent it; 
		
		// construction de l'intent
		it = new Intent(activity, Parametrage.class);
		
		// Lancement de l'activite a partir de l'intent
		startActivity(it);
		
		// Enlevement d'une animation
		activity.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}
	
	// clique sur bouton help
	public void onClick_footerApplicationHelp()
	{										
		// Declaration d'un Intent
		Intent it;
		
		// construction de l'intent
		it = new Intent(activity, TPHelpViewController.class);
		
		// Ajout d'informations supplementaires
		it.putExtra("pageName", activity._pageName);
		// The orientation extra is added only when the host is landscape; in portrait it is absent
		// rather than false.
		it.putExtra("helpPage", activity._helpPage);
		if(activity._orientationIsLandscape)
			it.putExtra("orientation", true);
		
		// Lancement de l'activite a partir de l'intent
		startActivity(it);
		
		// Enlevement d'une animation
		activity.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}	
	
	// clique sur accueil
	public void onClick_footerHome()
	{
		// Declaration d'un Intent
		Intent it;
		
		// construction de l'intent
		it = new Intent(activity, FitTests.class);
		
		// Ajout d'informations supplementaires
		it.putExtra("namePage","main");
		// CLEAR_TOP closes the activities above an existing FitTests in the task, so Home returns
		// to it instead of stacking a new copy.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Lancement de l'activite a partir de l'intent
		startActivity(it);
		
		// Enlevement d'une animation
		activity.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}	

	// ------------------------------------------------------------------------------------
	// ----------------------------------- FONCTIONS ---------------------------------------
	// ------------------------------------------------------------------------------------

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.f_footer_application, container, false);


		// These fields are read in onActivityCreated, which runs after this method.
		_btnHome = (ImageView)view.findViewById(R.id.footer_application_home);
		_btnHelp = (ImageView)view.findViewById(R.id.footer_application_help);
		_btnFolder = (ImageView)view.findViewById(R.id.footer_application_folder);
		_btnParametrage = (ImageView)view.findViewById(R.id.footer_application_parametrage);

		_footer_application_texte_info = (TextView)view.findViewById(R.id.footer_application_texte_info);

		// enregistrement d'evenement de clique
		_btnHome.setOnClickListener(this);
		_btnHelp.setOnClickListener(this);
		_btnParametrage.setOnClickListener(this);


		return view;
	}
}
