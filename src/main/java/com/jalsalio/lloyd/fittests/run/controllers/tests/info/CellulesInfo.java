/*
 * Supplies the display data for a test with one measured value: header, name and unit labels, the
 * stored result shown with one decimal, and reference values whose units follow the app's speed
 * and acceleration settings. The constructor keeps its TestSessions in the inherited _test, which
 * localizedType and localizedTypeAccronym read later. getMaxValues passes the best stored row to
 * localizedValues, which takes its numbers from getValues. getNbValue sets that count and also how
 * many zero placeholders appear when there is no result.
 */
package com.jalsalio.lloyd.fittests.run.controllers.tests.info;

import android.content.Context;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;

public class CellulesInfo extends TPTest
{
	public CellulesInfo(TestSessions test)
	{
		_test = test;
	}
	/**
	 * With a result, the highest stored values for its id are looked up and formatted. With null,
	 * getNbValue() strings of "0" are returned instead, which is a single "0" here.
	 */
	public ArrayList<String> getMaxValues(Result res)
	{
		ArrayList<String> values;
		if(res != null)
		{
			values = localizedValues(ResultValuesBDD.getMaxResultValuesWithIDResult(res.getId()),res);
		}
		else
		{
			values = new ArrayList<String>();
			for(int i= 0; i<getNbValue(); i++)
			{
				values.add("0");
			}
		}
		
		return values;
	}

	public int getNbValue() {
		return 1;
	}

	public ArrayList<Double> getReferenceValues() 
	{
		// The preferences file is read again on every call, so a change to either unit switch
		// shows up the next time this runs. meterPerSecondSpeed defaults to false, which selects
		// the km/h reference. parseDouble throws NumberFormatException if the looked-up text is
		// not a number.
		ArrayList<Double> values = new ArrayList<Double>();	
		//--------------------------------------------------------
		//-----------------------speed value----------------------
		//--------------------------------------------------------

		if( !((App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE)).getBoolean("meterPerSecondSpeed",false))  )
		{
			values.add(Double.parseDouble(XML.getString("RunVMaxKMHReference")));

		}
		else
		{
			values.add(Double.parseDouble(XML.getString("RunVMaxMSReference")));
		}



		//--------------------------------------------------------
		//-----------------------acceleration value---------------
		//--------------------------------------------------------

		if( !((App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE)).getBoolean("meterPerSecondAcceleration",true))  )
		{
			// meterPerSecondAcceleration defaults to true; when it is off, the reference is scaled
			// by 12.96 (3.6 squared), so 2.0 becomes 25.92.
			values.add(Double.parseDouble(XML.getString("RunAMaxReference"))*12.96);

		}
		else
		{
			values.add(Double.parseDouble(XML.getString("RunAMaxReference")));
		}


		//--------------------------------------------------------
		//-----------------------Sprint A Value-------------------
		//--------------------------------------------------------

		if( !((App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE)).getBoolean("meterPerSecondAcceleration",true))  )
		{
			values.add(Double.parseDouble(XML.getString("RunAMaxReference")));

		}
		else
		{
			values.add(Double.parseDouble(XML.getString("RunAMaxReference"))*12.96);
		}


		return values;
	}

	/**
	 * Returns a one-element list holding the row's value1, so res must not be null.
	 */
	public ArrayList<Double> getValues(ResultValues res , Result r)
	{
		ArrayList<Double> values = new ArrayList<Double>();
		
		values.add(res.getValue1());

		return values;
	}
	public int localizedGraphColor() {
		return  App.c.getResources().getColor(R.color.profile_graph_color_Run);
	}

	public String localizedGraphName(int type) 
	{
		String result="";
		
		// Types 0, 1 and 2 pick the position, speed and acceleration graph titles; any other
		// number returns the empty string.
		switch (type) 
		{
		case 0:
			result=XML.getString("runGraphNamePosition");
			break;

		case 1:

			result=XML.getString("runGraphNameVitesse");

			break;

		case 2:

			result=XML.getString("runGraphAcceleration");
			break;
		}
		return result;
	}

	public String localizedMesureExerciceDescription() 
	{
		return XML.getString("runExerciceDescription");
	}

	public ArrayList<String> localizedMesureName() 
	{
		ArrayList<String> values = new ArrayList<String>();
		
		values.add(XML.getString("celluleHeaderResult"));
		
		return values;
	}
	

	public ArrayList<String> localizedMesureUnit()
	{
		ArrayList<String> values = new ArrayList<String>();

		values.add(XML.getString("s"));
		
		return values;
	}

	public ArrayList<String> localizedReferenceValues() 
	{
		ArrayList<String> texts = new ArrayList<String>();
		
		texts.add(XML.getString("celluleHeaderResult"));
		
		return texts;

	}

	public String localizedType() {

		return getCategorie(_test.getCategorie());
	}

	public String localizedTypeAccronym() {

		return _test.getTypeName();
	}

	public ArrayList<String> localizedValues(ResultValues res, Result r)
	{
		ArrayList<String> texts = new ArrayList<String>();
		
		ArrayList<Double> values = getValues(res, r);
		
		for(Double res1:values)
		{
			// %.1f rounds to one decimal using the device's default locale, so 12.34 shows as
			// "12.3", or "12,3" where a comma is the decimal mark.
			texts.add(String.format("%.1f", res1)); 
		}
	
		
		return texts;
	}

	public int nbReference() {

		return getNbValue();
	}
	@Override
	public ArrayList<String> localizedHeader() {
		ArrayList<String> values = new ArrayList<String>();
		values.add(XML.getString("celluleHeaderResult"));
		return values;
	}


}
