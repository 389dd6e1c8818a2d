package com.jalsalio.lloyd.fittests.run.controllers.tests.info;

import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;

/**
 * Base for per-category test info. The defaults describe three values with empty names and units,
 * which a subclass may override.
 */
public abstract class TPTest{
	
	public TestSessions _test;
	
	public static TPTest getTestActivity(TestSessions t)
	{
		TPTest tInfo = null;
		// Only categories 1 to 4 map to an info class; any other category returns null, so callers
		// must check. A session with only its type set (category 0) is one of the runs 20-23: sprint.
		switch(t.getCategorie())
		{
		case 0:
		case 1:
			//SPRINT category
			tInfo = new SprintInfo(t);
			break;
		case 2:
			//FOLD_CELL category
			tInfo = new CellulesInfo(t);
			break;
		case 3:
			//CHRONO_AUTO category
			tInfo = new ChronoAutoInfo(t);
			break;
		case 4:
			//CHRONO_MANUEL category
			tInfo = new ChronoManuelInfo(t);
			break;
			
		}
		
		return tInfo;
	}
	
	/*
	*	How many reference values will be displayed on the result screen
	*/
	public int nbReference()
	{
		return 0;
	}
	
	/*
	*	NbValue means the number of values that will be stored for each result
	*/
	public abstract  int getNbValue();
	
	public int localizedGraphColor()
	{
		return 0;
	}
	
	public String localizedGraphName(int dateCount)
	{
		return "";
	}
	
	/*
	*	Return categorie name
	*/
	public String getCategorie(int categorie)
	{
		String categorie_string = null;
		// An unknown category returns null, not an empty string.
		switch (categorie) {
		case 1:
			categorie_string = XML.getString("testCategorie_btnSprint");
			break;
		case 2:
			categorie_string = XML.getString("testCategorie_btnCellule");
			break;
		case 3:
			categorie_string = XML.getString("testCategorie_btnChronoAuto");
			break;
		case 4:
			categorie_string = XML.getString("testCategorie_btnManuel");
			break;
		}
		return categorie_string;
	}
	
	public ArrayList<String> localizedHeader()
	{
		ArrayList<String> localizedValues = new ArrayList<String>();
		
		// Names and units are read up to getNbValue(), so both lists need at least that many
		// entries. The defaults hold three. The line break puts the unit under the name; the Excel
		// header below stays on one line.
		for(int i = 0; i < getNbValue();i++)
			localizedValues.add(this.localizedMesureName().get(i) + " \n(" + this.localizedMesureUnit().get(i) + ")");
		
		return localizedValues;
	}
	
	/*
	*	return a list of string for the related categorie test (sprint, cell, ...)
	*/
	public ArrayList<String> localizedHeaderExcel()
	{
		ArrayList<String> localizedValues = new ArrayList<String>();
		
		for(int i = 0; i < getNbValue();i++)
			localizedValues.add(localizedMesureName().get(i) + " (" + this.localizedMesureUnit().get(i) + ")");
		
		return localizedValues;
	}
	
	public abstract ArrayList<String> getMaxValues(Result r);
	
	public ArrayList<Double> getValues(ResultValues resultsv,Result r)
	{
		ArrayList<Double> localizedValues = new ArrayList<Double>();
		// Always returns three values, whatever getNbValue() reports.
		localizedValues.add(resultsv.getValue1());
		localizedValues.add(resultsv.getValue2());
		localizedValues.add(resultsv.getValue3());
		
		return localizedValues;
	}
	
	public ArrayList<Double> getReferenceValues()
	{
		ArrayList<Double> localizedValues = new ArrayList<Double>();
		localizedValues.add(1.0);
		localizedValues.add(1.0);
		localizedValues.add(1.0);
		
		return localizedValues;
	}
	
	public ArrayList<String> localizedValues(ResultValues resultsv,Result r)
	{
		ArrayList<String> localizedValues = new ArrayList<String>();
		// %f prints six decimals in the default locale, e.g. 2.5 becomes "2.500000".
		localizedValues.add(String.format("%f", resultsv.getValue1()));
		localizedValues.add(String.format("%f", resultsv.getValue2()));
		localizedValues.add(String.format("%f", resultsv.getValue3()));
		
		return localizedValues;
	}
	
	public ArrayList<String> localizedMesureName()
	{
		ArrayList<String> localizedValues = new ArrayList<String>();
		localizedValues.add("");
		localizedValues.add("");
		localizedValues.add("");
		
		return localizedValues;
	}
	
	public ArrayList<String> localizedMesureUnit()
	{
		ArrayList<String> localizedValues = new ArrayList<String>();
		localizedValues.add("");
		localizedValues.add("");
		localizedValues.add("");
		
		return localizedValues;
	}
	
	public String localizedType()
	{
		return "None";
	}
	
	public String localizedTypeAccronym()
	{
		return "None";
	}
	
	/*
	*	return a description of the exercice that will be displayed on the info page
	*/
	public String localizedMesureExerciceDescription()
	{
		return "Not an available test";
	}
	
	/*
	*	return a list of string that describe each reference value with its name and unit
	*/
	public ArrayList<String> localizedReferenceValues()
	{
		ArrayList<String> values = new ArrayList<String>();
		ArrayList<Double> referenceValues = getReferenceValues();
		// i keeps names and units aligned with each reference value, so those lists must be at
		// least as long as the reference list.
		int i = 0;
		
		for(Double rp : referenceValues)
		{
			//Choose the right String format
			if(rp < 1)
			values.add("(" + localizedMesureName().get(i) + "" + String.format("%.2f" , getReferenceValues().get(i)) + localizedMesureUnit().get(i) + ")");
			else
			values.add("(" + localizedMesureName().get(i) + "" + String.format("%.0f" , getReferenceValues().get(i)) + localizedMesureUnit().get(i) + ")");
			i++;
		}
		
		return values;
	}
}
