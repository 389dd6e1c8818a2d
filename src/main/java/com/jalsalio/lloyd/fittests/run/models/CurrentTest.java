package com.jalsalio.lloyd.fittests.run.models;

import java.util.ArrayList;

/**
 * Holds the plots of the current test.
 */

public class CurrentTest {
	
	/**
	 * Nothing here resets this static list, so it keeps its plots until a caller clears it.
	 */
	public static ArrayList<Plot> plots = new ArrayList<Plot>();
	
	

}
