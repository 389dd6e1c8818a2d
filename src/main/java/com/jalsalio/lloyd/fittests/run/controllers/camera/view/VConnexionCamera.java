/*
 * Shows a five-step camera connection checklist (Wi-Fi state, Wi-Fi connection, camera connection,
 * file deletion, settings), turning each label green on success. Callers report the steps in order
 * through setWIFI, setConnexionWIFI, setConnexionCamera, setDeleteFiles and setParametrage. The
 * first two post their work to a main-looper Handler; the other three change views directly, so
 * they must be called on the UI thread. Any failed step, or success of the last one, goes to
 * hideWithTimer. After one second it hides the panel, resets it with initScreen and reports the
 * outcome to the OnCameraConnexionFinish listener.
 */
package com.jalsalio.lloyd.fittests.run.controllers.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.tools.XML;

import java.util.Timer;
import java.util.TimerTask;

public class VConnexionCamera extends RelativeLayout implements View.OnClickListener
{
	/**
	 * Delay in milliseconds between the final step result and hiding the panel, which is also how
	 * long a failure stays visible before the reset.
	 */
	private final long timeBeforeHideView = 1000;

	//    Attributes
	private Handler handler;

	//    View
	RelativeLayout relativelayout_connexion_camera;
	TextView textview_wifi_state, textview_camera_etape, textview_parametrage;
	TextView textview_connexionWifi, textview_connexionCamera, textview_deleteFiles;

	//    Interface
	OnCameraConnexionFinish listener;
	/**
	 * Receives the state passed to hideWithTimer: true from a successful settings step, false from
	 * any failed step. It is called on the main thread after the panel is hidden and reset.
	 */
	public interface OnCameraConnexionFinish
	{
		void onCameraConnexionFinish(boolean succed);
	}
	public void setOnCameraConnexionFinish(OnCameraConnexionFinish finishListener)
	{
		this.listener					= finishListener;
	}

	public VConnexionCamera(Context context)
	{
		super(context);
		handler	= new Handler(Looper.getMainLooper());
	}
	/**
	 * Inflates the layout into this view and binds the container and the six labels that the step
	 * methods update.
	 */
	public VConnexionCamera(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		handler = new Handler(Looper.getMainLooper());

		View view = inflate(context, R.layout.v_connexion_camera, this);
		relativelayout_connexion_camera	= (RelativeLayout) view.findViewById(R.id.relativelayout_connexion_camera);
		// Registering a click listener makes the container clickable, so taps on the panel do not
		// reach views behind it.
		relativelayout_connexion_camera.setOnClickListener(this);

		textview_wifi_state			= (TextView) view.findViewById(R.id.textview_wifi_state);
		textview_camera_etape		= (TextView) view.findViewById(R.id.textview_camera_etape);
		textview_connexionWifi		= (TextView) view.findViewById(R.id.textview_connexionWifi);
		textview_connexionCamera	= (TextView) view.findViewById(R.id.textview_connexionCamera);
		textview_deleteFiles		= (TextView) view.findViewById(R.id.textview_deleteFiles);
		textview_parametrage		= (TextView) view.findViewById(R.id.textview_parametrage);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{

		}
	}

