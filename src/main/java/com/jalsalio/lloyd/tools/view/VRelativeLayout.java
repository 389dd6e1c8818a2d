/*
 * A RelativeLayout that passes each new width and height to one optional listener, as floats,
 * before the base class handles the size change.
 */
package com.jalsalio.lloyd.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VRelativeLayout extends RelativeLayout {

    public interface OnSizeChange {
        void onEvent(float width, float height);
    }

    public OnSizeChange listener;

    public VRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VRelativeLayout(Context context) {
        super(context);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Skipped while no listener is set; setOnSizeChange replaces any earlier listener, since
        // the field holds only one.
        if (listener != null) listener.onEvent(w,h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnSizeChange(OnSizeChange listener) {
        this.listener = listener;
    }
}
