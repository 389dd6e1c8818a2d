/*
 * Sends profile changes from this app to the other fitness-test apps' athlete providers, and pulls
 * their profiles in. synchronizeProfile queries the power, jump, qtests and beep providers in that
 * order and merges their rows by name through analyseCursor. addProfile and deleteProfile push
 * inserts, updates or deletes to the same four providers. Pictures move through a shared external
 * folder: the sender writes <id>.jpg there, savePictureForProfile copies it into the receiver's
 * private "profile" directory under the receiver's id, and deleteDirectoryTemp then removes the
 * folder. Each remote call swallows IllegalArgumentException, and analyseCursor skips a null
 * cursor, so a provider that cannot be reached does not stop the others.
 */
package com.jalsalio.lloyd.content_provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ManagerProvider {

	/******************************** Data ***************************************************/
	public static final String p_beep = "content://com.jalsalio.lloyd.fittests.provider.beep/athletes";
	/**
	 * Equals CP_Run_Athletes's authority plus the athletes path, so this is the URI other apps use
	 * to reach this one.
	 */
	public static final String p_run = "content://com.jalsalio.lloyd.fittests.provider.run/athletes";
	public static final String p_jump = "content://com.jalsalio.lloyd.fittests.provider.jump/athletes";
	public static final String p_power = "content://com.jalsalio.lloyd.fittests.provider.power/athletes";
	public static final String p_qtests = "content://com.jalsalio.lloyd.fittests.provider.qtests/athletes";
	/**
	 * Must match CP_Run_Athletes.pathDirectory, because both sides read and write pictures in this
	 * folder.
	 */
	private static final String pathDirectory = "/FITTESTS/Profiles";

	/**
	 * Each provider's query writes its pictures into the shared folder before returning the
	 * cursor. analyseCursor then consumes those pictures and clears the folder before the next
	 * provider is queried.
	 */
	public static void synchronizeProfile(DefaultActivity a) {
		try {
			Uri athletes = Uri.parse(p_power);
			Cursor c = a.getContentResolver().query(athletes, null, null, null,
					null);
			analyseCursor(a, c);
		} catch (IllegalArgumentException e) {
		}
		try {
			Uri athletes = Uri.parse(p_jump);
			Cursor c = a.getContentResolver().query(athletes, null, null, null,
					null);
			analyseCursor(a, c);
		} catch (IllegalArgumentException e) {
		}
		try {
			Uri athletes = Uri.parse(p_qtests);
			Cursor c = a.getContentResolver().query(athletes, null, null, null,
					null);
			analyseCursor(a, c);
		} catch (IllegalArgumentException e) {
		}
		try {
			Uri athletes = Uri.parse(p_beep);
			Cursor c = a.getContentResolver().query(athletes, null, null, null,
					null);
			analyseCursor(a, c);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Reads columns by ProfileBDD's local column indexes, so the remote cursor must use the same
	 * column order as the local profile table.
	 */
	public static void analyseCursor(DefaultActivity a, Cursor c) {
		if (c != null) {
			// *********************Analyse the cursor content********************
			ArrayList<Profile> profilesApp = new ArrayList<Profile>();
			while (c.moveToNext()) {
				Profile currentProfile = new Profile();
				currentProfile.setId(c.getInt(ProfileBDD.NUM_COL_ID));
				currentProfile.setName(c.getString(ProfileBDD.NUM_COL_NAME));
				currentProfile.setDateDeNaissance(c.getLong(ProfileBDD.NUM_COL_DATE_NAISSANCE));
				currentProfile.setGenre(c.getInt(ProfileBDD.NUM_COL_GENRE));
				currentProfile.setSize(c.getDouble(ProfileBDD.NUM_COL_SIZE));
				currentProfile.setTeam(c.getString(ProfileBDD.NUM_COL_TEAM));
				currentProfile.setWeight(c.getDouble(ProfileBDD.NUM_COL_WEIGHT));
				// The local list is reloaded for every row, so profiles inserted from earlier rows
				// or providers count. For example, if the power and jump apps both hold "Ana", the
				// first inserts her and the second sees her and skips her.
				ArrayList<Profile> profiles = ProfileBDD.getAllProfile();
				boolean exist = false;
				for (Profile p : profiles) {
					if (currentProfile.getName().equals(p.getName())) {
						exist = true;
					}
				}
				profilesApp.add(currentProfile);
				if (!exist) {
					long idProfile = ProfileBDD.insertProfile(currentProfile);
					// currentProfile still carries the remote id, which locates <remoteId>.jpg in
					// the shared folder; the picture is saved under the new local id.
					savePictureForProfile(a, currentProfile.getId(), idProfile);
				}
			}
			c.close();
			// Wiping the folder here means the next provider's query starts from an empty folder.
			deleteDirectoryTemp();
		}
	}

	public static void deleteProfile(DefaultActivity a, Profile p) {
		try {
			Uri athletes = Uri.parse(p_power);
			// The name is sent as the selection, and a receiving provider such as
			// CP_Run_Athletes.delete matches rows by that name.
			a.getContentResolver().delete(athletes, p.getName(), null);
		} catch (IllegalArgumentException e) {
		}
		try {
			Uri athletes = Uri.parse(p_jump);
			a.getContentResolver().delete(athletes, p.getName(), null);
		} catch (IllegalArgumentException e) {
		}
		try {
			Uri athletes = Uri.parse(p_qtests);
			a.getContentResolver().delete(athletes, p.getName(), null);
		} catch (IllegalArgumentException e) {
		}
		try {
			Uri athletes = Uri.parse(p_beep);
			a.getContentResolver().delete(athletes, p.getName(), null);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Copies this profile's picture to the shared folder first, so each receiver's
	 * savePictureForProfile can find it. It then sends the same values to all four providers and
	 * removes the folder once they have all been called.
	 */
	public static void addProfile(DefaultActivity a, Profile p, boolean isUpdate) {
		File sdCard = Environment.getExternalStorageDirectory();
		File directory = new File(sdCard.getAbsolutePath() + pathDirectory);
		directory.mkdirs();
		ContextWrapper contextWrapper = new ContextWrapper(a);
		File directoryImg = contextWrapper.getDir("profile",
				Context.MODE_PRIVATE);
		File file = new File(directoryImg.getPath() + "/" + p.getId() + ".jpg");
		File myFile = new File(directory.getAbsoluteFile() + "/" + p.getId()
				+ ".jpg");
		// If the profile has no picture, the caught IOException leaves an empty file, which
		// receivers skip because of their zero-length check.
		try {
			myFile.createNewFile();
			copy(file, myFile);
		} catch (IOException e) {
			e.printStackTrace();
		}

		ContentValues values = new ContentValues();
		// This is the local id; the receiving insert removes it and uses it only to find the
		// picture file.
		values.put("id", p.getId());
		values.put("name", p.getName());
		values.put("size", p.getSize());
		values.put("team", p.getTeam());
		values.put("weight", p.getWeight());
		values.put("dateNaissance", p.getDateDeNaissance());
		values.put("genre", p.getGenre());
		insertUpdateAthletes(p_power, isUpdate, values, p, a);
		insertUpdateAthletes(p_jump, isUpdate, values, p, a);
		insertUpdateAthletes(p_qtests, isUpdate, values, p, a);
		insertUpdateAthletes(p_beep, isUpdate, values, p, a);
		deleteDirectoryTemp();
	}

	public static void insertUpdateAthletes(String app, boolean isUpdate,
			ContentValues values, Profile p, DefaultActivity a) {
		try {
			Uri athletes = Uri.parse(app);
			if (isUpdate) {
				// The same ContentValues object is reused for all four providers, so oldName is
				// set again with the same value each time. The empty selection is ignored because
				// the receiving update selects rows by oldName.
				values.put("oldName", p.getOldName());
				a.getContentResolver().update(athletes, values, "", null);
			} else {
				a.getContentResolver().insert(athletes, values);
			}
		} catch (IllegalArgumentException e) {
		}
	}

	public static void savePictureForProfile(Context a, int oldIdProfile,
			long idProfile) {
		File sdCard = Environment.getExternalStorageDirectory();
		File directoryTemp = new File(sdCard.getAbsolutePath() + pathDirectory);
		ContextWrapper contextWrapper = new ContextWrapper(a);
		File directoryProfile = contextWrapper.getDir("profile",
				Context.MODE_PRIVATE);
		File fileTemporaire = new File(directoryTemp.getPath() + "/"
				+ oldIdProfile + ".jpg");
		File fileProfile = new File(directoryProfile.getAbsoluteFile() + "/"
				+ idProfile + ".jpg");
		// The length check skips the empty placeholder files left when the sender had no picture
		// to copy.
		if (fileTemporaire.exists() && fileTemporaire.length() > 0) {
			try {
				fileProfile.createNewFile();
				copy(fileTemporaire, fileProfile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Initialisation de l'UIL
		if (!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					a).threadPoolSize(3).defaultDisplayImageOptions(
					defaultOptions).build();
			ImageLoader.getInstance().init(config);
		}
		// Clearing the disc cache makes images load again from files rather than from cached
		// copies saved under the same id.
		ImageLoader.getInstance().clearDiscCache();
	}

	/**
	 * Files are deleted before the folder because File.delete removes a directory only when it is
	 * empty. list returns null when the folder does not exist, so nothing is deleted in that case.
	 */
	public static void deleteDirectoryTemp() {
		File sdCard = Environment.getExternalStorageDirectory();
		File directoryTemp = new File(sdCard.getAbsolutePath() + pathDirectory);
		String[] children = directoryTemp.list();
		if (children != null)
			for (int i = 0; i < children.length; i++) {
				new File(directoryTemp, children[i]).delete();
			}
		directoryTemp.delete();
	}

	/**
	 * Works the same way as CP_Run_Athletes.copy: 1024-byte chunks, destination truncated, and
	 * both streams closed on failure.
	 */
	public static void copy(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}
}
