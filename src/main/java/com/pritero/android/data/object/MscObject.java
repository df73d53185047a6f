/*
 * Holds one string, speak, with no other state or logic.
 */
package com.pritero.android.data.object;

public class MscObject
{
	public String speak;
}
