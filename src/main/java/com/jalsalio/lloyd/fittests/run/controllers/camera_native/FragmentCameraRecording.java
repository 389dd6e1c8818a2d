/*
 * A Fragment that drives the old android.hardware.Camera API behind the CameraManager interface:
 * it shows a live preview, records MP4 video through MediaRecorder, captures a still image and
 * pulses the torch. The constructor probes the camera once, picks a recording size whose aspect
 * ratio some preview size shares, and stores the result in SharedPreferences. Later constructions
 * read those values back without opening the camera. startPreview must run before recording or
 * capture, because those steps use the opened mCamera and the surface of mPreview.
 * cameraNativeNoCompatible is set when probing or opening fails, and it turns most operations into
 * no-ops or an error alert.
 */
package com.jalsalio.lloyd.fittests.run.controllers.camera_native;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.camera.CameraInformations;
import com.jalsalio.lloyd.fittests.run.controllers.camera.CameraManager;
import com.jalsalio.lloyd.fittests.run.controllers.camera.OnInformationCameraListener;
import com.jalsalio.lloyd.fittests.run.controllers.camera_native.CameraPreview.LayoutMode;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class FragmentCameraRecording extends Fragment implements CameraManager
{
	/**
	 * Pixel size handed to CameraPreview; it comes from the probe in the constructor or from the
	 * stored preferences.
	 */
	private int preview_width = 0, preview_height = 0;
	/**
	 * Passed to MediaRecorder.setVideoSize, so the recorder uses the probed size rather than the
	 * profile's size.
	 */
	private int recording_width = 0, recording_height = 0;
	private static final String tag = "FragmentCameraRecording";
	private Camera mCamera;
	private CameraInformations iCamera;
	private CameraPreview mPreview;
	OnInformationCameraListener listener;
	private DefaultActivity activity;
	private RelativeLayout preview;
	public static final String prefixeFile = "FitTests ";
    public static final String nameFolderMovies = "/FITTESTS/Run/Movies";
    public static final String nameFolderImages = "/FITTESTS/Run/Images";
    public static final int delayForRecording = 800;
    private MediaRecorder mediaRecorder;
    private File currentFile;
    /**
     * Chooses the folder and extension that getOutputMediaFile gives the recorded file; a value
     * other than MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO makes it return null.
     */
    private int media_type_file = MEDIA_TYPE_VIDEO;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Set while a capture is pending so repeated takePicture calls start nothing new; clearCamera
     * and callBackPicture reset it.
     */
    private boolean actuallyTakePicture = false;
    private LayoutMode layoutMode;
    private int pictureWidth = 0, pictureHeight = 0;
    private boolean maxPreview_Picture_Resolution = false;
    private double focal = 0.0;
    /**
     * Recording width divided by height; getRatioPreview and getRatioPicture both return it.
     */
    private double ratioSelected = 0.0;
    
    
    /**
     * Set when the probe finds no usable size or the camera cannot be opened; once true, only
     * onPause still touches the camera, and startPreview shows an alert.
     */
    private boolean cameraNativeNoCompatible = false;
    
	public FragmentCameraRecording()
	{

		Size bestSizeRecord = null, bestSizePreview = null, s;
		
		//Savoir si l'on doit init la partie ici
		if(!App.c.getSharedPreferences("FragmentCameraRecording", Context.MODE_PRIVATE).getBoolean("init", false))
		{			
			/* On init les propriétés de la caméra */
			Tools.Log("On Create FragmentCameraRecording()");
			
			// The camera is opened here only to read its parameters and is released again at the
			// end of this branch, so startPreview can open it later.
			mCamera = getCameraInstance();
			if (mCamera != null)
			{
				Parameters params = mCamera.getParameters();
				Tools.Log("On Create FragmentCameraRecording() mCamera.getParameters();");
				if (params != null)
				{
					focal = params.getFocalLength();
					
					List<Size> previewSizes = params.getSupportedPreviewSizes();
					// getSupportedVideoSizes returns null when video uses the preview sizes, so
					// the preview list then stands in for the record list.
					List<Size> recordSize = params.getSupportedVideoSizes();
					List<Size> previewSizesAccept = new ArrayList<Size>();
					List<Size> recordSizeAccept = new ArrayList<Size>();
					
					if (recordSize == null)
						recordSize = previewSizes;
	
					boolean isExist;
	
					// Pairs every preview size with every record size and keeps both when their
					// float aspect ratios are exactly equal; for example 1280x720 and 640x360
					// (both about 1.778) are kept, while 640x480 (1.333) does not match 1280x720.
					// The duplicate checks compare references, not dimensions.
					for (Size preview : previewSizes)
					{
						float ratioPreview = (float) preview.width / (float) preview.height;
	
						for (Size movie : recordSize)
						{
							float ratioMovie = (float) movie.width / (float) movie.height;
	
							if (ratioPreview == ratioMovie)
							{
								isExist = false;
								for (Size s2 : previewSizesAccept)
									if (s2 == preview)
										isExist = true;
								if (!isExist)
									previewSizesAccept.add(preview);
	
								isExist = false;
								for (Size s2 : recordSizeAccept)
									if (s2 == movie)
										isExist = true;
								if (!isExist)
									recordSizeAccept.add(movie);
							}
						}
					}
	
					if (previewSizes.size() != 0 && recordSizeAccept.size() != 0)
					{
						Iterator<Size> iterator = recordSizeAccept.iterator();
						// Keeps the record size whose width is nearest 640, and the first one wins
						// a tie; for example among widths 1280, 720 and 480 the distances are 640,
						// 80 and 160, so 720 is chosen.
						while (iterator.hasNext())
						{
							s = iterator.next();
							if (bestSizeRecord == null)
								bestSizeRecord = s;
							else
							{
								if(Math.abs(bestSizeRecord.width - 640) > Math.abs(s.width - 640))
								{
									bestSizeRecord = s;
								}
							}
						}
						
						// Among accepted preview sizes with the chosen record ratio, a later size
						// replaces the current one when both its width and height are at least as
						// large, which favors the largest.
						Iterator<Size> iterator2 = previewSizesAccept.iterator();
						while (iterator2.hasNext())
						{
							s = iterator2.next();
							
							float ratioPreview = (float) s.width / (float) s.height;
							float ratioRecord =  (float) bestSizeRecord.width / (float) bestSizeRecord.height;
							
							if (ratioPreview == ratioRecord)
							{
								if (bestSizePreview == null)
									bestSizePreview = s;
								else if(bestSizePreview.width <= s.width && bestSizePreview.height <= s.height)
									bestSizePreview = s;
							}							
						}
						
						if(bestSizePreview == null)
						{
							cameraNativeNoCompatible = true;
						}
						else
						{
							// The preview size is then replaced by the record size, so the stored
							// preview and record dimensions are the same.
							bestSizePreview = bestSizeRecord;
							
							ratioSelected = (float) bestSizeRecord.width / (float) bestSizeRecord.height;
							
							Tools.Log("Camera OK");
							
							iCamera = new CameraInformations();
							iCamera.isNativeCamera = true;
							iCamera.widthRecord = bestSizeRecord.width;
							iCamera.heightRecord = bestSizeRecord.height;
							iCamera.widthPreview = bestSizePreview.width;
							iCamera.heightPreview = bestSizePreview.height;
							
							Tools.Log("bestSizeRecord.width : "+bestSizeRecord.width+" bestSizeRecord.height : "+bestSizeRecord.height+" bestSizePreview.width : "+bestSizePreview.width+" bestSizePreview.height : "+bestSizePreview.height);
							
							iCamera.focal = (float) focal;
							
							preview_width = bestSizePreview.width;
							preview_height = bestSizePreview.height;
							
							recording_width = bestSizeRecord.width;
							recording_height = bestSizeRecord.height;
							
							// Each value is committed on its own, and "init" is written last, so
							// the next construction takes the read-back branch only after every
							// size has been saved.
							App.c.getSharedPreferences("FragmentCameraRecording", Context.MODE_PRIVATE).edit().putFloat("focal", (float) focal).commit();
							
							App.c.getSharedPreferences("FragmentCameraRecording", Context.MODE_PRIVATE).edit().putInt("bestSizeRecord.width", bestSizeRecord.width).commit();
							App.c.getSharedPreferences("FragmentCameraRecording", Context.MODE_PRIVATE).edit().putInt("bestSizeRecord.height", bestSizeRecord.height).commit();
							App.c.getSharedPreferences("FragmentCameraRecording", Context.MODE_PRIVATE).edit().putInt("bestSizePreview.width", bestSizePreview.width).commit();
							App.c.getSharedPreferences("FragmentCameraRecording", Context.MODE_PRIVATE).edit().putInt("bestSizePreview.height", bestSizePreview.height).commit();
							App.c.getSharedPreferences("FragmentCameraRecording", Context.MODE_PRIVATE).edit().putBoolean("init", true).commit();
						}
					}
					else
					{
						cameraNativeNoCompatible = true;
					}
	
				}
				else
				{
					cameraNativeNoCompatible = true;
				}
	
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			else
			{
				cameraNativeNoCompatible = true;
			}
		}
		else
		{
			/* On récup les propriétés de la caméra */
			
			preview_width = App.c.getSharedPreferences("FragmentCameraRecording", Context.MODE_PRIVATE).getInt("bestSizePreview.width", 0);
			// Read-back path: no camera is opened, and cameraNativeNoCompatible stays false.
			preview_height = App.c.getSharedPreferences("FragmentCameraRecording", Context.MODE_PRIVATE).getInt("bestSizePreview.height", 0);
			
			recording_width = App.c.getSharedPreferences("FragmentCameraRecording", Context.MODE_PRIVATE).getInt("bestSizeRecord.width", 0);
			recording_height = App.c.getSharedPreferences("FragmentCameraRecording", Context.MODE_PRIVATE).getInt("bestSizeRecord.height", 0);
			
			ratioSelected = (float) recording_width / (float) recording_height;
			
			Tools.Log("Camera OK with no init");
			
			iCamera = new CameraInformations();
			iCamera.isNativeCamera = true;
			iCamera.widthRecord = recording_width;
			iCamera.heightRecord = recording_height;
			iCamera.widthPreview = preview_width;
			iCamera.heightPreview = preview_height;
			
			focal = App.c.getSharedPreferences("FragmentCameraRecording", Context.MODE_PRIVATE).getFloat("focal", 0.0f);
			iCamera.focal = (float) focal;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity attachedActivity)
	{
		super.onAttach(attachedActivity);
		// The hosting activity must be a DefaultActivity, or this cast throws ClassCastException.
		activity = (DefaultActivity) attachedActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.camera_recording, container, false);

		// Container that startPreview fills with a fresh CameraPreview.
		preview = (RelativeLayout) view.findViewById(R.id.camera_preview);

		return view;
	}

	/**
	 * Requires mCamera and mPreview to be non-null; callers check mCamera first. Removing mPreview
	 * as a surface callback keeps later surface events from reaching the preview after the camera
	 * is released.
	 */
	public void clearCamera()
	{
		mCamera.stopPreview();
		mCamera.release(); 
		mCamera = null;
		// A picture asked for and not delivered is given up with the camera
		actuallyTakePicture = false;
		mPreview.getHolder().removeCallback(mPreview);
	}
	
	@Override
	public void onPause() {
		
		// On the compatible path the full clearCamera teardown runs; otherwise any open camera is
		// only released.
		if(!cameraNativeNoCompatible)
		{
			if (mCamera != null)
			{
				clearCamera();
			}
		}
		else
		{
			if (mCamera != null)
			{				
				mCamera.release();
			}
			
			mCamera = null;
		}

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	
	@Override
	public void startPreview()
	{
		// Probe failure: an alert is shown and no camera is opened.
		if(cameraNativeNoCompatible)
		{
			new Alert(activity, XML.getString("camera_native_errorTitle"), XML.getString("camera_native_errorMessage")).show();
			return;
		}
		
		if (mCamera == null)
		{
			// An already open camera is reused; opening happens only when none is held.
			mCamera = getCameraInstance();
		}

		if (mCamera == null)
		{
			new Alert(activity, XML.getString("camera_native_errorTitle"), XML.getString("camera_native_errorMessage")).show();
			cameraNativeNoCompatible = true;
			return;
		}
		
		// A new preview view is built on each call, and removeAllViews below keeps only the latest
		// in the container; layoutMode is whatever setLayoutMode last stored.
		mPreview = new CameraPreview(activity, mCamera, layoutMode, this, null, preview_width, preview_height);

		preview.removeAllViews();
		preview.addView(mPreview);
		preview.setVisibility(View.VISIBLE);

		// Runs after the view is attached so the FPS, focus and rotation settings apply to the
		// camera that the preview uses.
		initParams();

		Tools.Log("i");
	}
	

	@Override
	public void stopPreview()
	{	
		// When the camera is marked incompatible, the container keeps its visibility.
		if(!cameraNativeNoCompatible)
		{
			if (mCamera != null)
			{
				clearCamera();
			}

			preview.setVisibility(View.GONE);
		}
	}

	@Override
	public void takePicture()
	{		
		if(!cameraNativeNoCompatible)
		{
			// Only one capture may be pending; the flag is cleared by clearCamera or by
			// callBackPicture.
			if(!actuallyTakePicture)
			{
				actuallyTakePicture = true;
				takePictureFromPreview();
			}
		}
	}
	
	// The picture is taken from the next preview frame, delivered to mPreview
	public void takePictureFromPreview()
	{
		Size previewSize = mCamera.getParameters().getPreviewSize();
		
		// The buffer holds one preview frame of width times height times bits per pixel divided by
		// 8; with the common 12-bit NV21 format at 640x480 that is 307200 × 1.5 = 460800 bytes.
		int dataBufferSize=(int)(previewSize.height * previewSize.width * (ImageFormat.getBitsPerPixel(mCamera.getParameters().getPreviewFormat())/8.0));
		// With only this one buffer queued, the camera fills at most one frame for mPreview until
		// another buffer is added.
		mCamera.addCallbackBuffer(new byte[dataBufferSize]);
		mCamera.setPreviewCallbackWithBuffer(mPreview);
	}
	
	
	

	private void initParams()
	{
		Parameters params = mCamera.getParameters();
		if (params != null)
		{
			List<int[]> lstSupportPreviewFpsRange = params.getSupportedPreviewFpsRange();
			
			int[] maxFPS = null;
			// A range replaces the current pick when either of its bounds is higher; for example
			// [15000,30000] followed by [30000,30000] ends on [30000,30000].
			for(int[] previewFPS : lstSupportPreviewFpsRange)
			{
				if(maxFPS == null)
				{
					maxFPS = previewFPS;
				}
				else
				{
					if(maxFPS[0] < previewFPS[0] || maxFPS[1] < previewFPS[1])
					{
						maxFPS = previewFPS;
					}
				}
			}
			
			if(maxFPS != null)
			{
				params.setPreviewFpsRange(maxFPS[0], maxFPS[1]);
			}
			
			List<String> focusSupport = params.getSupportedFocusModes();

			if (focusSupport != null)
			{
				boolean continuous_picture = false, continuous_video = false;

				for (String s : focusSupport)
				{
					if (s.equals("continuous-picture"))
						continuous_picture = true;
					else if (s.equals("continuous-video"))
						continuous_video = true;
				}

				// cameraForMovie selects continuous video focus or continuous picture focus; if
				// the matching mode is unsupported, the focus mode stays as it was.
				if (cameraForMovie && continuous_video)
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				else if (!cameraForMovie && continuous_picture)
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

				// Sets the rotation of captured pictures to match the screen; it is applied only
				// when the device reports focus modes.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					params.setRotation(90);
				else
					params.setRotation(0);
			}
		}
		mCamera.setParameters(params);
	}

	@Override
	public void startRecord()
	{
		if (!cameraNativeNoCompatible)
		{
			// If prepareVideoRecorder fails, it has already released the recorder and relocked the
			// camera, so nothing starts and mediaRecorder stays null.
			if (prepareVideoRecorder())
				mediaRecorder.start();
			Tools.Log("StartRecord");
		}
	}

	@Override
	public void stopRecord()
	{
		if (!cameraNativeNoCompatible)
		{

			if (mediaRecorder != null)
			{
				// Stops and releases the recorder and relocks the camera before the listener gets
				// the path, so the file is finished when it is reported.
				mediaRecorder.stop();
				releaseMediaRecorder();
				mCamera.lock();
				if (listener != null)
					listener.onGetMoviePath(currentFile.getAbsolutePath());
			}

			Tools.Log("StopRecord");

			// Focus is reapplied after recording, using the same cameraForMovie rule as
			// initParams.
			if (mCamera != null)
			{
				Parameters params = mCamera.getParameters();
				if (params != null)
				{
					List<String> focusSupport = params.getSupportedFocusModes();

					if (focusSupport != null)
					{
						boolean continuous_picture = false, continuous_video = false;

						for (String s : focusSupport)
						{
							if (s.equals("continuous-picture"))
								continuous_picture = true;
							else if (s.equals("continuous-video"))
								continuous_video = true;
						}

						if (cameraForMovie && continuous_video)
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						else if (!cameraForMovie && continuous_picture)
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					}
				}

				mCamera.setParameters(params);
			}
		}
	}

	@Override
	public void startFlash(int duration)
	{
		if (!cameraNativeNoCompatible)
		{
			// The "flash" setting in the "parametrage" preferences defaults to true, so the torch
			// is used unless the user turned it off.
			if (mCamera != null && activity.getSharedPreferences("parametrage", Context.MODE_PRIVATE).getBoolean("flash", true))
			{
				boolean torchSupported = false;
				Parameters params = mCamera.getParameters();
				if (params != null)
				{
					List<String> flashSupport = params.getSupportedFlashModes();

					if (flashSupport != null)
					{
						for (String s : flashSupport)
						{
							if (s.equals("torch"))
							{
								torchSupported = true;
							}
						}
					}

					if (torchSupported)
					{
						params.setFlashMode("torch");
						// The first run comes after duration milliseconds. TimerFlash turns the
						// torch off and cancels its timer, so the 1000 ms period never fires again.
						Timer timerFlash = new Timer();
						// The first run comes after duration milliseconds. TimerFlash turns the
						// torch off and cancels its timer, so the 1000 ms period never fires
						// again.
						timerFlash.scheduleAtFixedRate(new TimerFlash(timerFlash), duration, 1000);
					}
				}
				mCamera.setParameters(params);
			}
		}
	}

	private boolean prepareVideoRecorder()
	{

		mediaRecorder = new MediaRecorder();

		// MediaRecorder can take the camera only after the app unlocks it; releaseMediaRecorder
		// and stopRecord lock it again.
		mCamera.unlock();

		

		mediaRecorder.setCamera(mCamera);

		// The high-quality camcorder profile supplies the codecs and video bitrate; the frame size
		// comes from recording_width and recording_height instead.
		CamcorderProfile cpHigh = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

		mediaRecorder.setCamera(mCamera);
		
		
		// Step 2: Set sources
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// MediaRecorder requires this order: sources before output format, then encoders and
		// settings, then the output file and preview surface, all before prepare.
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		mediaRecorder.setAudioEncoder(cpHigh.audioCodec);
		mediaRecorder.setVideoEncoder(cpHigh.videoCodec);
		mediaRecorder.setAudioEncodingBitRate(44100);
		mediaRecorder.setAudioSamplingRate(44100);
		mediaRecorder.setVideoEncodingBitRate(cpHigh.videoBitRate);

		// The file name follows media_type_file, so setMedia_type_file must be called before
		// startRecord to change it.
		currentFile = getOutputMediaFile(media_type_file, activity);

		// Step 4: Set output file
		mediaRecorder.setOutputFile(currentFile.toString());
		// Step 5: Set the preview output
		mediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

		mediaRecorder.setVideoSize(recording_width, recording_height);

		// Step 6: Prepare configured MediaRecorder
		try
		{
			mediaRecorder.prepare();
		}
		catch (IllegalStateException e)
		{
			Tools.Log("IllegalStateException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		}
		catch (IOException e)
		{
			Tools.Log("IOException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	private void releaseMediaRecorder()
	{
		if (!cameraNativeNoCompatible)
		{
			if (mediaRecorder != null)
			{
				// reset clears the configuration before release frees the native recorder; nulling
				// the field lets stopRecord and startRecord detect that no recorder is active.
				mediaRecorder.reset(); // clear recorder configuration
				mediaRecorder.release(); // release the recorder object
				mediaRecorder = null;
				mCamera.lock(); // lock camera for later use
			}
		}
	}

	public static Camera getCameraInstance()
	{
		Camera c = null;
		try
		{
			// Opens the first back-facing camera; any exception, for example when another app
			// holds the camera, is logged and yields null.
			c = Camera.open();
		}
		catch (Exception e)
		{
			Tools.Log("Erreur openCamera " + e.getMessage());
		}
		return c;
	}
	
	public boolean isCameraForMovie()
	{
		return cameraForMovie;
	}
	
	public void setCameraForMovie(boolean cameraForMovie)
	{
		this.cameraForMovie = cameraForMovie;
	}
	
	public int getMedia_type_file()
	{
		return this.media_type_file;
	}

	public void setMedia_type_file(int media_type_file)
	{
		this.media_type_file = media_type_file;
	}
	
	public PictureCallback getCallBackPicture()
	{
		return callBackPicture;
	}

	/* -------------------------------------------------------------------- */
	/** Create a File for saving an image or a video */
	public static File getOutputMediaFile(int type, Context c)
	{
		File mediaFile = null;
		File mediaFolder = null;
		File mediaStorageDir;

		mediaStorageDir = Environment.getExternalStorageDirectory();

		String sMinutes = "",  sSecondes = "", sHeure = "", sName;
		Date d = new Date();
		DateFormat date = DateFormat.getDateInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		int minutes = cal.get(Calendar.MINUTE);
		int heure =  cal.get(Calendar.HOUR_OF_DAY);
		int seconde = cal.get(Calendar.SECOND);

		if ((minutes < 10))
			sMinutes = "0" + minutes;
		else
			sMinutes += minutes;
		
		if ((seconde < 10))
			sSecondes = "0" + seconde;
		else
			sSecondes += seconde;

		if ((heure < 10))
			sHeure = "0" + heure;
		else
			sHeure += heure;

		

		if (type == MEDIA_TYPE_IMAGE)
		{
			mediaFolder = new File(mediaStorageDir.getAbsolutePath() + FragmentCameraRecording.nameFolderImages);
			mediaFolder.mkdirs();

			sName = FragmentCameraRecording.prefixeFile + date.format(d).replace("/", "-") + " - " + sHeure + "_" + sMinutes + "_" + sSecondes + ".jpg";
			mediaFile = new File(mediaFolder, sName);
		}
		else if (type == MEDIA_TYPE_VIDEO)
		{
			mediaFolder = new File(mediaStorageDir.getAbsolutePath() + FragmentCameraRecording.nameFolderMovies);
			mediaFolder.mkdirs();

			sName = FragmentCameraRecording.prefixeFile + date.format(d).replace("/", "-") + " - " + sHeure + "_" + sMinutes + "_" + sSecondes + ".mp4";
			mediaFile = new File(mediaFolder, sName);
		}
		else
		{
			// Any other type gives no file.
			return null;
		}
		return mediaFile;
	}

	private void stopFlash()
	{
		// Runs on the Timer thread after startFlash, not on the UI thread.
		if (!cameraNativeNoCompatible)
		{
			// The camera may have been released since the flash started
			if (mCamera != null && activity.getSharedPreferences("parametrage", Context.MODE_PRIVATE).getBoolean("flash", true))
			{
				Parameters params = mCamera.getParameters();
				if (params != null)
				{
					params.setFlashMode("off");
				}
				mCamera.setParameters(params);
			}
		}
	}

	class TimerFlash extends TimerTask
	{
		/**
		 * The Timer that scheduled this task, kept so run can cancel it after the first execution.
		 */
		private final Timer timer;

		TimerFlash(Timer timer)
		{
			this.timer = timer;
		}

		@Override
		public void run()
		{
			stopFlash();
			timer.cancel();
		}
	}
	
    /**
     * Handed out through getCallBackPicture. The camera is released before the bytes are written,
     * and clearCamera already clears the pending flag, so an early return on a write error still
     * allows a new capture.
     */
    private PictureCallback callBackPicture = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			
			clearCamera();
			File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE, activity);
	        if (pictureFile == null) {
	            Tools.Log("Error creating media file, check storage permissions: ");
	            return;
	        } 

	        // try-with-resources closes the stream on both success and failure.
	        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
	            fos.write(data);
	        } catch (FileNotFoundException e) {
	            Tools.Log( "File not found: " + e.getMessage());
	            return;
	        } catch (IOException e) {
	            Tools.Log( "Error accessing file: " + e.getMessage());
	            return;
	        }  
	        
	        if (listener != null)
	            listener.onGetPicturePath(pictureFile.getAbsolutePath());
	        actuallyTakePicture = false;
		}
    };
    
    /**
     * Read by initParams and stopRecord to pick the focus mode, so it must be set before
     * startPreview to affect the preview.
     */
    private boolean cameraForMovie = false;
    
	@Override
	public boolean cameraIsReady() {
		// False once probing or opening the camera has failed.
		return !cameraNativeNoCompatible;
	}

	public void setPictureSize(int specificPictureWidth, int specificPictureHeight) {
		
		pictureWidth = specificPictureWidth;
		pictureHeight = specificPictureHeight;
	}

	public void setLayoutMode(LayoutMode layoutMode) {
		
		this.layoutMode = layoutMode;		
	}
	
	/**
	 * Only stored here; nothing in this class reads it back.
	 */
	public void setMaxPreview_Picture_Resolution(boolean maxPreview_Picture_Resolution)
	{
		this.maxPreview_Picture_Resolution = maxPreview_Picture_Resolution;
	}
	@Override
	public void setOnInformationCameraListener(OnInformationCameraListener _listener)
	{
		listener = _listener;		
	}

	@Override
	public double getFocal()
	{
		return focal;
	}

	@Override
	public double getRatioPreview()
	{
		return ratioSelected;
	}
	
	@Override
	public boolean isNativeCamera()
	{
		return true;
	}

	@Override
	public double getRatioPicture() {
		return ratioSelected;
	}

	@Override
	public CameraInformations getInformationCamera()
	{
		// Null when the first-run probe failed, because iCamera is created only on success or on
		// the read-back path.
		return iCamera;
	}
	
}
