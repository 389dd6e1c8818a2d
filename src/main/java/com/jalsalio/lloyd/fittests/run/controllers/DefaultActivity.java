/*
 * Base screen that the other activities extend. It registers the base receiver in onCreate and
 * unregisters it in onDestroy, keeps the screen on and starts with the keyboard hidden. In
 * onResume it hands itself to App, so in-app and camera callbacks reach the resumed screen. Public
 * flags tune back-press handling, and empty hooks for purchases, camera events and algorithm
 * results are there for subclasses to override. It also offers view-tree helpers and native method
 * declarations that depend on the libraries App loads.
 */
package com.jalsalio.lloyd.fittests.run.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.TPResultsListViewController;
import com.jalsalio.lloyd.fittests.run.controllers.results.liste.TPTableTestsViewController;

import java.util.ArrayList;

public class DefaultActivity extends AppBaseActivity 
implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * Static and overwritten in every onCreate, so it holds the simple class name of the most
	 * recently created activity, which need not be the one in front.
	 */
	public static String tag;

	public String idProfil                    = ""; // default value

	// Déclaration des paramètres pour les Activity
	public boolean _isEdit                    = false;
	/**
	 * Checked before _autorisationBack, so when true, back closes all activities whatever the
	 * other flag says.
	 */
	public boolean finishApplicationWhenBack  = false;
	/**
	 * With both flags false, back does nothing at all.
	 */
	public boolean _autorisationBack          = true;
	public boolean _btnFolder                 = false;
	public boolean _btnHelp                   = false;
	public boolean _btnHome                   = false;
	public boolean _exportMail                = false;
	public boolean _isTutorial                = false;
	public boolean _orientationIsLandscape    = false;
	public boolean _parametrage               = false;
	public boolean _specialAction             = false;

	public String  _nextActivity;   // Next Activity name 
	public String  _pageName;
	public String  _titlePage;
	public String  _helpPage;
	public String  _action;
	public String  _typeDate;
	public String  _back;
	public boolean _show_texte_info           = false;
	public String  _texte_info                = "";

	public boolean _specialHome               = false;


	public float   height                     = 0;
	public float   width                      = 0;

	public boolean traitementAlgo             = false;

	public boolean _isUpdate                  = false;


	/**
	 * Built while the activity is constructed on the main thread, so runnables posted to it run on
	 * the UI thread.
	 */
	public Handler handler = new Handler();

	/******************* View *******************/

	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		// Paired with unRegisterBaseActivityReceiver in onDestroy, so each created screen stays
		// registered until it is destroyed.
		registerBaseActivityReceiver();

		tag = this.getClass().getSimpleName();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}

	public void videoRecordingIsStarted() {}

	public void setCameraExternPicturePreview(Bitmap bmp) {}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		unRegisterBaseActivityReceiver();
	}

	@Override
	public void onBackPressed() {

		// For example, with finishApplicationWhenBack false and _autorisationBack true, the screen
		// finishes normally and plays the leave animation.
		if (finishApplicationWhenBack) {

			closeAllActivities();

		} else if (_autorisationBack) {	

			super.onBackPressed();
			overridePendingTransition(R.anim.animation_leave_enter, R.anim.animation_leave_leave);
		}


	}

	@Override
	public void onClick(View view) {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long idItem) {

	}

	public void buyInapp() {}

	public void buyInapp(String idInapp) {}

	public void onPurchaseFinishedListener(boolean b, boolean succes) {}

	/**
	 * The results of a stored session, stacked over the home page and the sessions list, as a
	 * test screen's finish leaves them.
	 */
	protected void showSessionResults(int idTest){
		Intent it = new Intent(this, FitTests.class);
		// CLEAR_TOP brings FitTests back with every screen above it removed, so the stack ends up
		// as home, then the sessions list, then the results.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
		// The first two screens open with no animation, so only the final results screen animates
		// in.
		overridePendingTransition(0, 0);

		it = new Intent(this, TPTableTestsViewController.class);
		startActivity(it);
		overridePendingTransition(0, 0);

		it = new Intent(this, TPResultsListViewController.class);
		// idTest is sent as a String extra, so the receiving screen has to read it as a string.
		it.putExtra("idTest", String.valueOf(idTest));
		startActivity(it);
		overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}

	public void onQueryInventoryFinishedListener() {}
	
	public void onQueryInventoryFinishedListenerRestauration() {}

	public void onQueryFailure() {}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		App.setCurrentActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Returns the root first and then each subtree depth-first in child order; a view that is not
	 * a ViewGroup yields a one-element list. Example: a layout holding a TextView and a
	 * FrameLayout with a Button gives layout, TextView, FrameLayout, Button.
	 */
	public ArrayList<View> getAllChildren(View rootView) {
		if (!(rootView instanceof ViewGroup)) {
			ArrayList<View> viewArrayList = new ArrayList<View>();
			viewArrayList.add(rootView);
			return viewArrayList;
		}
		ArrayList<View> result = new ArrayList<View>();
		result.add(rootView);

		ViewGroup viewGroup = ((ViewGroup) rootView);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {

			View child = viewGroup.getChildAt(i);

			result.addAll(getAllChildren(child));
		}
		return result;
	} 

	/**
	 * Walks the whole subtree from view and gives every view that is not an EditText, containers
	 * included, a touch listener that hides the keyboard. This replaces any touch listener those
	 * views already had. The listener returns false, so the touch still goes on to normal click
	 * handling.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void disableKeyboardWhenClickOutsideEdittext(View view) {

		//Set up touch listener for non-text box views to hide keyboard.
		if(!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(DefaultActivity.this);
					return false;
				}
			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				disableKeyboardWhenClickOutsideEdittext(innerView);
			}
		}
	}

	@SuppressWarnings("unused")
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = 
				(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focusedView = activity.getCurrentFocus();
		if (focusedView == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(
				focusedView.getWindowToken(), 0);
	}

	/**
	 * These are implemented in native code; calling them before App has loaded their library
	 * throws UnsatisfiedLinkError.
	 */
	public native void cancelChronoManuel();

	public native void cancelChronoAuto();

	public native void cancelSprint();

	public native double[] calculSpeedForCMJ(int length, double masseKG, double frameRate, String filePath);

	public void startAlgo() {

	}

	public void setResultAlgo(double[] resultAlgo) {

	}

	public void refreshListView() {

	}
	
	/**
	 * Returning false leaves the touch unconsumed.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
}
