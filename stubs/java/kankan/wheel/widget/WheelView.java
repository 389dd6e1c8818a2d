/*
 * Stand-in for android-wheel's kankan.wheel.widget.WheelView (no registry serves android-wheel).
 * Used by controllers.profile.ProfileAddEdit (layout a_profile_add_edit: the day, month and year
 * wheels of the birth date).
 *
 * A vertical column showing the adapter's items around the current one, which sits in the
 * middle on a highlighted band. Dragging or flinging up moves to the following items, down to the
 * preceding ones; a tap above or below the middle moves one item that way. Every change of the
 * current item is told to the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	/** Items shown: the current one and one on each side. */
	private static final int VISIBLE_ITEMS = 3;

	private static final int HIGHLIGHT_COLOR = 0x3034B5E5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private GestureDetector gestureDetector;
	private float scrollDistance = 0;
	private Paint highlightPaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise(context);
	}

	public WheelView(Context context) {
		super(context);
		initialise(context);
	}

	private void initialise(Context context) {
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		highlightPaint.setColor(HIGHLIGHT_COLOR);
		highlightPaint.setStyle(Paint.Style.FILL);

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scrollDistance = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// One item for each item height dragged
				int itemHeight = getItemHeight();
				scrollDistance += distanceY;
				if (itemHeight > 0) {
					int steps = (int) (scrollDistance / itemHeight);
					if (steps != 0) {
						scrollDistance -= steps * itemHeight;
						setCurrentItem(currentItem + steps);
					}
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling up (negative velocity) goes to the following items
				int steps = Math.max(1, Math.round(Math.abs(velocityY) / 1000f));
				setCurrentItem(currentItem + (velocityY < 0 ? steps : -steps));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int itemHeight = getItemHeight();
				float middleTop = (getHeight() - itemHeight) / 2f;
				if (e.getY() < middleTop) {
					setCurrentItem(currentItem - 1);
				} else if (e.getY() > middleTop + itemHeight) {
					setCurrentItem(currentItem + 1);
				}
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuildItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Past either end, a cyclic wheel goes round and another one stops at its end. The change is
	 * immediate (animated is ignored).
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Shows the items around the current one; places with no item stay blank.
	 */
	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int half = VISIBLE_ITEMS / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			int index = isCyclic ? ((i % count) + count) % count : i;
			boolean exists = index >= 0 && index < count;
			View item = viewAdapter.getItem(exists ? index : 0, null, this);
			if (item == null) {
				continue;
			}
			item.setVisibility(exists ? VISIBLE : INVISIBLE);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	private int getItemHeight() {
		return getChildCount() > 0 ? getHeight() / getChildCount() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Band behind the current item
		int itemHeight = getItemHeight();
		float top = (getHeight() - itemHeight) / 2f;
		canvas.drawRect(0, top, getWidth(), top + itemHeight, highlightPaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The items never get the touches: the wheel handles them
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// A scrolling parent must not take the wheel's vertical drags
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
