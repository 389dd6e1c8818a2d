/*
 * Runs the capture-then-mark step of a run test: it shows a camera preview, takes one photo, then
 * lets the user tap points (plots) on that photo before moving on to profile selection. onCreate
 * picks the camera path from the "cameraExterne" preference, either the shared App.camera with its
 * streamed frames or a FragmentCameraRecording added to the layout; both are used through
 * CameraManager. Once relativeContenant reports its size, initInterface sizes the overlay and, for
 * category 1, draws three guide markers placed by the native computeConesZone. When the picture
 * path arrives, onGetPicturePath loads it into the PinView and sets selectionPlot, after which
 * taps append Plot objects carrying photo, video and preview coordinates. The validation or next
 * button copies the list into CurrentTest.plots and starts ProfileSelector; back during selection
 * asks for confirmation and resets to capture mode.
 */
package com.jalsalio.lloyd.fittests.run.controllers.tests;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.camera.CameraManager;
import com.jalsalio.lloyd.fittests.run.controllers.camera.ExternCamera;
import com.jalsalio.lloyd.fittests.run.controllers.camera.OnInformationCameraListener;
import com.jalsalio.lloyd.fittests.run.controllers.camera.StreamRTSP;
import com.jalsalio.lloyd.fittests.run.controllers.camera.view.VConnexionCamera;
import com.jalsalio.lloyd.fittests.run.controllers.camera.view.VProgressDownload;
import com.jalsalio.lloyd.fittests.run.controllers.camera_native.FragmentCameraRecording;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileSelector;
import com.jalsalio.lloyd.fittests.run.controllers.tests.listener.OnSizeChange;
import com.jalsalio.lloyd.fittests.run.models.CurrentTest;
import com.jalsalio.lloyd.fittests.run.models.Plot;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.fittests.run.view.RelativeLayoutListenerOnSizeChange;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.ScreenSize;
import com.jalsalio.lloyd.tools.SimpleImageInfo;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;
import com.jalsalio.lloyd.tools.ZoomView;
import com.jalsalio.lloyd.tools.zoom.PinView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Two pieces of state drive the screen: selectionPlot separates preview mode from pin mode, and
 * numberPointer counts pins. Every tap that adds a pin also appends to plots, and every undo
 * removes the last entry, so numberPointer stays equal to plots.size().
 */
public class TestRunSetPlots extends DefaultActivity implements OnSizeChange, View.OnTouchListener, OnInformationCameraListener, VConnexionCamera.OnCameraConnexionFinish, StreamRTSP.OnCameraGetFrame {

    /**
     * Holds either App.camera or the FragmentCameraRecording created in onCreate, and every later
     * camera call goes through it. Capture, preview and picture callbacks therefore run the same
     * way whichever camera is active.
     */
    CameraManager camera;
    /**
     * Shows the captured photo once onGetPicturePath loads it, converts view taps to source-pixel
     * coordinates and draws the pins placed by setPin.
     */
    PinView imageView;
    RelativeLayout relativeLayout_testcontroller;
    RelativeLayout relativelayout_test_run_set_plot;
    //UI
    private VImageText vimagetext_set_plot_validation;
    private TextView tv_number;
    private TextView footer_application_texte_info;
    private TextView btn_action;
    private ImageView img_validation;
    private RelativeLayout testSV;
    private RelativeLayout rl_withPointer;
    /**
     * False while previewing, true from onGetPicturePath until a confirmed back press. onResume,
     * onClick and onBackPressed each branch on it.
     */
    private boolean selectionPlot = false;
    /**
     * Kept in step with plots: the tap handlers increment it when they add a plot, and the remove
     * methods decrement it when they drop the last one.
     */
    private int numberPointer = 0;
    private ZoomView v;
    private VConnexionCamera vInfoCameraExterne;
    private VProgressDownload vProgressDownload;
    private ImageView imageview_stream;

