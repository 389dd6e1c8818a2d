/*
 * Sets up process-wide state when the application starts, before any activity is created. It
 * stores the application context, creates the in-app helper, opens the database and keeps a
 * readable handle, configures the image loader, and loads the native libraries. It then builds the
 * external camera and the background processor and asks the processor to check pending movies. The
 * rest of the app reads this state through static fields, so setCurrentActivity, which
 * dereferences inapp and camera, works only after this onCreate has finished.
 */
package com.jalsalio.lloyd.fittests.run;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.camera.ExternCamera;
import com.jalsalio.lloyd.fittests.run.controllers.manager.MTraitementBackground;
import com.jalsalio.lloyd.fittests.run.models.DatabaseSQLite;
import com.jalsalio.lloyd.inapp.Inapp;
import com.jalsalio.lloyd.tools.Bip;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports go out without prompting the user, and the logcat arguments attach the last 2000
 * log lines with timestamps.
 */
@ReportsCrashes(formKey = "",
                mode = ReportingInteractionMode.SILENT, logcatArguments = { "-t", "2000", "-v",
                    "time" })
public class App extends Application {

    public final static boolean      IS_DEBUGGING_ON = false;
    public static final String       LOG_TAG         = "App";
    public static Context            c;
    public static Inapp              inapp;
    public static MTraitementBackground traitementBG;
    public static ExternCamera       camera;
    public static SQLiteDatabase     bdd;

    @Override
    public void onCreate() {

        super.onCreate();

        // Assigned first because the database setup just below reads c.
        c = getApplicationContext();

        inapp = new Inapp();

        // Open Data Base
        DatabaseSQLite.getInstance(c).open();

        DatabaseSQLite database = DatabaseSQLite.getInstance(this);
        bdd = database.getReadableDatabase();

        // create default options and give it to configuration
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        // Three loader threads; by default images are cached on disk, decoded as ARGB_8888 and
        // downsampled by an integer factor.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext()).threadPoolSize(3)
                    .defaultDisplayImageOptions(defaultOptions).build();

        // Initialize ImageLoader with created configuration. Do it once.
        ImageLoader.getInstance().init(config);

        // Load Library :

        String path = getApplicationContext().getFilesDir().getAbsolutePath();

        // Libraries are loaded by absolute path from the lib directory beside the files directory;
        // native methods such as those declared in DefaultActivity can only be called once their
        // library is loaded here.
        System.load(path + "/../lib/libopencv_java.so");

        System.load(path + "/../lib/libavutil-52.so");
        System.load(path + "/../lib/libavcodec-55.so");
        System.load(path + "/../lib/libavformat-55.so");
        System.load(path + "/../lib/libswresample-0.so");
        System.load(path + "/../lib/libswscale-2.so");
        System.load(path + "/../lib/libavfilter-3.so");

        System.load(path + "/../lib/libFitTests.so");

        // Ready for all Extern
        camera = new ExternCamera(null);
        traitementBG = new MTraitementBackground();

        // Check pending movies for background processing
        traitementBG.checkMovie();

        Bip.initBip();
    }

    // DefaultActivity.onResume calls this, so inapp and camera always point at the screen most
    // recently resumed.
    public static void setCurrentActivity(DefaultActivity _activity) {
        inapp.setCurrentActivity(_activity);
        camera.setCurrentActivity(_activity);
    }
}
