/*
 * Holds one process-wide, mutable, static list of Profile objects.
 */
package com.jalsalio.lloyd.fittests.run.models;

import java.util.ArrayList;

public class MChronoManuel {

	public static ArrayList<Profile> profiles = new ArrayList<>();
}
