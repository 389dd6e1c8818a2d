/*
 * Draws a filled vertical bar over the view's full height, in a colour and half-width taken from
 * resources. One constructor pins the bar to a fixed x position and the other to the horizontal
 * centre; onDraw chooses between them with isCenter. surfaceCreated turns drawing on and asks for
 * a redraw.
 */
package com.jalsalio.lloyd.fittests.run.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.View;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.tools.XML;

public class VPlot extends View implements SurfaceHolder.Callback {

	/**
	 * Half the bar width in pixels, so the drawn bar is twice this wide.
	 */
	private float size = 0;
	private float xPosition = 0;
	private boolean isCenter = false;
	private Paint p_plot = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public VPlot(Context context, float xPosition) {
		super(context);
		p_plot.setStyle(Paint.Style.FILL);
		p_plot.setColor(XML.getColor(R.color.vplot_color));

		size = XML.getSizePX(R.dimen.vplot_width);

		this.xPosition  = xPosition;
	}

	public VPlot(Context context, boolean isCenter) {
		super(context);
		p_plot.setStyle(Paint.Style.FILL);
		p_plot.setColor(XML.getColor(R.color.vplot_color));

		size = XML.getSizePX(R.dimen.vplot_width);

		this.isCenter = isCenter;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		float mWidth = getWidth();
		float mHeight = getHeight();
		RectF rect;
		if (isCenter){
			// For a view 100 px wide with size 2, the bar covers x from 48 to 52.
			rect = new RectF(mWidth/2f-size,0,mWidth/2f+size,mHeight);
		}else{
			// xPosition is in pixels from the view's left edge and is not clamped, so part of the
			// bar may fall outside the view.
			rect = new RectF(this.xPosition-size,0,this.xPosition+size,mHeight);	
		}
		
		canvas.drawRect(rect, p_plot); 
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A view skips onDraw while its will-not-draw flag is set, so clearing the flag lets the
		// bar appear; postInvalidate then schedules the redraw from any thread.
		setWillNotDraw(false);
		this.postInvalidate();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

}
