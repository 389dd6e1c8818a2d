/*
 * Camera-connection variant of the alert dialog, built on its own layout with an extra help link.
 * A confirm button, and in the five-argument form a cancel button, close the dialog. In that form,
 * confirm also reports true to the listener set through setOnClickAlertConnexionCameraEvent. The
 * help link opens TPHelpViewController on the "camera" help page and leaves the dialog open. Both
 * constructors size the window from the host activity's display width and the screenSize setting.
 */
package com.jalsalio.lloyd.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.help.TPHelpViewController;

public class AlertConnexionCamera extends Dialog implements android.view.View.OnClickListener
{
	// ------------------------------------------------------------------------------------
	// ---------------------------------- VARIABLES ---------------------------------------
	// ------------------------------------------------------------------------------------
	
	// activity
	DefaultActivity _activity;
	
	// element graphique 
	private 		ImageView  		imageview_dialog_alert;
	private 		TextView 		textview_dialog_alert_title;
	private 		TextView 		textview_dialog_alert_message;
	private 		TextView 		textview_dialog_alert_cancel, textview_dialog_alert_valid, textview_dialog_alert_button, textview_dialog_alert_help;
	
	// div de clique pour l'ecoute
	private 		OnClickAlertConnexionCameraEvent mListener;
	
	// savoir le nombre de bouton a affiche
	private 		boolean 		dialog_true_false = false;		// si false, only ok / // si true ok/cancel

	public void setOnClickAlertConnexionCameraEvent(OnClickAlertConnexionCameraEvent onClickEvent)
	{
        // Must be set before a two-button dialog is confirmed, as onClick calls the listener
        // without a null check.
        mListener = onClickEvent;
    }
	
	// ------------------------------------------------------------------------------------
	// ----------------------------------- LIFE CYCLE --------------------------------------
	// ------------------------------------------------------------------------------------

	public AlertConnexionCamera(Context context, String title, String message)
	{
		super(context, R.style.DialogWithRoundBorder);
		
		// The cast requires a DefaultActivity, whose _pageName and _orientationIsLandscape feed
		// the help intent and whose window manager sizes the dialog.
		_activity = (DefaultActivity) context;

		// Requested before setContentView, since window features can no longer be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.d_alert_connexion_camera);
		
		imageview_dialog_alert = (ImageView)findViewById(R.id.imageview_dialog_alert);
		textview_dialog_alert_title = (TextView)findViewById(R.id.textview_dialog_alert_title);
		textview_dialog_alert_title.setText(title);
		textview_dialog_alert_message = (TextView)findViewById(R.id.textview_dialog_alert_message);
		textview_dialog_alert_message.setText(message);

		// The help link reads the camera help page's title, as in the two-button constructor.
		textview_dialog_alert_help = (TextView)findViewById(R.id.textview_dialog_alert_help);
		textview_dialog_alert_help.setText(R.string.help_camera_title);
		textview_dialog_alert_help.setOnClickListener(this);
		
		textview_dialog_alert_cancel = (TextView)findViewById(R.id.textview_dialog_alert_cancel);
		// In the one-button form, cancel is removed and confirm keeps its layout label.
		textview_dialog_alert_cancel.setVisibility(View.GONE);
		
		textview_dialog_alert_valid = (TextView)findViewById(R.id.textview_dialog_alert_valid);
		textview_dialog_alert_valid.setOnClickListener(this);

		
        Display display = ((DefaultActivity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        
        // A "low" screenSize gives a full-width dialog; any other value gives 70% of the display
        // width, e.g. 720 px gives (int)(720*0.7f) = 504 px, with the height wrapping the content.
        if(XML.getString("screenSize").equals("low"))
        {
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else
        	getWindow().setLayout((int)(width*0.7f), LayoutParams.WRAP_CONTENT);
	}

	public AlertConnexionCamera(Context context, String title, String message, String messageTrue, String messageFalse)
	{
		super(context, R.style.DialogWithRoundBorder);
		dialog_true_false = true;
		_activity = (DefaultActivity) context;

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.d_alert_connexion_camera);
		
		imageview_dialog_alert = (ImageView)findViewById(R.id.imageview_dialog_alert);
		textview_dialog_alert_title = (TextView)findViewById(R.id.textview_dialog_alert_title);
		textview_dialog_alert_title.setText(title);
		textview_dialog_alert_message = (TextView)findViewById(R.id.textview_dialog_alert_message);
		textview_dialog_alert_message.setText(message);
		
		// This form makes no setText call on the help link, so its text stays as the layout
		// defines it.
		textview_dialog_alert_help = (TextView)findViewById(R.id.textview_dialog_alert_help);
		textview_dialog_alert_help.setOnClickListener(this);
		
		textview_dialog_alert_cancel = (TextView)findViewById(R.id.textview_dialog_alert_cancel);
		textview_dialog_alert_cancel.setOnClickListener(this);
		// messageFalse labels cancel and messageTrue labels confirm.
		textview_dialog_alert_cancel.setText(messageFalse);
		
		textview_dialog_alert_valid = (TextView)findViewById(R.id.textview_dialog_alert_valid);
		textview_dialog_alert_valid.setOnClickListener(this);
		textview_dialog_alert_valid.setText(messageTrue);
		
        Display display = ((DefaultActivity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        
        if(XML.getString("screenSize").equals("low"))
        {
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else
        	getWindow().setLayout((int)(width*0.7f), LayoutParams.WRAP_CONTENT);
	}

	// ------------------------------------------------------------------------------------
	// ----------------------------------- INTERFACE ---------------------------------------
	// ------------------------------------------------------------------------------------

	@Override
	public void onClick(View v)
	{
		// Only the confirm and cancel branches dismiss; a help click or any other id leaves the
		// dialog showing.
		switch(v.getId()) 
        {
			// valider
	        case R.id.textview_dialog_alert_valid:
	        	
	        	// The listener only ever receives true; cancel closes without any event.
	        	if(dialog_true_false)
	        		mListener.onEvent(true);
	        	
	        	dismiss();
	        	break;
	        	
        	// annuler
	        case R.id.textview_dialog_alert_cancel:
	        	dismiss();
	        	break;
	        	
        	// dialog help
	        case R.id.textview_dialog_alert_help:
	        	// help
				Intent it; 				
				it = new Intent(_activity, TPHelpViewController.class);
				it.putExtra("pageName", _activity._pageName);
				// The help page is fixed to "camera" here, while the page name comes from the host
				// activity.
				it.putExtra("helpPage", "camera");
				
				// The orientation extra is added only in landscape, so in portrait the help screen
				// gets no such extra at all rather than false.
				if(_activity._orientationIsLandscape)
					it.putExtra("orientation", true);
				
				// Started through the activity, which also owns the transition animation applied
				// right after.
				_activity.startActivity(it);	
				_activity.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	        	break;
        }

        
	}
	

    // ------------------------------------------------------------------------------------
	// ------------------------ INTERFACE POUR LE CALLBACK --------------------------------
	// ------------------------------------------------------------------------------------


    public interface OnClickAlertConnexionCameraEvent
    {
        public void onEvent(boolean success);
    }
}
