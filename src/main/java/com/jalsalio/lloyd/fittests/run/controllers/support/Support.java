/*
 * Screen for contacting support: a direct phone call, an email through a chooser, a signup form
 * sent to the server, and an in-app form shown only to users of the paid version. onCreate binds
 * the views and registers the activity as the click listener. onStart, which runs on every start,
 * locks or hides the in-app form and fills the signup fields once from the "Support" shared
 * preferences. Both form buttons start a ThreadRequeteHTTP, which calls screenLoad and
 * screenStopLoad around its request and writes back the flags and values that onStart and onClick
 * read. The in-app form can only be sent after a signup has succeeded.
 */
package com.jalsalio.lloyd.fittests.run.controllers.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.inapp.Inapp;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.XML;

/**
 * Classe Support
 */
public class Support extends DefaultActivity{

	

	/**
	 * Vue d'appel du support
	 */
	private VImageText vimagetext_support_call;
	
	/**
	 * Panel de chargement
	 */
	private RelativeLayout loadingPanel;
	
	/**
	 * Vue de validation du formulaire du support
	 */
	public VImageText vimagetext_support_valide_inapp;
	/**
	 * Button that sends the signup form; onClick first requires a name and a mail.
	 */
	private VImageText vimagetext_support_valide_inscription;
	/**
	 * Button that opens an email chooser addressed to support.
	 */
	private VImageText vimagetext_support_send_mail;
	/**
	 * Vue Scroll du formulaire
	 */
	private ScrollView sv_support;
	/**
	 * Set on the first onStart of this instance, so the prefill happens once per instance; a
	 * recreated activity starts at false and fills the fields again.
	 */
	private boolean fieldsFilled = false;
	/**
	 * Section holding the in-app form; onStart hides it unless a paid version is active.
	 */
	private LinearLayout linearlayout_support_inapp;
	/**
	 * Inner form that disableInappSupport dims and locks.
	 */
	private LinearLayout linearlayout_support_form_inapp;
	/**
	 * Public so that ThreadRequeteHTTP can read the in-app values when it builds the tripod
	 * request.
	 */
	public EditText et_support_nom_inapp;
	public EditText et_support_adresse_inapp;
	public EditText et_support_pays_inapp;
	/**
	 * Signup fields, public because ThreadRequeteHTTP sends them and then saves them to
	 * preferences after a success.
	 */
	public EditText et_support_name;
	public EditText et_support_organisation;
	public EditText et_support_telephone;
	public EditText et_support_mail;
	public EditText et_support_fonction;

	
	/**
	 * Override de la méthode onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Fixation du Layout
		 */
		setContentView(R.layout.a_support);

		RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.global_parent);
		
		disableKeyboardWhenClickOutsideEdittext(rootLayout);
		
		/*******************************************/
		/* Paramètres du DefaultActivity *//*******************************************/

		_back = XML.getString("backButton_title");

		_titlePage = "Support";

		_pageName = "support";
		_helpPage = "support";

		_btnHelp = true;
		_btnHome = true;
		
		/*******************************************/
		/* Initialisation des objets de la Vue *//*******************************************/
		
		vimagetext_support_send_mail = (VImageText) findViewById(R.id.vimagetext_support_send_mail);
		vimagetext_support_call = (VImageText) findViewById(R.id.vimagetext_support_call);
		loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
		vimagetext_support_valide_inscription = (VImageText) findViewById(R.id.vimagetext_support_valide_inscription);
		et_support_name = (EditText)findViewById(R.id.et_support_name);
		et_support_organisation = (EditText)findViewById(R.id.et_support_organisation);
		et_support_telephone = (EditText)findViewById(R.id.et_support_telephone);
		et_support_mail = (EditText)findViewById(R.id.et_support_mail);
		et_support_fonction = (EditText)findViewById(R.id.et_support_fonction);
		et_support_nom_inapp = (EditText)findViewById(R.id.et_support_nom_inapp);
		et_support_adresse_inapp = (EditText)findViewById(R.id.et_support_adresse_inapp);
		et_support_pays_inapp = (EditText)findViewById(R.id.et_support_pays_inapp);
		linearlayout_support_inapp = (LinearLayout) findViewById(R.id.linearlayout_support_inapp);
		linearlayout_support_form_inapp = (LinearLayout) findViewById(R.id.linearlayout_support_form_inapp);
		vimagetext_support_valide_inapp = (VImageText) findViewById(R.id.vimagetext_support_valide_inapp);
		sv_support = (ScrollView) findViewById(R.id.sv_support);

		
		/*******************************************/
		/* Ecouteurs du Layout *//*******************************************/
		vimagetext_support_send_mail.setOnClickListener(this);
		// Each button sends its click to this activity, and onClick tells them apart by view id.
		vimagetext_support_call.setOnClickListener(this);
		vimagetext_support_valide_inscription.setOnClickListener(this);
		vimagetext_support_valide_inapp.setOnClickListener(this);

		/*******************************************/
		/* Loader *//*******************************************/
		loadingPanel.setVisibility(View.GONE);
	}
	
	/**
	 * Runs again on each return to the screen, for example after the call or email app, so the
	 * lock and visibility of the in-app form are checked again every time.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		
		// The stored flag is set to true after a successful in-app submission, so a sent form
		// stays locked on later visits; until then the form is open.
		if (getSharedPreferences("Support", Context.MODE_PRIVATE).getBoolean("SupportSubmitInapp", false))
			disableInappSupport();
		
		// The in-app section is hidden when neither the full version nor the monthly subscription
		// is active, or when the package is free. For example, a free package with an active
		// subscription still hides it.
		if ((!Inapp.FIT_TESTS_FULL_VERSION_IS_ACTIF && !Inapp.FIT_TESTS_SUBSCRIPTION_MENSUELLE_IS_ACTIF) || Inapp.isPackageFree())
			linearlayout_support_inapp.setVisibility(View.GONE);

		// The first start fills these fields from the values saved after the last successful
		// signup (empty until one succeeds); later starts keep what was typed and not yet sent.
		if (!fieldsFilled) {
			fieldsFilled = true;
			et_support_name.setText(getSharedPreferences("Support", Context.MODE_PRIVATE).getString("Nom", ""));
			et_support_organisation.setText(getSharedPreferences("Support", Context.MODE_PRIVATE).getString("Organisation", ""));
			et_support_telephone.setText(getSharedPreferences("Support", Context.MODE_PRIVATE).getString("Telephone", ""));
			et_support_mail.setText(getSharedPreferences("Support", Context.MODE_PRIVATE).getString("Mail", ""));
			et_support_fonction.setText(getSharedPreferences("Support", Context.MODE_PRIVATE).getString("Fonction", ""));
		}
	}

	/**
	 * Désactive le formulaire du support In-App
	 */
	public void disableInappSupport(){
		// Disables the three fields and drops the button's listener so onClick can no longer fire
		// for it, then dims the form to 30% opacity. Nothing in this class turns them back on for
		// the life of the activity.
		et_support_nom_inapp.setEnabled(false);
		et_support_adresse_inapp.setEnabled(false);
		et_support_pays_inapp.setEnabled(false);
		vimagetext_support_valide_inapp.setOnClickListener(null);
		linearlayout_support_form_inapp.setAlpha((float) 0.3);
	}
	
	@Override
	public void onClick(View v) {
		// Ids not listed below fall through and do nothing.
		switch (v.getId()) {
		case R.id.vimagetext_support_call:

			// ACTION_CALL places the call at once instead of only showing the number in the
			// dialer.
			String phoneUri = "tel:+33100000000";

			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse(phoneUri));
			startActivity(callIntent);

			break;
			
		case R.id.vimagetext_support_send_mail:
			// A chooser lets the user pick a mail app; the recipient, subject and body all come
			// from XML strings.
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
			emailIntent.setType("text/html");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { XML.getString("email_support") });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, XML.getString("email_title"));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, XML.getString("email_text"));
			startActivity(Intent.createChooser(emailIntent, "Send Email"));
			break;

		case R.id.vimagetext_support_valide_inscription:
			// Only name and mail are required; organisation, phone and function may be empty. A
			// field holding only spaces passes this check.
			if(et_support_name.getText().toString().equals("") || et_support_mail.getText().toString().equals("")){
				Alert alertError = new Alert(this, XML.getString("support_alertTitle"), XML.getString("support_alertMessage"));

				alertError.show();
			}else{
				// The one-argument constructor sends the signup form rather than the in-app one.
				new ThreadRequeteHTTP(this).execute();
			}
			break;

		case R.id.vimagetext_support_valide_inapp:
			// The in-app form is sent only after a signup has succeeded, because that signup
			// stores the sid which the in-app request sends.
			if(getSharedPreferences("Support", Context.MODE_PRIVATE).getBoolean("SupportSubmit", false))
				new ThreadRequeteHTTP(this, true).execute();
			else{
				Alert alert = new Alert(this, XML.getString("support_trepied_verifSupport_title"), XML.getString("support_trepied_verifSupport_message"));

				alert.show();
			}				
			
			break;
		}
	}
	
	/**
	 * Affiche le panel de chargement à la place du formulaire
	 */
	public void screenLoad(){
		// The whole scroll view is hidden, so neither form can be clicked or edited while a
		// request runs.
		loadingPanel.setVisibility(View.VISIBLE);
		sv_support.setVisibility(View.GONE);
	}
	
	/**
	 * Masque le panel de chargement et réaffiche le formulaire
	 */
	public void screenStopLoad(){
		// Called from onPostExecute whatever the outcome of the request.
		loadingPanel.setVisibility(View.GONE);
		sv_support.setVisibility(View.VISIBLE);
	}
}
