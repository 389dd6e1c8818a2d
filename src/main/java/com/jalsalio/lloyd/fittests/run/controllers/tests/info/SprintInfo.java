/*
 * Describes a sprint test for display: its stored speed and acceleration converted to the units
 * chosen in the "parametrage" preferences, the matching names, units and reference values, and a
 * type label built from the session's start and end. The constructor keeps the TestSessions in the
 * inherited _test. getMaxValues sends the best stored row to localizedValues, which formats the
 * output of getValues with one decimal. The same two switches, meterPerSecondSpeed (default false)
 * and meterPerSecondAcceleration (default true), pick branches in getReferenceValues, getValues
 * and localizedMesureUnit, so numbers and unit labels stay in step.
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

//Speed	Acceleration	Sprint a
public class SprintInfo extends TPTest
{

	public SprintInfo( TestSessions test)
	{

		_test = test;
	}
	/**
	 * With a result, its highest stored row is looked up by id and formatted. With null,
	 * getNbValue() strings of "0" are returned: two here, one for each value from getValues.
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
		return 2;
	}

	public ArrayList<Double> getReferenceValues() 
	{
		// The speed reference is the km/h text unless meterPerSecondSpeed is set. parseDouble
		// throws NumberFormatException if a looked-up string is not numeric.
		ArrayList<Double> values = new ArrayList<Double>();				
		//--------------------------------------------------------
		//-----------------------speed Value----------------------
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
			// Switching acceleration away from m/s scales the reference by 12.96 (3.6 squared), so
			// 2.5 becomes 32.4.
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
			values.add(Double.parseDouble(XML.getString("RunAMaxReference"))*12.96);

		}
		else
		{
			// The third follows the acceleration setting like the entry above and its unit.
			values.add(Double.parseDouble(XML.getString("RunAMaxReference")));
		}

		return values;
	}

	public ArrayList<Double> getValues(ResultValues res , Result r)
	{
		// Speed comes first and acceleration second, the same order as the names and units. value2
		// holds the speed and value1 the acceleration, and res must be non-null.
		ArrayList<Double> values = new ArrayList<Double>();
		//--------------------------------------------------------
		//-----------------------speed Value----------------------
		//--------------------------------------------------------

		if( !((App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE)).getBoolean("meterPerSecondSpeed",false))  )
		{
			// In km/h mode the speed is multiplied by 3.6, so 8.5 m/s gives 30.6.
			values.add(3.6*res.getValue2());

		}
		else
		{
			values.add(res.getValue2());
		}

		//--------------------------------------------------------
		//-----------------------acceleration value---------------
		//--------------------------------------------------------

		if( !((App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE)).getBoolean("meterPerSecondAcceleration",true))  )
		{
			// Acceleration is multiplied by 12.96 when the m/s switch is off, so 3.0 becomes
			// 38.88.
			values.add(12.96*res.getValue1());

		}
		else
		{
			values.add(res.getValue1());
		}

		return values;
	}
	public int localizedGraphColor() {
		return  App.c.getResources().getColor(R.color.profile_graph_color_Run);
	}

	public String localizedGraphName(int type) 
	{
		String result="";
		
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

		// Three names in the order speed, acceleration, then the third reference;
		// localizedReferenceValues reads this list by position.
		values.add(XML.getString("RunVMax"));
		
		values.add(XML.getString("RunAMax"));
		
		values.add(XML.getString("RunA0"));
		
		return values;
	}
	

	public ArrayList<String> localizedMesureUnit()
	{
		ArrayList<String> values = new ArrayList<String>();

		//--------------------------------------------------------
		//-----------------------speed Value----------------------
		//--------------------------------------------------------

		if( !((App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE)).getBoolean("meterPerSecondSpeed",false))  )
		{

			values.add(XML.getString("RunVMaxKMHUnit"));

		}
		else
		{
			values.add(XML.getString("RunVMaxMSUnit"));
		}

		//--------------------------------------------------------
		//-----------------------acceleration value---------------
		//--------------------------------------------------------

		if( !((App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE)).getBoolean("meterPerSecondAcceleration",true))  )
		{

			values.add(XML.getString("RunAMaxKMHUnit"));

		}
		else
		{
			values.add(XML.getString("RunAMaxMSUnit"));
		}

		// The third unit uses the same acceleration switch and labels as the second.
		if( !((App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE)).getBoolean("meterPerSecondAcceleration",true))  )
		{

			values.add(XML.getString("RunAMaxKMHUnit"));

		}
		else
		{
			values.add(XML.getString("RunAMaxMSUnit"));
		}

		return values;
	}

	public ArrayList<String> localizedReferenceValues() 
	{
		ArrayList<String> texts = new ArrayList<String>();
		
		// Reference i is joined with name i and unit i, so the three lists must keep the same
		// length and order, or get(i) throws IndexOutOfBoundsException. Names and units are
		// rebuilt on each pass, which re-reads the settings each time.
		ArrayList<Double> values = getReferenceValues();
		
		int i=0;
		for(Double res:values)
		{
			if(res<1)
				texts.add(localizedMesureName().get(i)+" ("+localizedMesureUnit().get(i)+")");
			else
				texts.add(localizedMesureName().get(i)+" ("+localizedMesureUnit().get(i)+")");
			i++;
		}
	
		
		return texts;

	}

	public String localizedType() {

		// For a session with start 0 and end 30, this gives the category text, then " : 0-30",
		// then the testTypeUnit text.
		return getCategorie(_test.getCategorie())+" : "+_test.getStart()+"-"+_test.getEnd()+XML.getString("testTypeUnit");
	}

	public String localizedTypeAccronym() {

		// Builds the same label as localizedType, again from the session.
		return getCategorie(_test.getCategorie())+" : "+_test.getStart()+"-"+_test.getEnd()+XML.getString("testTypeUnit");
	}

	public ArrayList<String> localizedValues(ResultValues res, Result r)
	{
		ArrayList<String> texts = new ArrayList<String>();
		
		ArrayList<Double> values = getValues(res, r);
		
		
		for(Double res1:values)
		{
			// %.1f rounds to one decimal in the device locale, so 30.64 shows as "30.6".
			texts.add(String.format("%.1f", res1)); 
		}
	
		return texts;
	}

	public int nbReference() {

		return getNbValue();
	}
}
