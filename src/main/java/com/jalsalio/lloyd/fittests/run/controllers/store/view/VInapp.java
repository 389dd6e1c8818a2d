/*
 * The in-app purchase panel of the store, offering a full-version pack and a monthly subscription.
 * When the package is free or the app is already valid, the inflated content is hidden and no
 * listeners are attached. Otherwise the buttons are wired and each price label combines a
 * localized prefix with a price cached in the "Inapp" shared preferences. A click starts the
 * matching purchase through App.inapp when billing is supported, or shows a warning alert when it
 * is not.
 */
package com.jalsalio.lloyd.fittests.run.controllers.store.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.inapp.Inapp;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.XML;

public class VInapp extends LinearLayout implements View.OnClickListener {
	
	private VImageText vimagetext_store_inapp_run_pack;
	private VImageText vimagetext_store_inapp_run_souscription;
	private TextView textview_store_inappComplet;
	private TextView textview_store_innapMensuel;
	
	/**
	 * This constructor does not inflate the layout, so no buttons exist and onClick never fires.
	 */
	public VInapp(Context context) {
		super(context);
	}
	
	public VInapp(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View v = inflate(context, R.layout.v_store_inapp, this);
		
		// When this branch hides the content, the fields below stay null, but onClick cannot run
		// because no listener was set.
		if( Inapp.isPackageFree() || App.inapp.isValidApplication() )
			v.setVisibility(View.GONE);
		else {
		
			vimagetext_store_inapp_run_pack = (VImageText) v.findViewById(R.id.vimagetext_store_inapp_run_pack);
			vimagetext_store_inapp_run_souscription = (VImageText) v.findViewById(R.id.vimagetext_store_inapp_run_souscription);
			
			vimagetext_store_inapp_run_pack.setOnClickListener(this);
			vimagetext_store_inapp_run_souscription.setOnClickListener(this);
			
			textview_store_inappComplet = (TextView) v.findViewById(R.id.textview_store_inappComplet);
			// "..." is shown until a price has been stored under this key, e.g. "<label> ..." on a
			// first launch.
			textview_store_inappComplet.setText(XML.getString("store_inappComplet") + " " + App.c.getSharedPreferences("Inapp", Context.MODE_PRIVATE).getString("fit_tests_full_version_price", "..."));
			
			textview_store_innapMensuel = (TextView) v.findViewById(R.id.textview_store_innapMensuel);
			textview_store_innapMensuel.setText(XML.getString("store_inappMensuel") + " " + App.c.getSharedPreferences("Inapp", Context.MODE_PRIVATE).getString("fit_tests_subscription_price", "..."));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
			case R.id.vimagetext_store_inapp_run_pack:
				
				// Both buttons use the same check. They differ only in the product id passed to
				// buyInapp.
				if( App.inapp.billingSupported )
					App.inapp.buyInapp("fit_tests_run_full_version");
				else
					new Alert((Activity) getContext(), XML.getString("inapp_warnPurchasesDisTitle"), XML.getString("inapp_warnPurchasesDis")).show();
			break;
				
			case R.id.vimagetext_store_inapp_run_souscription:
				
				if( App.inapp.billingSupported )
					App.inapp.buyInapp("fit_tests_run_subscription_mensuelle");
				else
					new Alert((Activity) getContext(), XML.getString("inapp_warnPurchasesDisTitle"), XML.getString("inapp_warnPurchasesDis")).show();
			break;
		}
	}
}
