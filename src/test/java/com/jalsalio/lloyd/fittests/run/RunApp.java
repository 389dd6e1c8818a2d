package com.jalsalio.lloyd.fittests.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app from the manifest's launcher under Robolectric,
 * with every stand-in in place, prints each screen's view tree and writes a screenshot of it to
 * target/screens. Its name matches no test pattern, so it runs only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity tuto = show(launch);
		tuto.findViewById(R.id.nb_btn_next).performClick();
		show(shadowOf(tuto).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + screen.getSimpleName());
		print(root, "");
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File dir = new File(System.getProperty("fittests.screens"));
			dir.mkdirs();
			File png = new File(dir, screen.getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png);
		}
		return activity;
	}

	private static void print(View view, String indent) {
		String id = view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
		if (view.getVisibility() == View.VISIBLE)
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
