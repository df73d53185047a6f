/*
 * Reads every row of the local navigation category table into HomeWebNavigationCatObject values
 * holding name, icon and id. It opens the shared SQLite handle from
 * ApplicationUtil.getManageData() before running the query, and reads columns by name, so the
 * table must have name, icon and id columns.
 */
package com.pritero.android.data.model;

import android.database.Cursor;

import com.pritero.android.data.object.HomeWebNavigationCatObject;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeWebNavigationCatModel
{
	private static String sTableCat = "tczss_navigation_cat";
	
	public static List<HomeWebNavigationCatObject> getNavigationCatList()
	{
		ApplicationUtil.getManageData().openSqlite();
		
		List<HomeWebNavigationCatObject> navigationCatList = new ArrayList<HomeWebNavigationCatObject>();
		// Rows come back in descending id order, so the first list entry has the highest id.
		String sql = "SELECT * FROM %s ORDER BY id DESC ";
		sql = String.format(sql, sTableCat);
		Cursor m = ApplicationUtil.getManageData().mSQLiteDatabase.rawQuery(sql, null);
		// With no rows the loop is skipped and the empty list is still returned, so callers never
		// receive null.
		if(m.getCount() >= 1)
		{
			while (m.moveToNext())
			{
				HomeWebNavigationCatObject oMarketType = new HomeWebNavigationCatObject();
				
				oMarketType.sName = m.getString(m.getColumnIndex("name"));
				oMarketType.sIcon = m.getString(m.getColumnIndex("icon"));
				// The integer id column becomes text to fit the String field; for example id 7 is
				// stored as "7".
				oMarketType.sId = String.valueOf(m.getInt(m.getColumnIndex("id")));
				
				navigationCatList.add(oMarketType);
			}
			
			ApplicationUtil.getManageData().closeSqlite();
			
			return navigationCatList;
		}
		
		return navigationCatList;
	}
}
