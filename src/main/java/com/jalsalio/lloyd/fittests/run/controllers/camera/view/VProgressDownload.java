/*
 * Displays a media download's progress as a title, a percentage label and a SeekBar that the user
 * cannot drag. A caller sets the media type with setTypeFile before initScreen so the matching
 * title appears. It then feeds onProgress and ends with onFinish or onError, each of which hides
 * the view two seconds later. These methods change views directly and must run on the UI thread;
 * only the delayed hide is posted through a main-looper Handler.
 */
package com.jalsalio.lloyd.fittests.run.controllers.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.tools.XML;

import java.util.Timer;
import java.util.TimerTask;

public class VProgressDownload extends LinearLayout implements View.OnClickListener
{
	/**
	 * Milliseconds the finish or error message stays visible before the view is hidden.
	 */
	private final long timeBeforeHideView = 2000;

	private TextView textview_downloadTitle, textview_progressDownload;
	private SeekBar seekbar_progressDownload;

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Read only by initScreen, so a change takes effect at the next initScreen call.
	 */
	private boolean isPicture = true;

	public VProgressDownload(Context context)
	{
		super(context);
	}
	public VProgressDownload(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		View v = inflate(context, R.layout.v_progress_download, this);

		textview_downloadTitle		= (TextView) v.findViewById(R.id.textview_downloadTitle);
		textview_progressDownload	= (TextView) v.findViewById(R.id.textview_progressDownload);
		seekbar_progressDownload	= (SeekBar) v.findViewById(R.id.seekbar_progressDownload);

		// Consume touches so the user cannot move the progress bar
		seekbar_progressDownload.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true consumes every touch, so the SeekBar only reports progress.
				return true;
			}
		});
	}

	/**
	 * Definition of the type of media to download, to define the title
	 * @param isPicture True if it's a picture, false elsewise
	 */
	public void setTypeFile(boolean isPicture)
	{
		this.isPicture	= isPicture;
	}

	/** Init the screen */
	public void initScreen()
	{
		if(isPicture)
			textview_downloadTitle.setText(XML.getString("camera_downloadTitlePicture"));
		else
			textview_downloadTitle.setText(XML.getString("camera_downloadTitleMovie"));
		// Resetting the colour to white undoes the red that onError sets.
		textview_progressDownload.setText("0%");
		textview_progressDownload.setTextColor(Color.WHITE);
		seekbar_progressDownload.setProgress(0);
	}

	/**
	 * Update the seekbar (true progress) and the textview (progress en %)
	 * @param progress Progress of the download in %
	 */
	public void onProgress(int progress)
	{
		// For 42 the bar's progress becomes 42 and the label reads "42 %" with a space, unlike the
		// "0%" written by initScreen.
		seekbar_progressDownload.setProgress(progress);
		textview_progressDownload.setText(progress + " %");
	}
	public void onFinish()
	{
		textview_progressDownload.setText(XML.getString("camera_downloadFinish"));
		hideWithTimer(true);
	}
	public void onError()
	{
		// The bar drops back to 0 and the message turns red, so an error looks different from a
		// finished download.
		seekbar_progressDownload.setProgress(0);
		textview_progressDownload.setText(XML.getString("camera_downloadErreur"));
		textview_progressDownload.setTextColor(Color.RED);
		hideWithTimer(true);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{

		}
	}





	/**
	 * Hides the whole view after timeBeforeHideView using a one-shot Timer that cancels itself
	 * inside its task. Nothing in this class shows the view again, so the caller must make it
	 * visible before the next download.
	 */
	public void hideWithTimer(final boolean state)
	{
		final Timer t = new Timer();
		t.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				t.cancel();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Posted to the main looper because the TimerTask runs on the Timer's
						// background thread.
						setVisibility(View.GONE);
					}
				});
			}
		}, timeBeforeHideView);
	}
}
