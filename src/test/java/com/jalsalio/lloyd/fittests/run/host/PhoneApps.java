package com.jalsalio.lloyd.fittests.run.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalsalio.lloyd.standin.sister.SisterAthletesProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The other apps of the phone that the profiles talk to, as the host gives them under
 * Robolectric: the four sister apps (their athletes providers, stand-ins from stubs/), the media
 * store that the gallery reads from, and the answers of the gallery and the camera app to the
 * app's requests.
 */
public class PhoneApps {

	public static final String[] SISTER_AUTHORITIES = { "com.jalsalio.lloyd.fittests.provider.power",
			"com.jalsalio.lloyd.fittests.provider.jump", "com.jalsalio.lloyd.fittests.provider.qtests",
			"com.jalsalio.lloyd.fittests.provider.beep" };

	/** Installs the sister apps and the media store; before App.onCreate, as on a phone. */
	public static void install(Application application) {
		for (String authority : SISTER_AUTHORITIES)
			Robolectric.setupContentProvider(SisterAthletesProvider.class, authority);
		Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
	}

	/**
	 * The gallery's answer to the pending ACTION_PICK: the picked image is a row of the media
	 * store (its path and MIME type), handed back by its content address.
	 */
	public static void galleryPicks(Activity activity, File image) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		if (request == null || !Intent.ACTION_PICK.equals(request.intent.getAction()))
			throw new IllegalStateException("no gallery pick was asked for");
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
		row.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(image.getName()));
		Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** The camera app's answer to the pending ACTION_IMAGE_CAPTURE: the thumbnail in "data". */
	public static void cameraTakes(Activity activity, Bitmap thumbnail) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()))
			throw new IllegalStateException("no photo was asked for");
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
	}

	/** The phone's media store of images: rows of _id, _data (the file) and mime_type. */
	public static class MediaStoreImages extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			row.put(MediaStore.Images.Media._ID, rows.size() + 1);
			rows.add(row);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			long id = ContentUris.parseId(uri);
			if (id >= 1 && id <= rows.size()) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = rows.get((int) id - 1).get(projection[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}
	}
}
