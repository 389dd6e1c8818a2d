/*
 * Shares this app's athlete profiles with the other fitness-test apps through a content provider,
 * and applies their inserts, updates and deletes to the local profile table. Every operation first
 * calls checkBDD so the shared App.bdd handle is open. Profile pictures travel through a shared
 * folder on external storage. Query copies each private picture there as <id>.jpg, and insert and
 * update pass the caller's id to ManagerProvider.savePictureForProfile, which copies that picture
 * back under the local id. Update and delete find rows by name; the incoming id is only used to
 * locate the picture file.
 */
package com.jalsalio.lloyd.content_provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Environment;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.models.DatabaseSQLite;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CP_Run_Athletes extends ContentProvider {

	/******************************** Data ***************************************************/
	static final String PROVIDER_NAME = "com.jalsalio.lloyd.fittests.provider.run";
	/**
	 * CONTENT_URI is the base that insert and update append a number to before calling
	 * notifyChange.
	 */
	static final String URL = "content://" + PROVIDER_NAME + "/athletes";
	static final Uri CONTENT_URI = Uri.parse(URL);
	static final int ATHLETES = 1;
	static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Maps the athletes path of this authority to ATHLETES; any other path gives NO_MATCH.
		uriMatcher.addURI(PROVIDER_NAME, "athletes", ATHLETES);
	}
	/**
	 * Relative to the external storage root, and must equal ManagerProvider's path, since that
	 * class reads and deletes the same folder.
	 */
	private static final String pathDirectory = "/FITTESTS/Profiles";
	private Context context;

	/***************************** CallBack **************************************************/
	@Override
	public boolean onCreate() {
		// Kept for building ContextWrapper instances and for savePictureForProfile; returning true
		// marks the provider as loaded.
		context = getContext();
		return true;
	}
	
	/********************************** ContentProvider **********************************************/
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Projection, selection and sort order are ignored, so the cursor always holds every
		// profile.
		checkBDD();
		// On charge toute les information sur les les athlëtes
		Cursor cursor = ProfileBDD.getAllProfileCursor();
		// Lets observers of this cursor refresh when notifyChange is later called on the same URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		// On charge les donnée l'image de profil sur la carte SD
		File sdCard = Environment.getExternalStorageDirectory();
		File directory = new File(sdCard.getAbsolutePath() + pathDirectory);
		// Creates the shared folder before createNewFile writes into it; if it already exists,
		// mkdirs simply returns false.
		directory.mkdirs();
		ContextWrapper contextWrapper = new ContextWrapper(context);
		// chargement du dossier ou se trouve l'ensemble des image de profil
		File directoryImg = contextWrapper.getDir("profile",
				Context.MODE_PRIVATE);
		// Création des files temporaire
		for (Profile p : ProfileBDD.getAllProfile()) {
			// The private and shared copies share the name <id>.jpg, so the receiving app can pair
			// each picture with the id column of its row.
			File file = new File(directoryImg.getPath() + "/" + p.getId()
					+ ".jpg");
			File myFile = new File(directory.getAbsoluteFile() + "/" + p.getId()
					+ ".jpg");
			// A profile with no picture makes the copy throw FileNotFoundException, which is
			// caught here and leaves an empty file; savePictureForProfile skips zero-length files.
			try {
				myFile.createNewFile();
				// copie le fichier dans le dossier cartesd
				copy(file, myFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cursor;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. The destination is truncated first, and
	 * try-with-resources closes both streams even when a read fails.
	 */
	public void copy(File src, File dst) throws IOException {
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

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkBDD();
		// Recupère l'ancien id du profile
		int oldIdProfile = values.getAsInteger("id");
		// Removing the id lets the database assign a fresh rowid instead of reusing the sending
		// app's id.
		values.remove("id");
		// Ajoute un nouveau profile dans la BDD
		long idProfile = App.bdd.insert("profiles", null, values);
		ManagerProvider.savePictureForProfile(context, oldIdProfile, idProfile);
		// insert returns -1 on failure, so any id of 0 or less ends in the SQLException below.
		if (idProfile > 0) {
			Uri newUri = ContentUris.withAppendedId(CONTENT_URI, idProfile);
			getContext().getContentResolver().notifyChange(newUri, null);
			return newUri;
		}
		throw new SQLException("Fail to add a new record into " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		checkBDD();
		// The selection argument is ignored. Rows are chosen by the "oldName" value, and every
		// profile with that name gets all six fields overwritten and a picture copy.
		int oldIdProfile = values.getAsInteger("id");
		String oldName = values.getAsString("oldName");
		ArrayList<Profile> profiles = ProfileBDD
				.getAllProfileWithCondition("name = \"" + escapeName(oldName)
						+ "\"");
		for (Profile p : profiles) {
			p.setDateDeNaissance(values
					.getAsLong("dateNaissance"));
			p.setGenre(values.getAsInteger("genre"));
			p.setName(values.getAsString("name"));
			p.setSize(values.getAsDouble("size"));
			p.setWeight(values.getAsDouble("weight"));
			p.setTeam(values.getAsString("team"));
			ProfileBDD.updateProfile(p.getId(), p);
			ManagerProvider.savePictureForProfile(context, oldIdProfile,
					p.getId());
		}
		int nbUpdate = profiles.size();
		// The number appended to the URI is the count of updated rows, not a row id.
		Uri newUri = ContentUris.withAppendedId(CONTENT_URI, nbUpdate);
		getContext().getContentResolver().notifyChange(newUri, null);
		return nbUpdate;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkBDD();
		// The selection string carries an athlete name, not SQL.
		ArrayList<Profile> profiles = ProfileBDD
				.getAllProfileWithCondition("name = \"" + escapeName(selection)
						+ "\"");
		for (Profile p : profiles) {
			ProfileBDD.removeProfileWithID(p.getId());
			ContextWrapper contextWrapper = new ContextWrapper(context);
			File directory = contextWrapper.getDir("profile",
					Context.MODE_PRIVATE);
			File imgProfile = new File(directory.getPath() + "/" + p.getId()
					+ ".jpg");
			if (imgProfile.exists()) {
				imgProfile.delete();
			}
			// Results of a deleted profile are kept but detached by setting their profile id to
			// -1.
			for (Result r : ResultBDD.getAllResult()) {
				if (r.getIdProfile() == p.getId()) {
					r.setIdProfile(-1);
					ResultBDD.updateResult(r);
				}
			}
		}
		ProfileBDD.removeProfileWithName(selection);
		int count = profiles.size();
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return "";
	}

	/******************* Methode utils ***************************************************/
	public void checkBDD() {
		// Opens the database lazily on first use and stores the handle in App.bdd, where
		// ProfileBDD and ResultBDD calls read it.
		if (App.bdd == null) {
			DatabaseSQLite.getInstance(context).open();
			DatabaseSQLite database = DatabaseSQLite.getInstance(context);
			App.bdd = database.getReadableDatabase();
		}
	}

	// Double les guillemets pour que le nom reste une seule valeur dans la condition SQL
	private static String escapeName(String name) {
		// String.valueOf turns null into "null". For example, Bob "Jr" becomes Bob ""Jr"", which
		// reads as a single literal inside name = "...".
		return String.valueOf(name).replace("\"", "\"\"");
	}
}
