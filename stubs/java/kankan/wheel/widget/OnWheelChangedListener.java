/*
 * Stand-in for android-wheel's kankan.wheel.widget.OnWheelChangedListener (no registry serves
 * android-wheel). Used by controllers.profile.ProfileAddEdit for its birth-date wheels.
 */
package kankan.wheel.widget;

/**
 * Told each time a wheel's current item changes.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
