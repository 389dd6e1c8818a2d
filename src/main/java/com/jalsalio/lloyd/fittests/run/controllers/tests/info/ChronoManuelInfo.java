/*
 * Describes a manually timed test for display: a single stored duration in milliseconds, shown as
 * minutes, seconds and hundredths, with its header, name and unit labels and reference values in
 * the units chosen in settings. The constructor stores its TestSessions in the inherited _test for
 * localizedType and localizedTypeAccronym. getMaxValues sends the best stored row through
 * localizedValues, which takes its numbers from getValues. getNbValue sets that count and the
 * number of "0" placeholders used when there is no result.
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
import java.util.Calendar;
import java.util.TimeZone;

public class ChronoManuelInfo extends TPTest
{

	public ChronoManuelInfo( TestSessions test)
	{

		_test = test;
	}
	/**
	 * With a non-null result, the highest stored values for its id are formatted as times. With
	 * null, getNbValue() entries of "0" (one here) are returned as they are, without time
	 * formatting.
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
		// The preferences are read fresh in each condition. meterPerSecondSpeed defaults to false,
		// so the km/h speed reference comes first unless the user switched to m/s. parseDouble
		// throws NumberFormatException on a non-numeric string.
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
			// When the acceleration switch is off (it defaults to on), the reference is multiplied
			// by 12.96, the square of 3.6.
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
	 * Returns a single-element list holding value1, which localizedValues reads as milliseconds;
	 * res must be non-null.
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
		
		// Graph titles exist for types 0 to 2; any other type yields an empty string.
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
		
		values.add(XML.getString("chronoManuelHeaderResult"));
		
		return values;
	}
	

	public ArrayList<String> localizedMesureUnit()
	{
		ArrayList<String> values = new ArrayList<String>();

		values.add("s");
		
		return values;
	}

	public ArrayList<String> localizedReferenceValues() 
	{
		ArrayList<String> texts = new ArrayList<String>();
		
		texts.add(XML.getString("chronoManuelHeaderResult"));
		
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
		
		// One Calendar is reused for every value, and each setTimeInMillis overwrites it.
		// The value is a duration, so it is read in UTC and the device's time zone adds nothing.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		
		for(Double res1:values)
		{
			// longValue drops any fraction of a millisecond before the time is set.
			calendar.setTimeInMillis(res1.longValue());
			// Hours are not printed. 65,432 ms gives minute 1, second 5 and 432 ms, which shows as
			// " 01 : 05 : 43" after dividing by 10. 3,665,000 ms (one hour, one minute and five
			// seconds) shows only " 01 : 05 : 00".
			texts.add(String.format(" %02d : %02d : %02d", calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND)/10));
		}
	
		
		return texts;
	}

	public int nbReference() {

		return getNbValue();
	}
	@Override
	public ArrayList<String> localizedHeader() {
		ArrayList<String> values = new ArrayList<String>();
		values.add(XML.getString("chronoManuelHeaderResult"));
		return values;
	}

}
