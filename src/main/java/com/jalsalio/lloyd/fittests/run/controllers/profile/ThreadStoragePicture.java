package com.jalsalio.lloyd.fittests.run.controllers.profile;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.jalsalio.lloyd.content_provider.ManagerProvider;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a profile off the UI thread. A non-empty idProfil means an update, otherwise an insert.
 * The picture is written only when a path was chosen, and screenLoad/screenStopLoad bracket the
 * work.
 */
public class ThreadStoragePicture extends AsyncTask<Object, Object, Object>
{

	public static final String TAG = "ThreadConnexion";

	private ProfileAddEdit _activity;
	private Profile p;

	public ThreadStoragePicture(ProfileAddEdit activity, Profile _p)
	{
		_activity = activity;
		p = _p;
	}
	
	@Override
	protected void onPreExecute() {
		_activity.screenLoad();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Vérifier si c'est un profil éditer
        if(!_activity.idProfil.equals(""))
        {
            if(_activity.currentPicturePath != null)
            {
                saveImageProfileToInternalSorage(_activity.currentPictureUser, Integer.parseInt(_activity.idProfil));
            }
            // The old name is read before updateProfile so the provider receives the name as
            // stored before this edit.
            p.setOldName(ProfileBDD.getProfileWithID(_activity.idProfil).getName());

            p.setId(Integer.parseInt(_activity.idProfil));
            ManagerProvider.addProfile(_activity, p, true);
            ProfileBDD.updateProfile(Integer.parseInt(_activity.idProfil), p);
        }
        else
        {
            // Sinon ajout du profil
            long idInsert = ProfileBDD.insertProfile(p);
            p.setId((int)idInsert);
            // An id of -1 means the insert failed. Then neither the picture nor the provider entry
            // is written.
            if(idInsert != -1)
            {
                // Verify if an picture has been selected
                if(_activity.currentPicturePath != null)
                {
                    saveImageProfileToInternalSorage(_activity.currentPictureUser,idInsert);
                }
                ManagerProvider.addProfile(_activity, p, false);
            }
        }

		return null;
	}

    @Override
	protected void onPostExecute(Object result)
	{
		_activity.screenStopLoad();

		super.onPostExecute(result);
	}

    private String saveImageProfileToInternalSorage(Bitmap bitmapImage, long idProfile)
    {
        // then we define an outputStream to transfer data from the bitmap to the previously created file
        ContextWrapper cw = new ContextWrapper(_activity.getApplicationContext());
        // private "profile" directory of the app, created if missing
        File directory = cw.getDir("profile", Context.MODE_PRIVATE);
        // The file is named after the profile id, e.g. 42.jpg, and is overwritten on every save.
        File mypath = new File(directory,idProfile+".jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            // Write errors are only printed. The directory path is returned either way.
            e.printStackTrace();
        }

        return directory.getAbsolutePath();
    }
}
