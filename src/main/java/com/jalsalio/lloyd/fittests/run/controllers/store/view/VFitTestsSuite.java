/*
 * A row of five images, each of which opens a store details page for one app in the same suite.
 * Only the constructor that takes an AttributeSet (the one used when inflating from XML) inflates
 * the row layout and registers this view as the click listener for all five images. The single
 * onClick switches on the clicked id, builds an ACTION_VIEW intent on a market: details URI and
 * starts it from the hosting activity.
 */
package com.jalsalio.lloyd.fittests.run.controllers.store.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsalio.lloyd.fittests.run.R;

public class VFitTestsSuite extends LinearLayout implements View.OnClickListener {
	
	private ImageView imageview_store_fittests_suite_qtests;
	private ImageView imageview_store_fittests_suite_power;
	private ImageView imageview_store_fittests_suite_beep;
	private ImageView imageview_store_fittests_suite_run;
	private ImageView imageview_store_fittests_suite_jump;

	/**
	 * This constructor inflates nothing, so the image fields stay null and no clicks are handled.
	 */
	public VFitTestsSuite(Context context) {
		super(context);
	}
	
	public VFitTestsSuite(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// inflate attaches the layout to this view and returns this view, so the lookups below
		// search the inflated children.
		View v = inflate(context, R.layout.v_store_fittests_suite, this);
		
		imageview_store_fittests_suite_qtests = (ImageView) v.findViewById(R.id.imageview_store_fittests_suite_qtests);
		imageview_store_fittests_suite_qtests.setOnClickListener(this);
		
		imageview_store_fittests_suite_power = (ImageView) v.findViewById(R.id.imageview_store_fittests_suite_power);
		imageview_store_fittests_suite_power.setOnClickListener(this);
		
		imageview_store_fittests_suite_beep = (ImageView) v.findViewById(R.id.imageview_store_fittests_suite_beep);
		imageview_store_fittests_suite_beep.setOnClickListener(this);
		
		imageview_store_fittests_suite_run = (ImageView) v.findViewById(R.id.imageview_store_fittests_suite_run);
		imageview_store_fittests_suite_run.setOnClickListener(this);
		
		imageview_store_fittests_suite_jump = (ImageView) v.findViewById(R.id.imageview_store_fittests_suite_jump);
		imageview_store_fittests_suite_jump.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Each case has its own braces so that every branch can declare its own local intent
		// variable.
		switch (v.getId()) {
		
			case R.id.imageview_store_fittests_suite_qtests:{
				// getContext() must be an Activity for this cast to succeed, which holds when the
				// view is inflated by an activity.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalsalio.lloyd.fittests.qtests"));
				((Activity)getContext()).startActivity(intent);
			}
			break;
				

			case R.id.imageview_store_fittests_suite_beep:{
			
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalsalio.lloyd.fittests.beeptests"));
			
				((Activity)getContext()).startActivity(intent);
			
			}
			break;
		
			case R.id.imageview_store_fittests_suite_power:{
			
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalsalio.lloyd.fittests.power"));
			
				((Activity)getContext()).startActivity(intent);
			
			}
			break;
		
			case R.id.imageview_store_fittests_suite_run:{
			
		        // This case points at the package of the app containing this code.
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalsalio.lloyd.fittests.run"));
					
				((Activity)getContext()).startActivity(intent);

			}
			break;
				
			case R.id.imageview_store_fittests_suite_jump:{
				
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalsalio.lloyd.fittests.jump"));
						
				((Activity)getContext()).startActivity(intent);
						
			}
			break;
				
		}
	}

}
