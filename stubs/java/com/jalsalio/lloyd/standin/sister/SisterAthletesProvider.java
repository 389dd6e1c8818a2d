/*
 * Stand-in for the athletes provider of the sister apps (Fit Tests Power, Jump, QTests and Beep:
 * content://com.jalsalio.lloyd.fittests.provider.{power,jump,qtests,beep}/athletes), which can't
 * be had here. Used by content_provider.ManagerProvider (the import on the first launch, and a
 * saved or deleted profile sent to them); the host registers one under each sister authority, as
 * the installed apps would be.
 *
 * Keeps the athletes it is sent in memory, in the columns and order that ManagerProvider reads
 * (id, name, size, team, weight, dateNaissance, genre), with their photo: the sender stages a
 * photo as /FITTESTS/Profiles/<its id>.jpg on the external storage before insert or update, and
 * query stages the kept photos there again under this app's ids.
 */
package com.jalsalio.lloyd.standin.sister;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SisterAthletesProvider extends ContentProvider {

	private static final String[] COLUMNS = { "id", "name", "size", "team", "weight", "dateNaissance", "genre" };
	private static final String PATH_DIRECTORY = "/FITTESTS/Profiles";

	private static class Athlete {
		int id;
		ContentValues values;
		byte[] photo;
	}

	private final List<Athlete> athletes = new ArrayList<Athlete>();
	private int nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		File directory = stagingDirectory();
		directory.mkdirs();
		for (Athlete a : athletes) {
			cursor.addRow(new Object[] { a.id, a.values.getAsString("name"), a.values.getAsDouble("size"),
					a.values.getAsString("team"), a.values.getAsDouble("weight"), a.values.getAsLong("dateNaissance"),
					a.values.getAsInteger("genre") });
			if (a.photo != null) {
				try (FileOutputStream out = new FileOutputStream(new File(directory, a.id + ".jpg"))) {
					out.write(a.photo);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Athlete a = new Athlete();
		a.id = nextId++;
		take(a, values);
		athletes.add(a);
		return ContentUris.withAppendedId(uri, a.id);
	}

	/** The athletes named values' "oldName" take the new values. */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		for (Athlete a : athletes) {
			if (a.values.getAsString("name").equals(values.getAsString("oldName"))) {
				take(a, values);
				count++;
			}
		}
		return count;
	}

	/** selection is the name of the athletes to remove. */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		for (Iterator<Athlete> it = athletes.iterator(); it.hasNext();) {
			if (it.next().values.getAsString("name").equals(selection)) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** Copies the athlete's columns, and the photo staged under the sender's id if there is one. */
	private void take(Athlete a, ContentValues values) {
		a.values = new ContentValues(values);
		a.values.remove("id");
		a.values.remove("oldName");
		File staged = new File(stagingDirectory(), values.getAsInteger("id") + ".jpg");
		if (staged.length() > 0) {
			try {
				a.photo = Files.readAllBytes(staged.toPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static File stagingDirectory() {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_DIRECTORY);
	}
}
