/*
 * Fills a top navigation bar from fields of the host DefaultActivity: a title, a back button and
 * an action button. onAttach keeps the activity, onCreateView finds the three views, and
 * onActivityCreated, which runs after both, copies the activity's texts into them and wires the
 * clicks. The back button calls the activity's back handling. The action button either opens the
 * activity class named in _nextActivity or, when _specialAction is set, sends its clicks to the
 * activity itself.
 */
package com.jalsalio.lloyd.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;

public class FragmentNavigationBar  extends Fragment
implements View.OnClickListener 
{
	// ------------------------------------------------------------------------------------
	// ---------------------------------- VARIABLES ---------------------------------------
	// ------------------------------------------------------------------------------------	

	// constante static (interface graphique)
	private 			TextView 			titleNavBar;						// titre de la bareNaviguation (central)	
	private 			TextView 			btn_back;							// bouton retour en arriere
	private 			TextView 			btn_action;							// bouton a droite representant l'action que l'on souhaite faire (enregistrer, suivant ...)

	
	// activity reference
	private 			DefaultActivity 	fitTest;							// reference vers l'activity	

	// ------------------------------------------------------------------------------------
	// ----------------------------------- LIFE CYCLE --------------------------------------
	// ------------------------------------------------------------------------------------

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast fails if the host is not a DefaultActivity.
		fitTest = (DefaultActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		titleNavBar.setText(fitTest._titlePage);

		btn_back.setText(fitTest._back);
		btn_action.setText(fitTest._action);

		
		// A null label hides the button rather than showing it empty.
		if(fitTest._back == null)
			btn_back.setVisibility(View.GONE);
		
		if(fitTest._action == null)
			btn_action.setVisibility(View.GONE);
		
		
		// With _specialAction set, the activity, used as a click listener, handles the action
		// button, and onClick here never sees that button.
		if(!fitTest._specialAction)
			btn_action.setOnClickListener(this);
		else
			btn_action.setOnClickListener(fitTest);
		
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		int selectedId = v.getId();

		switch(selectedId)
		{
			// back
			case R.id.nb_btn_back:
				fitTest.onBackPressed();
				break;

			// next
			case R.id.nb_btn_next:
				onClick_footer_hv_save();
				break;				
		}
	}

	public void onClick_footer_hv_save()
	{
		try {
			// _nextActivity must be a fully qualified class name; if no class matches, the stack
			// trace is printed and no screen opens.
			startActivity(new Intent(fitTest, Class.forName(fitTest._nextActivity)));
			fitTest.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}	

	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.f_navigation_bar, container, false);

		titleNavBar = (TextView)view.findViewById(R.id.nb_tv_title);
		btn_back = (TextView)view.findViewById(R.id.nb_btn_back);
		btn_action = (TextView)view.findViewById(R.id.nb_btn_next);

		return view;
	}
}
