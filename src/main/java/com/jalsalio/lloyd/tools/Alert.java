/*
 * Shows a rounded dialog with no title bar, holding a title and a message, in one of two forms.
 * The three-argument constructor shows only a confirm button, which just closes the dialog. The
 * five-argument one also shows a cancel button and sets both labels. In the two-button form a
 * click on confirm reports true to the listener given to setOnClickAlertEvent, while cancel only
 * closes. Both constructors size the window from the host activity's display width and the
 * screenSize setting.
 */
package com.jalsalio.lloyd.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;

public class Alert extends Dialog implements android.view.View.OnClickListener
{
	// ------------------------------------------------------------------------------------
	// ---------------------------------- VARIABLES ---------------------------------------
	// ------------------------------------------------------------------------------------
	
	// activity
	DefaultActivity _activity;
	
	// element graphique 
	private 		ImageView  			imageview_dialog_alert;
	private 		TextView 			textview_dialog_alert_title;
	private 		TextView 			textview_dialog_alert_message;
	private 		TextView 			textview_dialog_alert_cancel, textview_dialog_alert_valid, textview_dialog_alert_button;
	
	// div de clique pour l'ecoute
	private 		OnClickAlertEvent 	mListener;
	
	// savoir le nombre de bouton a affiche
	private 		boolean 			dialog_true_false = false;		// si false, only ok / // si true ok/cancel

	public void setOnClickAlertEvent(OnClickAlertEvent onClickEvent)
	{
        // Must be set before the confirm button of a two-button dialog is clicked, since onClick
        // calls the listener without a null check.
        mListener = onClickEvent;
    }
	
	// ------------------------------------------------------------------------------------
	// ----------------------------------- LIFE CYCLE --------------------------------------
	// ------------------------------------------------------------------------------------

	public Alert(Context context, String title, String message)
	{
		super(context, R.style.DialogWithRoundBorder);
		
		// The context must be a DefaultActivity; the cast fails otherwise, and the activity's
		// window manager is used below for sizing.
		_activity = (DefaultActivity) context;

		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.d_alert);
		
		imageview_dialog_alert = (ImageView)findViewById(R.id.imageview_dialog_alert);
		textview_dialog_alert_title = (TextView)findViewById(R.id.textview_dialog_alert_title);
		textview_dialog_alert_title.setText(title);
		textview_dialog_alert_message = (TextView)findViewById(R.id.textview_dialog_alert_message);
		textview_dialog_alert_message.setText(message);
		
		textview_dialog_alert_cancel = (TextView)findViewById(R.id.textview_dialog_alert_cancel);
		// In the one-button form, cancel is removed from the layout and confirm keeps its layout
		// label.
		textview_dialog_alert_cancel.setVisibility(View.GONE);
		
		textview_dialog_alert_valid = (TextView)findViewById(R.id.textview_dialog_alert_valid);
		textview_dialog_alert_valid.setOnClickListener(this);

		
        Display display = ((DefaultActivity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        
        // On a "low" screenSize the dialog spans the full width; otherwise it takes 70% of the
        // display width, e.g. 1080 px gives (int)(1080*0.7f) = 756 px. Height always wraps the
        // content.
        if(XML.getString("screenSize").equals("low"))
        {
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else
        	getWindow().setLayout((int)(width*0.7f), LayoutParams.WRAP_CONTENT);
	}

	public Alert(Context context, String title, String message, String messageTrue, String messageFalse)
	{
		super(context, R.style.DialogWithRoundBorder);
		dialog_true_false = true;
		_activity = (DefaultActivity) context;

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.d_alert);
		
		imageview_dialog_alert = (ImageView)findViewById(R.id.imageview_dialog_alert);
		textview_dialog_alert_title = (TextView)findViewById(R.id.textview_dialog_alert_title);
		textview_dialog_alert_title.setText(title);
		textview_dialog_alert_message = (TextView)findViewById(R.id.textview_dialog_alert_message);
		textview_dialog_alert_message.setText(message);
		
		
		
		
		textview_dialog_alert_cancel = (TextView)findViewById(R.id.textview_dialog_alert_cancel);
		// Cancel gets this class as listener so the click reaches onClick, which closes the dialog
		// without calling the listener.
		textview_dialog_alert_cancel.setOnClickListener(this);
		textview_dialog_alert_cancel.setText(messageFalse);
		
		textview_dialog_alert_valid = (TextView)findViewById(R.id.textview_dialog_alert_valid);
		textview_dialog_alert_valid.setOnClickListener(this);
		// messageTrue labels confirm and messageFalse labels cancel.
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
		switch(v.getId()) 
        {
	        case R.id.textview_dialog_alert_valid:
	        	
	        	// The listener only ever receives true; cancel, and confirm in the one-button
	        	// form, fall through to dismiss without an event.
	        	if(dialog_true_false)
	        		mListener.onEvent(true);
	        	break;
        }

        // On ferme la fenetre
        dismiss();
	}
	

    // ------------------------------------------------------------------------------------
	// ------------------------ INTERFACE POUR LE CALLBACK --------------------------------
	// ------------------------------------------------------------------------------------


    public interface OnClickAlertEvent
    {
        public void onEvent(boolean success);
    }
}
