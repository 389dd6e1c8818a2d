/*
 * Describes an automatically timed test for display: a single stored time in seconds shown with
 * three decimals, its header and name labels, and reference values in the units chosen in the app
 * settings. The constructor's TestSessions goes into the inherited _test, which localizedType and
 * localizedTypeAccronym read. getMaxValues sends the best stored row through localizedValues,
 * which reads its numbers through getValues. getNbValue fixes both that count and the number of
 * zero placeholders.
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

public class ChronoAutoInfo extends TPTest
{

	public ChronoAutoInfo( TestSessions test)
	{
		_test = test;
	}
	/**
	 * With a result, the highest stored values found for its id are formatted. With null, the
	 * method returns getNbValue() copies of "0", which is one here.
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
		// Each condition re-reads the "parametrage" preferences, so unit switches apply on the
		// next call. Unless meterPerSecondSpeed is set (it defaults to false), the km/h reference
		// is used. A non-numeric looked-up string makes parseDouble throw NumberFormatException.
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
			// Acceleration in m/s is the default; when that switch is off, the reference is
			// multiplied by 12.96 (3.6 squared), so 1.5 becomes 19.44.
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
	 * Only value1 of the row is returned, so res must be non-null.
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
		
		// 0, 1 and 2 select the position, speed and acceleration graph titles; other numbers fall
		// through to the empty string.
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
		
		values.add(XML.getString("chronoAutoHeaderResult"));
		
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
		
		texts.add(XML.getString("chronoAutoHeaderResult"));
		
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
			// Three decimals in the default locale, so a time of 9.87654 is shown as "9.877".
			texts.add(String.format("%.3f", res1)); 
		}
	
		
		return texts;
	}

	public int nbReference() {

		return getNbValue();
	}
	@Override
	public ArrayList<String> localizedHeader() {
		ArrayList<String> values = new ArrayList<String>();
		values.add(XML.getString("chronoAutoHeaderResult"));
		return values;
	}


}
