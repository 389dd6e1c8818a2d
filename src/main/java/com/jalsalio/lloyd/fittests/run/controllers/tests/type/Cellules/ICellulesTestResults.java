/*
 * Lists cell results in a ListView, one row per Cellule showing its plot number and passage time.
 * The base ArrayAdapter gets an array of nulls only so that its count equals the list size at
 * construction; getView reads the Cellule list directly by position.
 */
package com.jalsalio.lloyd.fittests.run.controllers.tests.type.Cellules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.models.Cellule;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;

public class ICellulesTestResults extends ArrayAdapter<String>
{
	private final Context context;
	/**
	 * Read by position in getView; cells added after construction are beyond the captured count
	 * and never shown.
	 */
	private final ArrayList<Cellule> cellules;
	
	public ICellulesTestResults(Context context, int idLayout, ArrayList<Cellule> listCellules) 
	{
		// Array of listCellules.size() nulls; only its length matters, since it sets getCount.
		super(context, idLayout, new String[listCellules.size()]);
		this.context = context;
		this.cellules = listCellules;
	}
	
	/**
	 * Inflates a new row from its own layout on every call, ignoring both convertView and the
	 * idLayout given to the constructor.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Cellule c = cellules.get(position);
		
		View v = inflater.inflate(R.layout.i_cellule_test_results_value, parent, false);
		
		TextView textview_numPlot = (TextView) v.findViewById(R.id.textview_numPlot);
		TextView textview_passageTime = (TextView) v.findViewById(R.id.textview_passageTime);

		textview_numPlot.setText(XML.getString("celullePrefixResult")+" "+c.getNumPlot() + " : ");
		// Two decimals in the default locale plus the unit, e.g. 3.14159 gives 3.14 s.
		textview_passageTime.setText(String.format("%.2f", c.getPassageTime()) + " s");
		Tools.Log("Cel : " + c.getNumPlot());
		
		return v;
	}
}
