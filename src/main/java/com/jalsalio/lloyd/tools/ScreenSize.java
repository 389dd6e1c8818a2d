/*
 * Stores and reads two floats, h_width and h_height, in the private SharedPreferences file
 * ScreenSize, through the application context App.c.
 */
package com.jalsalio.lloyd.tools;

import android.content.Context;

import com.jalsalio.lloyd.fittests.run.App;

public class ScreenSize {
	public static float h_width(){
		// Returns 0 until set_h_width has stored a value.
		return App.c.getSharedPreferences("ScreenSize", Context.MODE_PRIVATE).getFloat("h_width", 0);
	}
	public static float h_height(){
		return App.c.getSharedPreferences("ScreenSize", Context.MODE_PRIVATE).getFloat("h_height", 0);
	}

	public static void set_h_width(float value){
		// commit writes synchronously, so a read right after this call sees the new value.
		App.c.getSharedPreferences("ScreenSize", Context.MODE_PRIVATE).edit().putFloat("h_width", value).commit();
	}
	public static void set_h_height(float value){
		App.c.getSharedPreferences("ScreenSize", Context.MODE_PRIVATE).edit().putFloat("h_height", value).commit();
	}
}
