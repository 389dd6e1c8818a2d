/*
 * A dialog that collects a name, phone number and email address and hands them to an email app as
 * a camera order. The constructor inflates the form, wires the send button and sizes the window
 * from the screen width and density. Clicking the button checks that all three fields are filled,
 * then builds an ACTION_SEND intent whose body lists each field under its localized label. If any
 * field is empty, an alert is shown instead.
 */
package com.jalsalio.lloyd.fittests.run.controllers.store;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.XML;

public class DialogCommandeCamera extends Dialog implements View.OnClickListener {
	
	/**
	 * Assigned nowhere in this class; the host activity is kept in _activity instead.
	 */
	Context context = null;
	
	int _typeTest = 0;
    DefaultActivity _activity;
	
	private EditText edittext_support_name;
	private EditText edittext_support_telephone;
	private EditText edittext_support_mail;
	
	private VImageText vimagetext_commandeCamera;

	/**
	 * Constructeur
	 */
	public DialogCommandeCamera(Context c ) {
		super(c, R.style.DialogWithRoundBorder);
		// The context must be a DefaultActivity, because the cast here (and again for the display)
		// throws otherwise.
		_activity = (DefaultActivity) c;
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_commande_camera);
		
		edittext_support_name = (EditText) findViewById(R.id.edittext_support_name);
		edittext_support_telephone = (EditText) findViewById(R.id.edittext_support_telephone);
		edittext_support_mail = (EditText) findViewById(R.id.edittext_support_mail);
		
		vimagetext_commandeCamera =  (VImageText) findViewById(R.id.vimagetext_commandeCamera);
		vimagetext_commandeCamera.setOnClickListener(this);
		
	    // The width in pixels of the default display, used below as the base for the dialog width.
	    Display display = ((DefaultActivity)c).getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    int width = size.x;
	     
	    DisplayMetrics metrics = _activity.getResources().getDisplayMetrics();
		int density = metrics.densityDpi;
		
		// Dialog width depends on the screen density
		switch( density ) {
		
			// Low-density screens get the full parent width. Medium, high and extra-high take 70%
			// of the display width, so a 1080 px wide xhigh screen gives (int)(1080 * 0.70) = 756
			// px. Any other density matches no case and keeps the style's default size.
			case DisplayMetrics.DENSITY_LOW:
				getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			break;
			
			case DisplayMetrics.DENSITY_MEDIUM:
				getWindow().setLayout((int) (width * 0.70f), LayoutParams.WRAP_CONTENT);
			break;
			
			case DisplayMetrics.DENSITY_HIGH:
				getWindow().setLayout((int) (width * 0.70f), LayoutParams.WRAP_CONTENT);
			break;
			
			case DisplayMetrics.DENSITY_XHIGH:
				getWindow().setLayout((int) (width * 0.70f), LayoutParams.WRAP_CONTENT);
			break;
		}
	}

	/**
	 * Envoi du mail
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.vimagetext_commandeCamera:
				
				// length() counts characters, so a field holding only spaces still counts as
				// filled.
				if( edittext_support_name.length() > 0 && edittext_support_telephone.length() > 0 && edittext_support_mail.length() > 0 ) {
					
					Intent it = new Intent(Intent.ACTION_SEND);
					it.setType("text/html");
					// EXTRA_EMAIL expects an array of recipients, here the single support address.
					it.putExtra(Intent.EXTRA_EMAIL, new String[]{ XML.getString("email_support") });
					it.putExtra(Intent.EXTRA_SUBJECT, XML.getString("email_titleCommande"));
					
					// The body has one "label : value" line per field, each ending in a newline.
					String texts = XML.getString("support_lblSaveName") + " : " + edittext_support_name.getText().toString() + "\n";
					texts += XML.getString("support_lblSavePhone") + " : " + edittext_support_telephone.getText().toString() + "\n";
					texts += XML.getString("support_lblSaveMail") + " : " + edittext_support_mail.getText().toString() + "\n";
					
					it.putExtra(Intent.EXTRA_TEXT, texts);
					
					// The chooser lets the user pick a mail app; its title is empty.
					_activity.startActivity(Intent.createChooser(it, ""));
				}
				else
					new Alert(_activity, XML.getString("store_errorDialogTitle"), XML.getString("store_errorDialogMessage")).show();
			break;
			
		}
	}
}
