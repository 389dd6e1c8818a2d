/*
 * Appends text lines to a file in the external storage folder PowerTests/ValuesAccGyro. The name
 * lives in the static filename field. It stays debug.txt until initFile replaces it with a prefix
 * plus the current date and time, so initFile must run first to get a timed file, and later writes
 * all go to that file.
 */
package com.jalsalio.lloyd.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Fonction enrgistrement fichier
 */
public class SaveFileTxt {
	public static String filename = "debug.txt";

	public static void initFile(String _filename) {
		Date date = new Date();
		Calendar calendar = GregorianCalendar.getInstance(); 
		calendar.setTime(date);
		DateFormat format = DateFormat.getDateInstance();

		String minute;
		String second;
		if(calendar.get(Calendar.MINUTE) < 10){
			minute = "0" + calendar.get(Calendar.MINUTE);
		}else{
			minute = "" + calendar.get(Calendar.MINUTE);

		}if(calendar.get(Calendar.SECOND) < 10){
			second = "0" + calendar.get(Calendar.SECOND);
		}else{
			second = "" + calendar.get(Calendar.SECOND);
		}

		// Minutes and seconds are zero-padded but the hour is not, so 14:05:09 gives "14h05m09";
		// spaces and colons are then removed.
		filename = _filename + " ("+ format.format(date) + " " + (calendar.get(Calendar.HOUR_OF_DAY)) + "h" + 
				minute +"m" + second +").txt";
		filename = filename.replace(" ", "_");
		filename = filename.replace(":", "");



	}

	public static void writeStringAsFile(final String values) {

		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File directory = new File(sdCard.getAbsolutePath() + "/PowerTests/ValuesAccGyro");
			directory.mkdirs();

			// The true flag opens the file in append mode, so each call adds one line after the
			// existing content.
			FileWriter out = new FileWriter(new File(directory, filename),true);
			try {
				out.write(values + "\n");
			} finally {
				out.close();
			}

		} catch (IOException e) {

		}

	}
}
