package com.jalsalio.lloyd.fittests.run.controllers.tests.listener;

/*
 *  Listener notified when the screen size changes.
 */
public interface OnSizeChange
{
	/**
	 * Fired after a size change; the new size is not passed.
	 */
	abstract void onEvent();
}
