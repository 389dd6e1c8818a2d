package com.jalsalio.lloyd.tools.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;

public class PinView extends SubsamplingScaleImageView
{
    //---------------------------------------------------------------------------------------
    //							Implémentation
    //---------------------------------------------------------------------------------------

    private boolean isInit    = false;
    /**
     * Pins are kept in source-image coordinates and converted at every draw, so they follow zoom
     * and pan.
     */
    private ArrayList<PointF> lstPoints = new ArrayList<PointF>();
    private Bitmap pin;
    private Paint  paint;
    private int size = 0;
    private boolean pointer = true;

    // Create a new imageview with the default image view attributes
    public PinView(Context context, AttributeSet attr) { super(context, attr); initialise(); }
    public PinView(Context context)                    { this(context, null); }

    // Add a pin at the specified coordinate
    public void  setPin(final PointF sPin) {
        lstPoints.add(sPin);

        // The constructor already ran initialise; the first pin added runs it once more, and later
        // pins skip it.
        if (!isInit) { isInit = true; initialise(); }
        invalidate();
    }
    public PointF getPin() { return null; }

    // Initialise the pin icon, the bar width and the paint
    private void initialise() {
 	    pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.profil_repert);
		float w = XML.getSizePX(R.dimen.pin_size);
  	    float h = XML.getSizePX(R.dimen.pin_size);
        pin = Bitmap.createScaledBitmap(pin, (int) w,(int) h, true);
        size = XML.getSizePX(R.dimen.vplot_width);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(XML.getColor(R.color.vplot_color));
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Don't draw pin before image is ready so it doesn't move around during setup.
        if (!isImageReady()) {  return; }

        // Draw each pin as an icon or as a vertical bar.
        for (PointF sPin : lstPoints) {
            // Null pins stay in the list but are never drawn.
            if (sPin == null || pin == null) { continue; }
            PointF vPin = sourceToViewCoord(sPin);
            float mHeight = canvas.getHeight();
            if(pointer){
                // Centres the icon on the point: a 48 px icon at view x 200 is drawn from 176.
                float vX = vPin.x - pin.getWidth() / 2;
                float vY = vPin.y - pin.getHeight() / 2;
                canvas.drawBitmap(pin, vX, vY,paint);
            } else {
                // Bar mode: with size 10 and x 100, vX is 95 and the bar spans 95 to 105 over the
                // full canvas height.
                float vX = vPin.x - size /2;
                canvas.drawRect(new RectF(vX,0f,vX + size,mHeight),paint);
            }
        }
    }

    public void removeLastElement(){
        // Throws IndexOutOfBoundsException when the list is empty.
        lstPoints.remove(lstPoints.size() - 1);
        invalidate();
    }

    public void removeAllElement(){
        lstPoints.clear();
        invalidate();
    }

    public boolean isPointer() {
        return pointer;
    }

    /**
     * Takes effect only on the next redraw.
     */
    public void setPointer(boolean pointer) {
        this.pointer = pointer;
    }
}
