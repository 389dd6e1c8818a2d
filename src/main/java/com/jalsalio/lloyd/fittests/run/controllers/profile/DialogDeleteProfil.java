/*
 * Confirmation dialog for deleting the profile being edited. The constructor sizes the window and
 * casts its context to ProfileAddEdit, so the dialog can only be opened from that screen.
 * Confirming removes the profile through the content provider and the local store, deletes its
 * photo file, and detaches its results. It then returns to the profile selector.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.jalsalio.lloyd.content_provider.ManagerProvider;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.tools.XML;

import java.io.File;
import java.util.List;

public class DialogDeleteProfil extends Dialog implements View.OnClickListener{
	private TextView    tv_dialog_delete_profil_close,
						tv_dialog_delete_profil_delete;

	DefaultActivity _activity;

	public DialogDeleteProfil(Context context){
		super(context, R.style.DialogWithRoundBorder);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_delete_profil);

		tv_dialog_delete_profil_close = (TextView) findViewById(R.id.tv_dialog_delete_profil_close);
		tv_dialog_delete_profil_delete  = (TextView) findViewById(R.id.tv_dialog_delete_profil_delete);

		tv_dialog_delete_profil_close.setOnClickListener(this);
		tv_dialog_delete_profil_delete.setOnClickListener(this);


		// The cast throws ClassCastException for any other context. The delete handler reads the
		// activity's idProfil string through this field.
		_activity = (ProfileAddEdit)context;

		Display display = _activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// On "low" screens the dialog takes the full width; otherwise it takes 70% of the display
		// width. For example, 1080 px gives (int)(1080*0.7) = 756 px.
		int width = size.x; 
		if(XML.getString("screenSize").equals("low"))
			getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		else
			getWindow().setLayout((int)(width*(0.7f)), LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_delete_profil_close:
			onClick_btnClose();
			break;
		case R.id.tv_dialog_delete_profil_delete:
			onClick_btnDelete();
			break;

		default:
			break;
		}
	}

	/** Evenement cliquant sur le bouton fermer */
	public void onClick_btnClose(){
		dismiss();
	}

	public void onClick_btnDelete(){
        // Mise à jour du content provider
        Profile p = new Profile();
        // idProfil is a decimal string, and parseInt throws NumberFormatException if it is not.
        // The name must be fetched here, before removeProfileWithID below deletes the stored
        // profile.
        p.setId(Integer.parseInt(_activity.idProfil));
        p.setName(ProfileBDD.getProfileWithID(_activity.idProfil).getName());

        ManagerProvider.deleteProfile(_activity, p);

		//Supprime le profil de la base
		ProfileBDD.removeProfileWithID(Integer.parseInt(_activity.idProfil));

		// Si il y avait une photo, on la supprime
		ContextWrapper cw = new ContextWrapper(_activity.getApplicationContext());
		File directory = cw.getDir("profile", Context.MODE_PRIVATE);
		File imgProfile = new File(directory.getPath()+"/"+_activity.idProfil+".jpg");
		if(imgProfile.exists())
			imgProfile.delete();

		//Met à jour tous les resultat avec le id du profil
		List<Result> lesResultats = ResultBDD.getAllResult();
		for(Result res : lesResultats){
			if(res.getIdProfile() == Integer.parseInt(_activity.idProfil)){
				res.setIdProfile(-1);
				ResultBDD.updateResult(res);
			}
		}

		Intent it = new Intent(_activity, ProfileSelector.class);
        it.putExtra("folderActif", true);
		it.putExtra("typeProfil", "Edition");
		// If a ProfileSelector is already in the task, CLEAR_TOP closes the activities above it
		// instead of stacking a new copy on top of the edit screen.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		dismiss();
		_activity.startActivity(it);
		_activity.overridePendingTransition(R.anim.animation_leave_enter, R.anim.animation_leave_leave);
	}
}
