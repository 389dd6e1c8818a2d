/*
 * Adapts the list of WifiItem objects to a ListView. Each row inflates item_wifi and shows the
 * access point name followed by its signal level in parentheses. The String array passed to the
 * superclass only sets how many rows there are, and the rows are filled from the WifiItem list.
 */
package com.jalsalio.lloyd.fittests.run.controllers.wifi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;

import java.util.ArrayList;

/**
 * Adaptateur de la liste des points d'accès Wi-Fi détectés.
 */
public class ItemWifi extends ArrayAdapter<String> { 

	private final DefaultActivity _activity;
	private final Context context;
	private final ArrayList<WifiItem> wifiItem;

	public ItemWifi(Context context, int textViewResourceId,
			ArrayList<WifiItem> _wifiItem, DefaultActivity _activity) {
		// ArrayAdapter's count comes from this array, so it stays at the list size at construction
		// even if the WifiItem list later grows or shrinks.
		super(context, textViewResourceId, new String[_wifiItem.size()]);
		this._activity = _activity;
		this.context = context;
		this.wifiItem = _wifiItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		WifiItem wifi = wifiItem.get(position);
		// Get rowView from inflater
		View rowView = inflater.inflate(R.layout.item_wifi, parent, false);
		TextView textview_wifi = (TextView) rowView.findViewById(R.id.textview_wifi);
		// A name of Cam1 with a level of -60 is displayed as "Cam1 (-60)".
		textview_wifi.setText(wifi.getAPName()+" ("+wifi.getForceSignal()+")");

		 return rowView;
	}
}