    //Data
    private ArrayList<Plot> plots = new ArrayList<Plot>();
    /**
     * Pixel size of the captured picture, read from the file header in onGetPicturePath. Taps
     * outside 0..imageWidth × 0..imageHeight are ignored, and the external-camera mapping divides
     * by these values. If the read fails they keep whatever they held before.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Distance labels such as "0m", "15m" and "30m" for the start, midpoint and end markers drawn
     * by createPlots.
     */
    String _tDepart;
    String _tMilieu;
    String _tFin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_run_set_plot);
        imageView = (PinView) findViewById(R.id.imageView);
        relativelayout_test_run_set_plot = (RelativeLayout) findViewById(R.id.relativelayout_test_run_set_plot);
        relativeLayout_testcontroller = (RelativeLayout) findViewById(R.id.relativeLayout_testcontroller);
        vInfoCameraExterne = (VConnexionCamera) findViewById(R.id.VConnexionCamera);
        vInfoCameraExterne.setVisibility(View.GONE);
        vInfoCameraExterne.setOnCameraConnexionFinish(this);
        vProgressDownload = (VProgressDownload) findViewById(R.id.VProgressDownload);
        vProgressDownload.setVisibility(View.GONE);
        vimagetext_set_plot_validation = (VImageText) findViewById(R.id.vimagetext_set_plot_validation);
        vimagetext_set_plot_validation.setOnClickListener(this);
        imageview_stream = (ImageView) findViewById(R.id.imageview_stream);
        // The "cameraExterne" flag in the "parametrage" preferences chooses the camera here.
        // createPlots and both tap handlers read it again to choose the lens value and the
        // coordinate mapping.
        SharedPreferences settings = getSharedPreferences("parametrage", MODE_PRIVATE);
        if (settings.getBoolean("cameraExterne", false)) {
            // The shared external camera is told which activity is current, and its RTSP stream
            // sends decoded frames to onCameraGetFrame.
            App.camera.setCurrentActivity(this);
            camera = App.camera;
            App.camera.stream.setOnCameraGetFrame(this);
        } else {
            // The native camera fragment is placed inside relativeLayout_testcontroller and draws
            // its own preview, so the stream ImageView is hidden. commit() is asynchronous, so the
            // fragment is attached on a later pass of the main loop.
            FragmentCameraRecording fragmentCamAPI = new FragmentCameraRecording();
            getSupportFragmentManager().beginTransaction().add(relativeLayout_testcontroller.getId(), fragmentCamAPI, "someTag1").commit();
            camera = fragmentCamAPI;
            imageview_stream.setVisibility(View.GONE);
        }

        // Registered for both camera paths, so picture, download and connection events come back
        // to the callbacks further down.
        camera.setOnInformationCameraListener(this);
        //Setup Footer informations
        _btnHelp = true;
        _orientationIsLandscape = true;
        _show_texte_info = true;
        _texte_info = XML.getString("runSelectionCancelLastCone");
        _titlePage = TestsBDD.currentTest.getTypeNom();
        //Setup testSV
        testSV = (RelativeLayout) findViewById(R.id.testSV);
        footer_application_texte_info = (TextView) findViewById(R.id.footer_application_texte_info);
        RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl_withPointer = new RelativeLayout(this);
        // The size-aware container fills testSV. Its first size callback reaches onEvent, which
        // builds the interface only once real layout sizes exist.
        relativeContenant = new RelativeLayoutListenerOnSizeChange(this);
        relativeContenant.setOnSizeChange(this);
        testSV.addView(relativeContenant, r_params);
        _specialAction = true;
        btn_action = (TextView) findViewById(R.id.nb_btn_next);
        // Category 1 computes the marker labels from the test's start and end and turns on the
        // PinView pointer. Category 2 turns it off. Any other category does neither.
        switch (TestsBDD.currentTest.getCategorie()) {
            case 1:
                initCustom();
                imageView.setPointer(true);
                break;
            case 2:
                imageView.setPointer(false);
                break;
        }
    }

    @Override
    public void setCameraExternPicturePreview(Bitmap bmp) {
        super.setCameraExternPicturePreview(bmp);
        imageview_stream.setImageBitmap(bmp);
    }


    /**
     * Builds the same three labels as initCustom, but from the arguments. nb_cones is not read.
     * The midpoint uses integer division: start 0 and end 25 give "12m".
     */
    public void initTest(int nb_cones, int start, int end) {
        _tDepart = start + "m";
        _tMilieu = (start + ((end - start) / 2)) + "m";
        _tFin = end + "m";
    }

    public void initCustom() {
        // getStart and getEnd are strings parsed here. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException, which ends onCreate.
        int start = Integer.parseInt(TestsBDD.currentTest.getStart());
        int end = Integer.parseInt(TestsBDD.currentTest.getEnd());
        _tDepart = start + "m";
        // For example, start 10 and end 40 give 10 + 30/2 = 25, so the label is "25m".
        _tMilieu = (start + ((end - start) / 2)) + "m";
        _tFin = end + "m";
    }

    @Override
    protected void onResume() {
        // The preview restarts only in capture mode, so returning to the app during pin selection
        // keeps the photo on screen.
        if (!selectionPlot) {
            camera.startPreview();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stopped on every pause, whatever the mode.
        camera.stopPreview();
        super.onPause();
    }

    /**
     * Builds a ZoomView (max zoom 20×) whose child is sized like the captured picture at screen
     * height. For example, a height of 1080 with a ratio of 1.333 gives a width of ceil(1439.64) =
     * 1440.
     */
    private void initZoomView() {
        v = new ZoomView(this);
        v.setMaxZoom(20f);
        FrameLayout.LayoutParams r_params = new FrameLayout.LayoutParams((int) Math.ceil(ScreenSize.h_height() * camera.getRatioPicture()), (int) ScreenSize.h_height());
        // Replaces the rl_withPointer created in onCreate, so views added to the old instance are
        // no longer in this ZoomView.
        rl_withPointer = new RelativeLayout(this);
        v.addView(rl_withPointer, r_params);
        RelativeLayout.LayoutParams params_ZoomView = new RelativeLayout.LayoutParams((int) (ScreenSize.h_height() * (float) camera.getRatioPicture()), (int) ScreenSize.h_height());
        params_ZoomView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        v.setLayoutParams(params_ZoomView);
    }

    /**
     * Builds the header row shown above the photo in sprint mode: a title, a "count/6" counter and
     * a status icon. tv_number and img_validation are stored in fields so the tap and undo methods
     * can update them later.
     */
    private LinearLayout createTexteInfoForSelectPlotSprint() {
        // Converts 30 dp to pixels with the system display density: at density 2.0 this is 60 px.
        int img_size = (int) (30 * Resources.getSystem().getDisplayMetrics().density);
        int paddingLeft = (int) (30 * Resources.getSystem().getDisplayMetrics().density);
        int paddingImg = (int) (10 * Resources.getSystem().getDisplayMetrics().density);
        int marginTop = 0;

        //Left
        TextView tv_left = new TextView(this);
        tv_left.setText(XML.getString("runSelectionSprintTitle"));
        tv_left.setBackgroundColor(Color.TRANSPARENT);
        tv_left.setGravity(Gravity.CENTER_HORIZONTAL);
        tv_left.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.selectionPlotTextSize));
        tv_left.setShadowLayer(1.5f, -2, +2, Color.WHITE);
        LinearLayout.LayoutParams tv_left_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_left_params.weight = 1.0f;
        tv_left_params.gravity = Gravity.CENTER_HORIZONTAL;
        tv_left.setLayoutParams(tv_left_params);
        //Center
        tv_number = new TextView(this);
        // Starts at 0 of 6, the pin limit enforced by singleTapSprint.
        tv_number.setText("0/6");
        tv_number.setBackgroundColor(Color.TRANSPARENT);
        tv_number.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tv_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.selectionPlotTextSize));
        tv_number.setShadowLayer(1.5f, -2, +2, Color.WHITE);
        LinearLayout.LayoutParams tv_number_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_number_params.weight = 2.0f;
        tv_number_params.gravity = Gravity.CENTER_VERTICAL;
        tv_number.setLayoutParams(tv_number_params);
        //Right
        img_validation = new ImageView(this);
        img_validation.setImageResource(R.drawable.resultat_incomplet);
        LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(img_size, img_size);
        img_params.setMargins(paddingImg, 0, paddingImg, 0);
        img_validation.setLayoutParams(img_params);
        //Final
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(tv_left);
        ll.addView(tv_number);
        ll.addView(img_validation);
        RelativeLayout.LayoutParams ll_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ll_params.setMargins(paddingLeft, marginTop, 0, 0);
        ll.setLayoutParams(ll_params);

        return ll;
    }

    /**
     * Builds the same header row as the sprint version, but with the cellule title and a
     * "count/10" counter that matches singleTapCellules.
     */
    private LinearLayout createTexteInfoForSelectPlotCellules() {
        int img_size = (int) (30 * Resources.getSystem().getDisplayMetrics().density);
        int paddingLeft = (int) (30 * Resources.getSystem().getDisplayMetrics().density);
        int paddingImg = (int) (10 * Resources.getSystem().getDisplayMetrics().density);
        int marginTop = 0;

        //Left
        TextView tv_left = new TextView(this);
        tv_left.setText(XML.getString("runSelectionCelluleTitle"));
        tv_left.setBackgroundColor(Color.TRANSPARENT);
        tv_left.setGravity(Gravity.CENTER_HORIZONTAL);
        tv_left.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.selectionPlotTextSize));
        tv_left.setShadowLayer(1.5f, -2, +2, Color.WHITE);
        LinearLayout.LayoutParams tv_left_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_left_params.weight = 1.0f;
        tv_left_params.gravity = Gravity.CENTER_HORIZONTAL;
        tv_left.setLayoutParams(tv_left_params);

        //Center
        tv_number = new TextView(this);
        tv_number.setText("0/10");
        tv_number.setBackgroundColor(Color.TRANSPARENT);
        tv_number.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tv_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.selectionPlotTextSize));
        tv_number.setShadowLayer(1.5f, -2, +2, Color.WHITE);
        LinearLayout.LayoutParams tv_number_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_number_params.weight = 2.0f;
        tv_number_params.gravity = Gravity.CENTER_VERTICAL;
        tv_number.setLayoutParams(tv_number_params);
        //Right
        img_validation = new ImageView(this);
        img_validation.setImageResource(R.drawable.resultat_incomplet);
        LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(img_size, img_size);
        img_params.setMargins(paddingImg, 0, paddingImg, 0);
        img_validation.setLayoutParams(img_params);
        //Final
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(tv_left);
        ll.addView(tv_number);
        ll.addView(img_validation);
        RelativeLayout.LayoutParams ll_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ll_params.setMargins(paddingLeft, marginTop, 0, 0);
        ll.setLayoutParams(ll_params);

        return ll;
    }


    private GestureDetector mGestureDetector;
    private RelativeLayoutListenerOnSizeChange relativeContenant;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onEvent() {
        initInterface();
    }

    /**
     * Explanation text centered horizontally and pushed down by the navigation-bar height so the
     * bar does not cover it.
     */
    private View getTextExplicatifSprint() {
        TextView tv = new TextView(this);
        tv.setText(XML.getString("runSelectionSprintTakePictureDescriptionText"));
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.selectionPlotTextSize));
        tv.setShadowLayer(1.5f, -2, +2, Color.WHITE);
        RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_params.setMargins(0, XML.getSizePX(R.dimen.navigationBarHeight), 0, 0);
        tv_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setLayoutParams(tv_params);
        return tv;
    }

    private View getTextExplicatifCellules() {
        TextView tv = new TextView(this);
        tv.setText(XML.getString("runSelectionCelluleTakePictureDescriptionText"));
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.selectionPlotTextSize));
        tv.setShadowLayer(1.5f, -2, +2, Color.WHITE);
        RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_params.setMargins(0, XML.getSizePX(R.dimen.navigationBarHeight), 0, 0);
        tv_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setLayoutParams(tv_params);
        return tv;
    }

    /**
     * Draws three non-interactive guide markers over the preview. Their positions come from
     * computeConesZone as fractions of the preview width and height, converted to pixel margins
     * here.
     */
    private void createPlots() {
        int img_size = (int) (40 * Resources.getSystem().getDisplayMetrics().density);
        int height = (int) ScreenSize.h_height();
        // The preview width follows from the screen height times the camera's preview ratio, the
        // same size initInterface gives to testSV.
        int width = (int) (ScreenSize.h_height() * camera.getRatioPreview());
        int lensZoom = 0;
        SharedPreferences settings = getSharedPreferences("parametrage", MODE_PRIVATE);
        if (settings.getBoolean("cameraExterne", false)) {
            // Passed to the native code as the lens type: 1 for the external camera, 0 for the
            // native one.
            lensZoom = 1;
        }
        int start = Integer.parseInt(TestsBDD.currentTest.getStart());
        int end = Integer.parseInt(TestsBDD.currentTest.getEnd());
        // The distance is the span of the test: start 0 and end 30 pass 30. The result is read as
        // six values, logged as x/y pairs for three markers.
        double[] values = computeConesZone(end - start, lensZoom);

        Tools.Log("values[0].x = " + values[0] + " | values[0].y =" + values[1] + " | values[1].x =" + values[2] + " | values[1].y =" + values[3] + " | values[2].x =" + values[4] + " | values[2].y =" + values[5]);
        // Only values[1] sets the height, so all three markers share one top margin; values[3] and
        // values[5] are only logged. Half the icon is subtracted to center it: 0.5 × 1000 − 80/2 =
        // 460.
        double marginTop = values[1] * (double) height - img_size / 2;
        double marginCenter = (values[2] * (double) width - img_size / 2);
        double marginLeft = values[0] * (double) width - img_size / 2;
        double marginLeftForRight = values[4] * (double) width - img_size / 2;

        //Left
        RelativeLayout rl_left = createRelativeWithPictureAndText(_tDepart, marginLeft, marginTop, img_size);
        // Only the left marker is given this activity as its click listener.
        rl_left.setOnClickListener(this);
        testSV.addView(rl_left);
        //Center
        RelativeLayout rl_center = createRelativeWithPictureAndText(_tMilieu, (marginCenter), marginTop, img_size);
        testSV.addView(rl_center);
        //Right
        RelativeLayout rl_right = createRelativeWithPictureAndText(_tFin, marginLeftForRight, marginTop, img_size);
        testSV.addView(rl_right);

    }

    /**
     * Implemented in native code. createPlots reads indices 0 to 5 of the array it returns.
     */
    public native double[] computeConesZone(double distance, double lensType);

    /**
     * Puts the screen into capture mode. It hides the next button, shows the stream, clears the
     * overlay, sizes the stream and testSV to screen height × preview ratio, and adds the
     * category's explanation text. It is called from onEvent and again after a confirmed back
     * press.
     */
    private void initInterface() {
        btn_action.setOnClickListener(null);
        btn_action.setVisibility(View.GONE);
        imageview_stream.setVisibility(View.VISIBLE);
        testSV.removeAllViews();
        imageview_stream.getLayoutParams().height = (int) ScreenSize.h_height();
        imageview_stream.getLayoutParams().width = (int) Math.ceil(ScreenSize.h_height() * camera.getRatioPreview());
        testSV.getLayoutParams().height = (int) ScreenSize.h_height();
        testSV.getLayoutParams().width = (int) Math.ceil(ScreenSize.h_height() * camera.getRatioPreview());
        footer_application_texte_info.setVisibility(View.GONE);
        footer_application_texte_info.setTextColor(Color.GRAY);
        // Unregistering the size listener stops later layout passes from calling onEvent again,
        // which would clear testSV and rebuild it.
        relativeContenant.setOnSizeChange(null);
        switch (TestsBDD.currentTest.getCategorie()) {
            case 1:
                testSV.addView(getTextExplicatifSprint());
                createPlots();
                // The help key changes with the screen's phase; onGetPicturePath replaces it with
                // the selection-phase key.
                _helpPage = "demoPlotSprint";
                break;
            case 2:
                testSV.addView(getTextExplicatifCellules());
                _helpPage = "demoPlotCellule";
                break;
        }
        vimagetext_set_plot_validation.setOnClickListener(this);
        vimagetext_set_plot_validation.setVisibility(View.VISIBLE);
    }


    /**
     * Builds a 150×45 dp button image with blue text, centered on the given point by subtracting
     * half its size. At density 2 the width is 300, so a marginLeft of 500 becomes 350.
     */
    private RelativeLayout createRelativeButtonValider(String texte, double marginLeft, double marginTop) {
        int widthImg = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
        int heightImg = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        RelativeLayout r = new RelativeLayout(TestRunSetPlots.this);
        TextView tv = new TextView(this);
        tv.setText(texte);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextColor(getResources().getColor(R.color.app_color_blue));
        // Indents the label by a quarter of the button width so it sits over the image instead of
        // at its edge.
        tv.setPadding((int) (widthImg * 0.25), 0, 0, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.selectionPlotTextSize));
        ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.bouton_action);
        img.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_params.addRule(RelativeLayout.ALIGN_LEFT);
        tv_params.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(widthImg, RelativeLayout.LayoutParams.WRAP_CONTENT);
        r.addView(img, img_params);
        r.addView(tv, tv_params);
        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_params.setMargins((int) marginLeft - (widthImg / 2), (int) marginTop - (heightImg / 2), 0, 0);
        r.setLayoutParams(rl_params);
        return r;
    }

    /**
     * Builds one guide marker: a semi-transparent icon with the label below it. The RelativeLayout
     * is placed at the given top-left margins, and the caller has already subtracted half the icon
     * size.
     */
    private RelativeLayout createRelativeWithPictureAndText(String texte, double marginLeft, double marginTop, int img_size) {
        RelativeLayout r = new RelativeLayout(TestRunSetPlots.this);
        TextView tv = new TextView(this);
        tv.setText(texte);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.selectionPlotTextSize));
        tv.setShadowLayer(1.5f, -2, +2, Color.WHITE);
        ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.resultat_partiel);
        // The BELOW rule needs the icon to have an id. The millisecond clock is cast to int, so
        // two markers built in the same millisecond share a value, but each rule is resolved only
        // inside its own RelativeLayout.
        img.setId((int) System.currentTimeMillis());
        img.setAlpha(0.6f);
        RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_params.addRule(RelativeLayout.BELOW, img.getId());
        tv_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(img_size, img_size);
        r.addView(img, img_params);
        r.addView(tv, tv_params);
        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_params.setMargins((int) marginLeft, (int) marginTop, 0, 0);
        r.setLayoutParams(rl_params);
        return r;
    }

    /**
     * Opens ProfileSelector in run-selection mode with an orientation flag. This activity is not
     * finished, so it stays on the back stack.
     */
    public void nextActivity() {
        Intent it = new Intent(TestRunSetPlots.this, ProfileSelector.class);
        it.putExtra("typeProfil", "SelectionForRun");
        it.putExtra("orientation", true);
        startActivity(it);
        overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
    }

    /**
     * Handles three sources. The validation button acts only when cameraIsReady: in capture mode
     * it hides itself and takes a picture, and in selection mode it publishes plots and moves on.
     * The footer text is an undo for the last pin. The next button moves on directly.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == vimagetext_set_plot_validation.getId()) {
            if (camera.cameraIsReady()) {
                if (camera.isNativeCamera()) {
                    if (!selectionPlot) {
                        vimagetext_set_plot_validation.setOnClickListener(null);
                        vimagetext_set_plot_validation.setVisibility(View.GONE);
                        camera.takePicture();
                    } else {
                        CurrentTest.plots = plots;
                        nextActivity();
                    }
                } else {
                    if (!selectionPlot) {
                        vimagetext_set_plot_validation.setOnClickListener(null);
                        vimagetext_set_plot_validation.setVisibility(View.GONE);
                        camera.takePicture();
                        // With the external camera, the stream view is also hidden once capture
                        // starts, so it does not stay over the photo that will be loaded.
                        imageview_stream.setVisibility(View.GONE);
                    } else {
                        CurrentTest.plots = plots;
                        nextActivity();
                    }
                }
            }
        } else if (v.getId() == R.id.footer_application_texte_info) {
            switch (TestsBDD.currentTest.getCategorie()) {
                case 1:
                    removePointerSprint();
                    break;
                case 2:
                    removePointerCellules();
                    break;
            }
        } else if (v.getId() == R.id.nb_btn_next) {
            // btn_action gets this activity as its listener only once the category's pin threshold
            // is reached, so this branch runs only with enough plots.
            CurrentTest.plots = plots;
            nextActivity();
        }
    }

    /**
     * Removes the last pin and plot. Going from 6 to 5 removes the complete state: grey button,
     * incomplete icon, hidden validation button. Going from 1 to 0 greys the undo text. Counts in
     * between only update the counter.
     */
    private void removePointerSprint() {
        if (numberPointer != 0) {
            plots.remove(plots.size() - 1);
            if (numberPointer == 6) {
                btn_action.setTextColor(Color.GRAY);
                img_validation.setImageResource(R.drawable.resultat_incomplet);
                vimagetext_set_plot_validation.setOnClickListener(null);
                vimagetext_set_plot_validation.setVisibility(View.GONE);
            } else if (numberPointer == 1) {
                footer_application_texte_info.setTextColor(Color.GRAY);
            }
            // Cleared on every undo, because any count below 6 is incomplete for sprint.
            btn_action.setOnClickListener(null);
            imageView.removeLastElement();
            numberPointer--;
            tv_number.setText(numberPointer + "/6");
        }
    }

    /**
     * Cellules are complete from the first pin, so only going from 1 to 0 removes the complete
     * state. For example, 3 to 2 just shows "2/10". At zero the call does nothing.
     */
    private void removePointerCellules() {
        if (numberPointer != 0) {
            plots.remove(plots.size() - 1);
            if (numberPointer == 1) {
                btn_action.setTextColor(Color.GRAY);
                img_validation.setImageResource(R.drawable.resultat_incomplet);
                vimagetext_set_plot_validation.setOnClickListener(null);
                vimagetext_set_plot_validation.setVisibility(View.GONE);
                footer_application_texte_info.setTextColor(Color.GRAY);
                btn_action.setOnClickListener(null);
            }
            imageView.removeLastElement();
            numberPointer--;
            tv_number.setText(numberPointer + "/10");
        }
    }

    /**
     * Renders a laid-out view into an ARGB_8888 bitmap of the same size, painting the background
     * first or white if it has none. A view with zero width or height makes createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(final View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    @Override
    public void onGetFilesList(ArrayList<String> filesList) {
    }

    @Override
    public void onGetPictureFileName(String filename, boolean hasPreview) {

    }

    @Override
    public void onGetMovieFileName(String filename, boolean hasPreview) {

    }

    @Override
    public void onGetPourcentageSDCard(String pourcentage, boolean hasPreview) {

    }

    /**
     * Switches to selection mode once the photo file exists. It stops the preview, adds the
     * category header, clears the overlay, reads the image size, loads the photo, installs tap
     * handling and shows the undo text and a greyed next button. Setting selectionPlot last
     * changes what onResume, onClick and back do from then on.
     */
    @Override
    public void onGetPicturePath(String path) {
        camera.stopPreview();
        if (TestsBDD.currentTest.getCategorie() == 1) {
            relativelayout_test_run_set_plot.addView(createTexteInfoForSelectPlotSprint());
            _helpPage = "selectBlocksSprint";
        } else {
            relativelayout_test_run_set_plot.addView(createTexteInfoForSelectPlotCellules());
            _helpPage = "selectBlocksCellule";
        }
        testSV.removeAllViews();
        try {
            File imageFile = new File(path);
            // The size comes from the file header. On IOException the stack trace is printed and
            // imageWidth and imageHeight keep their previous values.
            SimpleImageInfo infoImage = new SimpleImageInfo(imageFile);
            imageWidth = infoImage.getWidth();
            imageHeight = infoImage.getHeight();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageView.setImageFile(path);
        imageView.setMinimumDpi(20);
        // The detector is local to this method, so each picture gets its own detector, held only
        // by the touch listener set below.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Tools.Log("onSingleTapConfirmed");
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Pins are placed in onSingleTapUp, which fires without waiting for the double-tap
                // timeout. The first tap of a double tap also reaches this method.
                if (TestsBDD.currentTest.getCategorie() == 1) {
                    singleTapSprint(e);
                } else {
                    singleTapCellules(e);
                }
                Tools.Log("onSingleTapUp");
                return super.onSingleTapUp(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (imageView.isImageReady()) {
                    imageView.viewToSourceCoord(e.getX(), e.getY());
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (imageView.isImageReady()) {
                    imageView.viewToSourceCoord(e.getX(), e.getY());
                }
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
        footer_application_texte_info.setVisibility(View.VISIBLE);
        btn_action.setVisibility(View.VISIBLE);
        btn_action.setTextColor(Color.GRAY);
        btn_action.setText(XML.getString("tuto_next"));
        // Set only after the UI is ready, so a click on validation from here on publishes plots
        // instead of taking another picture.
        selectionPlot = true;
    }

    /**
     * Adds one sprint pin per valid tap, up to 6. The tap is converted to photo source pixels and
     * stored as a Plot with photo, video and preview coordinates, depending on which camera took
     * the picture.
     */
    private void singleTapSprint(MotionEvent e) {
        Tools.Log("singleTapSprint");
        if (imageView.isImageReady()) {
            PointF sCoord = imageView.viewToSourceCoord(e.getX(), e.getY());

            if (numberPointer != 6) {
                // Source coordinates can fall outside the picture when the tap lands on space
                // around a zoomed-out image, so such taps add nothing.
                if (sCoord.x >= 0 && sCoord.x <= imageWidth && sCoord.y >= 0 && sCoord.y <= imageHeight) {
                    numberPointer++;
                    tv_number.setText(numberPointer + "/6");
                    // The sixth pin turns on the blue next button, the complete icon and the
                    // validation button, so either can now publish the plots.
                    if (numberPointer == 6) {
                        btn_action.setTextColor(getResources().getColor(R.color.app_color_blue));
                        btn_action.setOnClickListener(this);
                        img_validation.setImageResource(R.drawable.resultat_complet);
                        vimagetext_set_plot_validation.setOnClickListener(this);
                        vimagetext_set_plot_validation.setVisibility(View.VISIBLE);
                    }
                    imageView.setPin(sCoord);
                    footer_application_texte_info.setTextColor(getResources().getColor(R.color.app_color_blue));
                    // Map the tapped point from the photo to video and preview coordinates
                    float L_photoG = (float) imageWidth;
                    float l_photoG = (float) imageHeight;
                    float L_preview = (float)imageview_stream.getWidth();
                    float l_preview = (float)imageview_stream.getHeight();
                    float L_video = (float)camera.getInformationCamera().widthRecord;
                    float l_video = (float)camera.getInformationCamera().heightRecord;
                    Plot currentPlot = new Plot();
                    currentPlot.photoGX = sCoord.x;
                    currentPlot.photoGY = sCoord.y;
                    SharedPreferences settings = getSharedPreferences("parametrage", MODE_PRIVATE);
                    if (settings.getBoolean("cameraExterne", false)) {
                        // External camera: photo pixels are scaled to the recording size, then to
                        // the stream view, assuming the video fills its width with equal bars p
                        // above and below. For example, photo 4000×3000, video 1920×1080 and view
                        // 1280×960: x 2000 maps to 960 then 640, and y 1500 maps to 540; p = (960
                        // − 720)/2 = 120, so previewY = (720/1080) × 540 + 120 = 480.
                        currentPlot.videoX = (L_video / L_photoG) * currentPlot.photoGX;
                        currentPlot.videoY = (l_video / l_photoG) * currentPlot.photoGY;
                        float p = ( l_preview - (L_preview/L_video)*l_video )/2;
                        currentPlot.previewX = (L_preview/L_video)*currentPlot.videoX;
                        currentPlot.previewY = ( (l_preview-2*p)/l_video )*currentPlot.videoY + p;
                    } else {
                        float L_preview1 = (float)testSV.getWidth();
                        float l_preview1 = (float)testSV.getHeight();
                        float L_photoG1 = (float)camera.getInformationCamera().widthPreview;
                        float l_photoG1 = (float)camera.getInformationCamera().heightPreview;
                        currentPlot.videoX = sCoord.x;
                        currentPlot.videoY = sCoord.y;
                        Tools.Log("L_preview = " + L_preview1 + " - l_preview = " + l_preview1 + " - L_photoG = "+L_photoG1+" - l_photoG = "+l_photoG1);
                        currentPlot.previewX = (L_preview1 / L_photoG1) * sCoord.x;
                        currentPlot.previewY = (l_preview1 / l_photoG1) * sCoord.y;
                    }
                    plots.add(currentPlot);
                }
            }
        }
    }

    /**
     * Same coordinate mapping as singleTapSprint, with a limit of 10 pins. The complete state is
     * turned on at the first pin, not the last.
     */
    private void singleTapCellules(MotionEvent e) {
        if (imageView.isImageReady()) {
            PointF sCoord = imageView.viewToSourceCoord(e.getX(), e.getY());

            if (numberPointer != 10) {
                if (sCoord.x >= 0 && sCoord.x <= imageWidth && sCoord.y >= 0 && sCoord.y <= imageHeight) {
                    numberPointer++;
                    tv_number.setText(numberPointer + "/10");
                    // One pin is enough to continue in this category, so the first pin unlocks
                    // next and validation.
                    if (numberPointer == 1) {
                        btn_action.setTextColor(getResources().getColor(R.color.app_color_blue));
                        btn_action.setOnClickListener(this);
                        img_validation.setImageResource(R.drawable.resultat_complet);
                        vimagetext_set_plot_validation.setOnClickListener(this);
                        vimagetext_set_plot_validation.setVisibility(View.VISIBLE);
                    }
                    imageView.setPin(sCoord);
                    footer_application_texte_info.setTextColor(getResources().getColor(R.color.app_color_blue));
                    Plot currentPlot = new Plot();
                    float L_photoG = (float) imageWidth;
                    float l_photoG = (float) imageHeight;
                    float L_preview = (float)imageview_stream.getWidth();
                    float l_preview = (float)imageview_stream.getHeight();
                    float L_video = (float)camera.getInformationCamera().widthRecord;
                    float l_video = (float)camera.getInformationCamera().heightRecord;
                    currentPlot.photoGX = sCoord.x;
                    currentPlot.photoGY = sCoord.y;
                    SharedPreferences settings = getSharedPreferences("parametrage", MODE_PRIVATE);
                    if (settings.getBoolean("cameraExterne", false)) {
                        currentPlot.videoX = (L_video / L_photoG) * currentPlot.photoGX;
                        currentPlot.videoY = (l_video / l_photoG) * currentPlot.photoGY;
                        float p = ( l_preview - (L_preview/L_video)*l_video )/2;
                        currentPlot.previewX = (L_preview/L_video)*currentPlot.videoX;
                        currentPlot.previewY = ( (l_preview-2*p)/l_video )*currentPlot.videoY + p;
                    } else {
                        float L_preview1 = (float)testSV.getWidth();
                        float l_preview1 = (float)testSV.getHeight();
                        float L_photoG1 = (float)camera.getInformationCamera().widthPreview;
                        float l_photoG1 = (float)camera.getInformationCamera().heightPreview;
                        currentPlot.videoX = sCoord.x;
                        currentPlot.videoY = sCoord.y;
                        Tools.Log("L_preview = " + L_preview1 + " - l_preview = " + l_preview1 + " - L_photoG = "+L_photoG1+" - l_photoG = "+l_photoG1);
                        currentPlot.previewX = (L_preview1 / L_photoG1) * sCoord.x;
                        currentPlot.previewY = (l_preview1 / l_photoG1) * sCoord.y;
                    }
                    plots.add(currentPlot);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // During selection, back asks for confirmation. Accepting throws away the photo and pins
        // and returns to capture mode; declining changes nothing. Outside selection the normal
        // back behavior applies.
        if (selectionPlot) {
            Alert alert = new Alert(TestRunSetPlots.this, XML.getString("cancelSelectionTitle"), "", XML.getString("testListRestartConfirmButton"), XML.getString("testListRestartCancelButton"));
            alert.setOnClickAlertEvent(new Alert.OnClickAlertEvent() {
                @Override
                public void onEvent(boolean accept) {
                    if (accept) {
                        // initInterface rebuilds the capture overlay before the preview restarts.
                        // The next removeAllViews takes every child out of
                        // relativelayout_test_run_set_plot, including the header row added in
                        // onGetPicturePath.
                        rl_withPointer.removeAllViews();
                        selectionPlot = false;
                        initInterface();
                        camera.startPreview();
                        relativelayout_test_run_set_plot.removeAllViews();
                        // The counter and the list are reset together, so numberPointer still
                        // equals plots.size() for the next capture.
                        numberPointer = 0;
                        plots.clear();
                        imageView.removeAllElement();
                        // Removing the touch listener releases the gesture detector from this
                        // picture, so taps in capture mode no longer add pins.
                        imageView.setOnTouchListener(null);
                        imageView.setImageFile("");
                    }
                }
            });
            alert.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onGetMoviePath(String path) {

    }

    @Override
    public void onPictureTake() {
        // Shows the download progress panel in picture mode. With the external camera it then asks
        // for the most recent picture file, whose progress comes back through
        // onProgressDownloadPicture and onDownloadFileFinish.
        vProgressDownload.setTypeFile(true);
        vProgressDownload.initScreen();
        vProgressDownload.setVisibility(View.VISIBLE);
        if (!camera.isNativeCamera()) {
            ((ExternCamera) camera).getLastFilePicture();
        }
    }

    @Override
    public void onMovieStartRecord() {

    }

    @Override
    public void onMovieStopRecord() {

    }

    @Override
    public void onProgressDownloadPicture(final int porcentage) {
        // Forwards the external camera's download percentage to the progress panel.
        vProgressDownload.onProgress(porcentage);
    }

    @Override
    public void onProgressDownloadMovie(int porcentage) {

    }

    @Override
    public void onProgressDeleteFiles(int porcentage) {

    }

    @Override
    public void onPreviewStop() {

    }

    @Override
    public void onInitWifi() {
        // Each connection-stage callback makes the status panel visible and passes it the stage's
        // result.
        vInfoCameraExterne.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInitWifiFinish(boolean state) {
        vInfoCameraExterne.setVisibility(View.VISIBLE);
        vInfoCameraExterne.setWIFI(state);
    }

    @Override
    public void onWifiConnexionFinish(boolean state) {
        vInfoCameraExterne.setVisibility(View.VISIBLE);
        vInfoCameraExterne.setConnexionWIFI(state);
    }

    @Override
    public void onConnexionCameraFinish(boolean state) {
        vInfoCameraExterne.setVisibility(View.VISIBLE);
        vInfoCameraExterne.setConnexionCamera(state);
    }

    @Override
    public void onDeleteFilesFinish(boolean state) {
        vInfoCameraExterne.setVisibility(View.VISIBLE);
        vInfoCameraExterne.setDeleteFiles(state);
    }

    @Override
    public void onParametrageFinish(boolean state) {
        vInfoCameraExterne.setVisibility(View.VISIBLE);
        vInfoCameraExterne.setParametrage(state);
    }

    @Override
    public void onCameraConnexionFinish(boolean state) {
        // A failed connection shows ExternCamera's error alert. The cast assumes the external
        // camera is active, since only that path shows this panel.
        if (!state) {
            ((ExternCamera) camera).showAlertErreur();
        }
    }

    @Override
    public void onDownloadFileFinish(boolean state) {
        // Ends the progress panel with a finished or error state, depending on the result of the
        // download.
        if (state) {
            vProgressDownload.onFinish();
        } else {
            vProgressDownload.onError();
        }
    }

    @Override
    public void onRecordFailStart() {
    }

    @Override
    public void onRecordFailStop() {

    }

    @Override
    public void onCameraGetFrame(final Bitmap frame) {
        // ImageView may only be changed on the UI thread, so the frame is posted there;
        // runOnUiThread runs it at once if the caller is already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageview_stream.setImageBitmap(frame);
            }
        });
    }
}
