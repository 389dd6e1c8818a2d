/*
 * Shows a dialog listing the access points in ManagerWifi.listeWifiItem and lets the user pick
 * one. Tapping a row records that item and dismisses the dialog. Every dismissal, by tap or
 * otherwise, reduces the shared list to the picked item or to nothing and calls onReceiveWifiInfo
 * again, which then joins that item or reports failure. onClick handles a validate view that
 * forwards to an OnClickWifiEvent listener, and a help view that opens TPHelpViewController.
 */
package com.jalsalio.lloyd.fittests.run.controllers.wifi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.help.TPHelpViewController;
import com.jalsalio.lloyd.tools.Tools;

public class VWifiChooser extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener,AdapterView.OnItemClickListener{
	public interface OnClickWifiEvent {
		public void onEvent(boolean isValid);
	}

	private ManagerWifi managerWifi; 
	private ListView listview_wifi;
	OnClickWifiEvent mListener;
	DefaultActivity _activity;
	private boolean dialog_true_false;
	private WifiItem currentWifiItem;
	public void setOnClickWifiEvent(OnClickWifiEvent event) {
		mListener = event;
	}

	public VWifiChooser(Context context, ManagerWifi _managerWifi) {
		super(context, R.style.DialogWithRoundBorder);
		 // The context must be a DefaultActivity, otherwise this cast throws ClassCastException.
		 _activity = (DefaultActivity) context;
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_alert_wifi_chooser);	
		listview_wifi =(ListView) findViewById(R.id.listview_wifi);
		// The adapter wraps the manager's live list, so row positions line up with listeWifiItem
		// indices.
		ItemWifi adapter = new ItemWifi(_activity ,R.layout.item_table_tests_view,_managerWifi.listeWifiItem,_activity);
		listview_wifi.setAdapter(adapter);
		listview_wifi.setOnItemClickListener(this);
		managerWifi=_managerWifi;
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setOnDismissListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_dialog_alert_valid:
			if (dialog_true_false)
				mListener.onEvent(true);
			break;

		case R.id.textview_dialog_alert_help:
			// Intent pour passer sur la TPHelpView
			Intent localIntent = new Intent(_activity,
					TPHelpViewController.class);
			// Ajout de paramètres à l'intent pour la prochaine activité.
			localIntent.putExtra("pageName",
					_activity._pageName);
			// Tells the help screen which page to open. The orientation extra is added only in
			// landscape.
			localIntent.putExtra("helpPage", "camera");

			if (_activity._orientationIsLandscape)
				localIntent.putExtra("orientation", true);
			_activity.startActivity(localIntent);
			_activity.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Tools.Log("dismiss");
		 // Clearing first means onReceiveWifiInfo sees exactly the picked item, or an empty list
		 // (which reports false) if the dialog was closed without a pick.
		 managerWifi.listeWifiItem.clear();
		 if(currentWifiItem!=null){
			 managerWifi.listeWifiItem.add(currentWifiItem);
		 }
		 managerWifi.onReceiveWifiInfo();
		 
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		  // The position indexes the shared list directly, which is valid because the adapter
		  // reads that same list.
		  currentWifiItem = managerWifi.listeWifiItem.get(position);
		 dismiss();		
	}

}
