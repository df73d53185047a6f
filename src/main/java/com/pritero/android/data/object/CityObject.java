/*
 * Holds a city's name, code and letter as public strings, with no logic.
 */
package com.pritero.android.data.object;

public class CityObject
{
	public String sName;
	public String sCode;
	public String sLetter;
}
