package com.jalsalio.lloyd.fittests.run.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen. Each screen that registered its receiver is finished by
 * closeAllActivities(), so Back on the home screen closes the whole application.
 */
public class AppBaseActivity extends FragmentActivity {

	/**
	 * Action of the broadcast that finishes every registered screen.
	 */
	public static final String FINISH_ALL_ACTIVITIES_ACTION = "com.jalsalio.lloyd.fittests.run.FINISH_ALL_ACTIVITIES";

	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	private boolean isReceiverRegistered = false;

	public class BaseActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (FINISH_ALL_ACTIVITIES_ACTION.equals(intent.getAction())) {
				finish();
			}
		}
	}

	protected void registerBaseActivityReceiver() {
		IntentFilter filter = new IntentFilter(FINISH_ALL_ACTIVITIES_ACTION);
		// From Android 13 a receiver of the app's own broadcasts says it is not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(baseActivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(baseActivityReceiver, filter);
		}
		isReceiverRegistered = true;
	}

	protected void unRegisterBaseActivityReceiver() {
		if (isReceiverRegistered) {
			unregisterReceiver(baseActivityReceiver);
			isReceiverRegistered = false;
		}
	}

	/**
	 * Sends the broadcast (to this application only) that finishes every registered screen.
	 */
	protected void closeAllActivities() {
		Intent intent = new Intent(FINISH_ALL_ACTIVITIES_ACTION);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
