/*
 * Adapts a list of prebuilt two-string entries to list rows showing a date and a value, with the
 * row's navigation arrow hidden.
 */
package com.jalsalio.lloyd.fittests.run.controllers.results.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.Result;

import java.util.ArrayList;

public class ItemResultsDetailMesureListViewAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList<Object> _values;
	
	public ItemResultsDetailMesureListViewAdapter(Context c, int layout, ArrayList<Object> values, DefaultActivity activity, TPTest tpTest, Result result) {
		// The superclass gets an empty String array of the same size so its count matches; the
		// rows themselves are drawn from _values, not from that array.
		super(c, layout, new String[values.size()]);
		this.context = c;
		this._values = values;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View v = inflater.inflate(R.layout.item_profile_detail_value, parent, false);

		// Each entry holds a {date, value} pair
		String[] values = (String[]) _values.get(position);

		TextView textview_profile_detail_date = (TextView)v.findViewById(R.id.textview_profile_detail_date);
		TextView textview_profile_detail_value_for_date = (TextView)v.findViewById(R.id.textview_profile_detail_value_for_date);
		textview_profile_detail_date.setText(values[0]);
		textview_profile_detail_value_for_date.setText(values[1]);

		ImageView imageview_nextActivity = (ImageView)v.findViewById(R.id.imageview_nextActivity);
		imageview_nextActivity.setVisibility(View.GONE);

		return v;
	}


}