	/**
	 * Step 1 shows the panel and reports the Wi-Fi state; posting to the handler lets this be
	 * called from a background thread.
	 */
	public void setWIFI(final boolean state)
	{
		handler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				setVisibility(View.VISIBLE);
				// The step line is built as the step prefix, a space, the step number, the suffix
				// and the total 5, so this call shows step 1 of 5, while initScreen shows 0.
				textview_camera_etape.setText(XML.getString("camera_step") + " " + 1 + XML.getString("camera_stepSuffix") + 5);
				if(state)
				{
					textview_wifi_state.setText(XML.getString("camera_stateOK"));
					textview_wifi_state.setTextColor(Color.GREEN);
				}
				else
				{
					textview_wifi_state.setText(XML.getString("camera_stateError"));
					hideWithTimer(false);
				}
			}
		});
	}
	public void setConnexionWIFI(final boolean state)
	{
		handler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				setVisibility(View.VISIBLE);
				textview_camera_etape.setText(XML.getString("camera_step") + " " + 2 + XML.getString("camera_stepSuffix") + 5);
				if(state)
				{
					textview_connexionWifi.setText(XML.getString("camera_stateOK"));
					textview_connexionWifi.setTextColor(Color.GREEN);
				}
				else
				{
					textview_connexionWifi.setText(XML.getString("camera_stateError"));
					hideWithTimer(false);
				}
			}
		});
	}
	/**
	 * Step 3 neither posts to the handler nor shows the panel, unlike steps 1 and 2, so it relies
	 * on being called on the UI thread once the panel is visible.
	 */
	public void setConnexionCamera(boolean state)
	{
		textview_camera_etape.setText(XML.getString("camera_step") + " " + 3 + XML.getString("camera_stepSuffix") + 5);
		if(state)
		{
			textview_connexionCamera.setText(XML.getString("camera_stateOK"));
			textview_connexionCamera.setTextColor(Color.GREEN);
		}
		else
		{
			textview_connexionCamera.setText(XML.getString("camera_stateError"));
			hideWithTimer(false);
		}
	}
	public void setDeleteFiles(boolean state)
	{
		textview_camera_etape.setText(XML.getString("camera_step") + " " + 4 + XML.getString("camera_stepSuffix") + 5);
		if(state)
		{
			// On success, four labels are set to OK and green: both Wi-Fi labels, the camera
			// connection label and the deletion label, not only the deletion one.
			textview_connexionWifi.setText(XML.getString("camera_stateOK"));
			textview_connexionWifi.setTextColor(Color.GREEN);

			textview_connexionCamera.setText(XML.getString("camera_stateOK"));
			textview_connexionCamera.setTextColor(Color.GREEN);

			textview_deleteFiles.setText(XML.getString("camera_stateOK"));
			textview_deleteFiles.setTextColor(Color.GREEN);

			textview_wifi_state.setText(XML.getString("camera_stateOK"));
			textview_wifi_state.setTextColor(Color.GREEN);
		}
		else
		{
			textview_deleteFiles.setText(XML.getString("camera_stateError"));
			hideWithTimer(false);
		}
	}
	/**
	 * Step 5 ends the sequence: success also colours the step line green and hides with true,
	 * while failure hides with false.
	 */
	public void setParametrage(boolean state)
	{
		textview_camera_etape.setText(XML.getString("camera_step") + " " + 5 + XML.getString("camera_stepSuffix") + 5);
		if(state)
		{
			textview_parametrage.setText(XML.getString("camera_stateOK"));
			textview_parametrage.setTextColor(Color.GREEN);

			textview_camera_etape.setTextColor(Color.GREEN);

			hideWithTimer(true);
		}
		else
		{
			textview_parametrage.setText(XML.getString("camera_stateError"));
			hideWithTimer(false);
		}
	}

	/**
	 * A failure (state false) first turns Wi-Fi off through the camera's Wi-Fi manager; both
	 * outcomes then wait timeBeforeHideView before hiding, resetting and notifying.
	 */
	public void hideWithTimer(final boolean state)
	{
		if(!state)
		{
			App.camera.managerWifi.activateWifi(false);
		}
		final Timer t = new Timer();
		t.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Cancelling the one-shot Timer lets its background thread end after this single
				// run.
				t.cancel();
				// The TimerTask runs on the Timer thread, so the view changes and the listener
				// call are posted back to the main looper.
				handler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						setVisibility(View.GONE);

						// Labels are reset before the listener runs, so the next attempt starts
						// from step 0 with every label red.
						initScreen();

						if(listener != null)
						{
							listener.onCameraConnexionFinish(state);
						}

						
					}
				});
			}
		}, timeBeforeHideView);
	}

	/**
	 * Puts every label back to the in-progress text in red and the step line to 0 of 5; it does
	 * not change visibility.
	 */
	public void initScreen()
	{
		textview_camera_etape.setText(XML.getString("camera_step") + " " + 0 + XML.getString("camera_stepSuffix") + 5);
		textview_wifi_state.setText(XML.getString("camera_stateEnCours"));
		textview_connexionWifi.setText(XML.getString("camera_stateEnCours"));
		textview_connexionCamera.setText(XML.getString("camera_stateEnCours"));
		textview_deleteFiles.setText(XML.getString("camera_stateEnCours"));
		textview_parametrage.setText(XML.getString("camera_stateEnCours"));

		textview_wifi_state.setTextColor(Color.RED);
		textview_camera_etape.setTextColor(Color.RED);
		textview_connexionWifi.setTextColor(Color.RED);
		textview_connexionCamera.setTextColor(Color.RED);
		textview_deleteFiles.setTextColor(Color.RED);
		textview_parametrage.setTextColor(Color.RED);
	}

	/**
	 * Toggles only the inner container, not this layout itself; this is how setWIFI,
	 * setConnexionWIFI and hideWithTimer show and hide the panel.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		relativelayout_connexion_camera.setVisibility(visibility);
	}
}
