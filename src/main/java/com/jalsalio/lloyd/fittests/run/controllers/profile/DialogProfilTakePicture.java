/*
 * Dialog offering three actions for a profile photo: pick one from the gallery, take one with the
 * camera, or cancel. It must be built with a DefaultActivity context, because both picture actions
 * launch through that activity with startActivityForResult. The image then comes back to that
 * activity's onActivityResult, with request code 1 for a gallery pick and 2 for a camera capture.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.tools.XML;

public class DialogProfilTakePicture extends Dialog implements View.OnClickListener{
	DefaultActivity activity;

	public DialogProfilTakePicture (Context context){
		super(context, R.style.DialogWithRoundBorder);
		activity = (DefaultActivity)context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_profil_take_picture);

		TextView tv_profil_add_edit_choose_picture = (TextView) findViewById(R.id.tv_profil_add_edit_choose_picture);
		TextView tv_profil_add_edit_take_picture = (TextView) findViewById(R.id.tv_profil_add_edit_take_picture);
		TextView tv_profil_add_edit_annuler = (TextView) findViewById(R.id.tv_profil_add_edit_annuler);

		tv_profil_add_edit_choose_picture.setOnClickListener(this);
		tv_profil_add_edit_take_picture.setOnClickListener(this);
		tv_profil_add_edit_annuler.setOnClickListener(this);

		 Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x; 
			// On "low" screens the dialog takes the full width; otherwise it takes 70% of the
			// display width.
			if(XML.getString("screenSize").equals("low"))
				getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			else
				getWindow().setLayout((int)(width*(0.7f)), LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_profil_add_edit_choose_picture:
			onClick_profilAddEditChoosePicture();
			break;
		case R.id.tv_profil_add_edit_take_picture:
			onClick_profilAddEditTakePicture();
			break;
			
		default:
			break;
		}
		
		// This runs for every click. The cancel view falls to default and so only closes the
		// dialog, while the other two views close it after launching their intent.
		dismiss();
	}
	
	/** Evenement sur le bouton chosir une photo de la dialog de photo **/
	public void onClick_profilAddEditChoosePicture(){
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
		intent.setType("image/*");
		// Request code 1 is what lets the host activity tell a gallery pick apart from a camera
		// capture (code 2).
		activity.startActivityForResult(intent,1); 
	}
	
	/** Evenement sur le bouton prendre une photo de la dialogue de photo **/
	public void onClick_profilAddEditTakePicture(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		activity.startActivityForResult(intent,2);	               
	}


}
