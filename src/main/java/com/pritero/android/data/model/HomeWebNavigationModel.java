/*
 * Loads up to ten navigation links of one type from the local SQLite table, newest id first, as
 * HomeWebNavigationObject values. The shared database is opened through
 * ApplicationUtil.getManageData() before the query. Columns are read by name into the object's
 * string fields.
 */
package com.pritero.android.data.model;

import android.database.Cursor;

import com.pritero.android.data.object.HomeWebNavigationObject;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeWebNavigationModel
{
	private static String sTable = "tczss_navigation";
	
	public static List<HomeWebNavigationObject> getNavigationList(String type)
	{
		ApplicationUtil.getManageData().openSqlite();
		
		List<HomeWebNavigationObject> navigationList = new ArrayList<HomeWebNavigationObject>();
		// The type argument is placed into the SQL text as-is, without quotes, so it must be a
		// literal the type column can compare against. For example, type "2" gives WHERE type=2.
		// LIMIT 0, 10 skips no rows and takes at most ten.
		String sql = "SELECT * FROM %s WHERE type=%s ORDER BY id DESC LIMIT 0, 10";
		sql = String.format(sql, sTable, type);
		Cursor m = ApplicationUtil.getManageData().mSQLiteDatabase.rawQuery(sql, null);
		if(m.getCount() >= 1)
		{
			while (m.moveToNext())
			{
				HomeWebNavigationObject oSearchType = new HomeWebNavigationObject();
				
				oSearchType.sName = m.getString(m.getColumnIndex("name"));
				oSearchType.sUrl = m.getString(m.getColumnIndex("url"));
				oSearchType.sType = m.getString(m.getColumnIndex("type"));
				// The integer id is carried as a string, so id 15 becomes "15".
				oSearchType.sId = String.valueOf(m.getInt(m.getColumnIndex("id")));
				
				navigationList.add(oSearchType);
			}
			
			ApplicationUtil.getManageData().closeSqlite();
			
			return navigationList;
		}
		
		// When nothing matches, the empty list comes back rather than null.
		return navigationList;
	}
}
