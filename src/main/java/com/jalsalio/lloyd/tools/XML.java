/*
 * Looks up Android resources by name or id, mostly through the application context App.c.
 */
package com.jalsalio.lloyd.tools;

import android.content.Context;

import com.jalsalio.lloyd.fittests.run.App;

import java.io.InputStream;

public class XML {

	public static InputStream getInputStream(Context c, String nameImage) {

		InputStream is = null;

		int rid = c.getResources().getIdentifier(nameImage, "drawable",
				c.getPackageName());

		// An id of 0 means no drawable has that name, and the method then returns null.
		if (rid != 0)
			is = c.getResources().openRawResource(rid);
		
		return is;
	}

	public static String getString(String name) {
		int string_id = App.c.getResources().getIdentifier(name, "string",
													App.c.getPackageName());
		// Falls back to the name itself, so a key with no string resource is shown as its own
		// text.
		return (string_id != 0) ? App.c.getResources().getString(string_id) : name;
	}


	public static int getColor(int idColor) {
		return App.c.getResources().getColor(idColor);
	}
	
	public static int getSizePX(int Ressource) {
		return App.c.getResources().getDimensionPixelSize(Ressource);
	}

}
