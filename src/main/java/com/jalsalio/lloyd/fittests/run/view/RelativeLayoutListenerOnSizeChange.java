package com.jalsalio.lloyd.fittests.run.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalsalio.lloyd.fittests.run.controllers.tests.listener.OnSizeChange;

/**
 * RelativeLayout that tells its OnSizeChange listener each time its size changes.
 */
public class RelativeLayoutListenerOnSizeChange extends RelativeLayout {

	/**
	 * May stay null, in which case size changes notify nobody.
	 */
	public OnSizeChange listener;

	public RelativeLayoutListenerOnSizeChange(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayoutListenerOnSizeChange(Context context) {
		super(context);
	}

	/**
	 * The new size is already set when the listener runs, so it can read getWidth()/getHeight().
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) listener.onEvent();
	}

	public void setOnSizeChange(OnSizeChange listener) {
		this.listener = listener;
	}
}
