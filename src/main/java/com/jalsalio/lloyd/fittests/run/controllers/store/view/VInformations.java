/*
 * The information and support panel of the store, with three clickable targets. Clicking the mail
 * button opens a chooser with an email to support prefilled from localized strings. The call
 * button starts an ACTION_CALL to a fixed number, and the website link opens a localized URL. The
 * context captured in the constructor is cast to Activity to start each intent.
 */
package com.jalsalio.lloyd.fittests.run.controllers.store.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.tools.XML;

public class VInformations extends LinearLayout implements View.OnClickListener {
	
	private TextView textview_lienFitTests;
	
	private RelativeLayout vimagetext_support_call;
	private RelativeLayout vimagetext_support_send_mail;
	
	private Context c;
	
	public VInformations(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View v = inflate(context, R.layout.v_store_informations, this);
		
		textview_lienFitTests = (TextView) v.findViewById(R.id.textview_lienFitTests);
		textview_lienFitTests.setOnClickListener(this);
		
		vimagetext_support_call = (RelativeLayout) v.findViewById(R.id.vimagetext_support_call);
		vimagetext_support_call.setOnClickListener(this);
		
		vimagetext_support_send_mail = (RelativeLayout) v.findViewById(R.id.vimagetext_support_send_mail);
		vimagetext_support_send_mail.setOnClickListener(this);
		
		// The stored context is used only in onClick, and it must be an Activity for the casts
		// there.
		c = context;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
			case R.id.vimagetext_support_send_mail:
				
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/html");
				it.putExtra(Intent.EXTRA_EMAIL, new String[]{ XML.getString("email_support") });
				it.putExtra(Intent.EXTRA_SUBJECT, XML.getString("email_title"));
				it.putExtra(Intent.EXTRA_TEXT, XML.getString("email_text"));
				
				((Activity) c).startActivity(Intent.createChooser(it, ""));
			break;

			case R.id.vimagetext_support_call: {
				
				String uri = "tel:+33100000000";
				// Unlike ACTION_DIAL, ACTION_CALL places the call directly, and Android only
				// allows that with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);  
				intent.setData(Uri.parse(uri));
				((Activity) c).startActivity(intent);
			}
			break;

			case R.id.textview_lienFitTests: {
				
				// The website address comes from the localized strings, so it can differ by
				// language.
				String url = XML.getString("store_informationsWebSite");
			
				Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setData(Uri.parse(url));
		        
		        ((Activity) c).startActivity(i);
			}
			break;
		}
	}
	
}
