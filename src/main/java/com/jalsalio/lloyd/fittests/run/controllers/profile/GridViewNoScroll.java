/*
 * GridView that, when its height is wrap_content, measures tall enough to show every row instead
 * of scrolling, so it can sit inside a scrolling parent.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;

public class GridViewNoScroll extends GridView {
	public GridViewNoScroll(DefaultActivity context, int dimension) {
        super(context);

        this.setPadding(5, 0, 5, 10);
        this.setColumnWidth(dimension);

        this.setNumColumns(GridView.AUTO_FIT);
        this.setStretchMode(GridView.STRETCH_SPACING);
        
        // The activity passed in must implement OnItemClickListener, and it receives every item
        // click.
        this.setOnItemClickListener(context);
        this.setSelector(android.R.color.transparent);
    }
    public GridViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewNoScroll(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec;
        // wrap_content: let the grid take its full height instead of scrolling
        if (this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by 2 to
            // fit. Integer.MAX_VALUE >> 2 = 536870911 is an AT_MOST bound the grid never reaches,
            // so it reports the full height of its rows.
            expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        } else {
            expandSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
