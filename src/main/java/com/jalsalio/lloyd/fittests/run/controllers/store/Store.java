/*
 * The store screen: it loads the a_store layout, sets the title, back label, page name and button
 * flags that DefaultActivity consumes, and listens for size changes of the root layout. Each
 * reported size is copied into the inherited width and height fields, which the store subviews
 * (such as VObjetConnecte) read for their own sizing. Activity results go to the shared in-app
 * billing helper before the default handling.
 */
package com.jalsalio.lloyd.fittests.run.controllers.store;

import android.content.Intent;
import android.os.Bundle;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.tools.XML;
import com.jalsalio.lloyd.tools.view.VRelativeLayout;

public class Store extends DefaultActivity implements VRelativeLayout.OnSizeChange {
	
	public VRelativeLayout relativelayout_screenSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_store);
		
		_back = XML.getString("backButton_title");
		_titlePage = XML.getString("store_title");
		
		_pageName = "store";
		_helpPage = "store";
		
		_btnHelp = false;
		_btnHome = true;
		
		relativelayout_screenSize = (VRelativeLayout) findViewById(R.id.relativelayout_screenSize);
		// From now on, each size change of this layout calls onEvent.
		relativelayout_screenSize.setOnSizeChange(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing results come back through the activity, so they are passed to the app-wide
		// in-app helper before the superclass sees them.
		App.inapp.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPurchaseFinishedListener(boolean inappAlreadyBuy, boolean inappBuyOk ) {
		super.onPurchaseFinishedListener(inappAlreadyBuy, inappBuyOk);
	}
	
	@Override
	public void onEvent(float width, float height) {
		
		// Stores the measured layout size in the fields inherited from DefaultActivity, where
		// other views read it later.
		this.height = height;
		this.width = width;
		
	}
}
