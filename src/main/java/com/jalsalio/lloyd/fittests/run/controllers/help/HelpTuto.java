/*
 * Holds static help-page settings: page names, landscape flag and next activity name.
 */
package com.jalsalio.lloyd.fittests.run.controllers.help;

public class HelpTuto
{	
	public static String pageName = null;
	public static String helpPage = null;
	public static boolean landscape = false;
	public static String nextActivity = null;
}
