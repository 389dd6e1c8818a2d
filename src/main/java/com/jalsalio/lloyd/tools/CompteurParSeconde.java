/*
 * Counts newValue calls and logs the tally once more than 1000 ms have passed, then restarts the
 * count.
 */
package com.jalsalio.lloyd.tools;

public class CompteurParSeconde
{
	long 				timeStart = System.currentTimeMillis();
	int 				nbValue = 0;

	public void newValue()
	{
		nbValue++;

		if(System.currentTimeMillis()-timeStart>1000)
		{
			Tools.Log("Nombre de valeur pour une seconde : " + nbValue);

			nbValue = 0;
			timeStart = System.currentTimeMillis();
		}
	}
}
