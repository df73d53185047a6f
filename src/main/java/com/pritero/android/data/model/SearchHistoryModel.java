/*
 * Stores and reads search history in a local SQLite table. It offers prefix lookups, paged
 * listing, insert only when the title is new, delete by title, and bulk delete by type. Every
 * method first opens the shared database from ApplicationUtil.getManageData() and builds raw SQL
 * with String.format. Text that goes inside a quoted literal is passed through changeOneToTow
 * first, so embedded single quotes stay inside the string. Rows map to SearchHistoryObject, with
 * the integer id carried as text.
 */
package com.pritero.android.data.model;

import android.database.Cursor;

import com.pritero.android.data.object.SearchHistoryObject;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryModel
{
	private static String sTable = "tczss_search_history";
	
	/**
	 * Defaults to type 1, which selects the title-or-url query with no type filter.
	 */
	public static List<SearchHistoryObject> getKeyList(String key)
	{
		return getKeyList(key, 1);
	}
	
	public static List<SearchHistoryObject> getKeyList(String key, int type)
	{
		ApplicationUtil.getManageData().openSqlite();
		
		List<SearchHistoryObject> oSearchTypeList = new ArrayList<SearchHistoryObject>();
		String sql = "SELECT * FROM %s WHERE title LIKE '%s' OR url LIKE 'http://%s' ORDER BY id DESC LIMIT 0, 10";
		sql = String.format(sql, sTable, changeOneToTow(key+"%"), changeOneToTow(key+"%"));
		
		// Any type above 1 replaces the first query with a title-only prefix match restricted to
		// that type. Because type is an int, it is written straight into the text. Types 1 and
		// below keep the title-or-url query.
		if(type > 1)
		{
			sql = "SELECT * FROM %s WHERE title LIKE '%s'and type=" + type + " ORDER BY id DESC LIMIT 0, 10";
			sql = String.format(sql, sTable, changeOneToTow(key+"%"));
		}
		
		Cursor m = ApplicationUtil.getManageData().mSQLiteDatabase.rawQuery(sql, null);
		if(m.getCount() >= 1)
		{
			while (m.moveToNext())
			{
				SearchHistoryObject oSearchType = new SearchHistoryObject();
				
				oSearchType.sTitle = m.getString(m.getColumnIndex("title"));
				oSearchType.sIcon = m.getString(m.getColumnIndex("icon"));
				oSearchType.sUrl = m.getString(m.getColumnIndex("url"));
				oSearchType.sType = m.getString(m.getColumnIndex("type"));
				oSearchType.sId = String.valueOf(m.getInt(m.getColumnIndex("id")));
				
				oSearchTypeList.add(oSearchType);
			}
			
			// Both exits close the cursor and the database, whether or not any row matched.
			m.close();
			ApplicationUtil.getManageData().closeSqlite();
			
			return oSearchTypeList;
		}
		
		m.close();
		ApplicationUtil.getManageData().closeSqlite();
		return oSearchTypeList;
	}
	
	public static List<SearchHistoryObject> getAllList(int pagesize1, int pagesize2)
	{
		ApplicationUtil.getManageData().openSqlite();
		
		List<SearchHistoryObject> oSearchTypeList = new ArrayList<SearchHistoryObject>();
		// pagesize1 is a 1-based start position and pagesize2 a row count. For example,
		// getAllList(11, 10) produces LIMIT 10, 10, giving rows 11 to 20 in descending id order. A
		// start of 1 begins at the newest row.
		String sql = "SELECT * FROM %s ORDER BY id DESC LIMIT %s, %s";
		sql = String.format(sql, sTable, pagesize1-1, pagesize2);
		Cursor m = ApplicationUtil.getManageData().mSQLiteDatabase.rawQuery(sql, null);
		if(m.getCount() >= 1)
		{
			while (m.moveToNext())
			{
				SearchHistoryObject oSearchType = new SearchHistoryObject();
				
				oSearchType.sTitle = m.getString(m.getColumnIndex("title"));
				oSearchType.sIcon = m.getString(m.getColumnIndex("icon"));
				oSearchType.sUrl = m.getString(m.getColumnIndex("url"));
				oSearchType.sType = m.getString(m.getColumnIndex("type"));
				oSearchType.sId = String.valueOf(m.getInt(m.getColumnIndex("id")));
				
				oSearchTypeList.add(oSearchType);
			}
			
			m.close();
			ApplicationUtil.getManageData().closeSqlite();
			
			return oSearchTypeList;
		}
		
		m.close();
		ApplicationUtil.getManageData().closeSqlite();
		return oSearchTypeList;
	}
	
	public static void addHistory(SearchHistoryObject obj)
	{
		ApplicationUtil.getManageData().openSqlite();
		
		// Title is the duplicate key: a new row is written only when no row already has exactly
		// this title, otherwise nothing changes.
		String sql = "SELECT * FROM %s WHERE title='%s'";
		sql = String.format(sql, sTable, changeOneToTow(obj.sTitle));
		Cursor m = ApplicationUtil.getManageData().mSQLiteDatabase.rawQuery(sql, null);
		if(m.getCount() <= 0)
		{
			// This insert uses bound parameters, so the raw title needs no quote doubling here.
			// title and url are dereferenced with toString and must be non-null. icon and type go
			// through String.valueOf, which turns a null into the text "null".
			sql = "INSERT INTO %s (title, url, icon, type) VALUES (?, ?, ?, ?) ";
			sql = String.format(sql, sTable);
			ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sql, new Object[] { obj.sTitle.toString(), obj.sUrl.toString(), String.valueOf(obj.sIcon), String.valueOf(obj.sType) });
			ApplicationUtil.getManageData().closeSqlite();
		}
	}
	
	/**
	 * Deletes every row whose title equals the argument. It returns true for any non-null title,
	 * even when no row matched. For null it returns false without running a delete.
	 */
	public static boolean deleteHistory(String title)
	{
		boolean bDelete = false;
		ApplicationUtil.getManageData().openSqlite();
		if(title != null)
		{
			String sql = "DELETE FROM %s WHERE title='%s'";
			sql = String.format(sql, sTable, changeOneToTow(title));
			ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sql);
			ApplicationUtil.getManageData().closeSqlite();
			
			bDelete = true;
		}
		
		return bDelete;
	}
	
	/**
	 * A type of -1 deletes all rows. Any other value deletes only rows of that type; for example,
	 * clearAllHistory(0) runs DELETE FROM the table WHERE type=0. The result is always true.
	 */
	public static boolean clearAllHistory(int type)
	{
		ApplicationUtil.getManageData().openSqlite();
		
		String sql = "DELETE FROM %s";
		switch(type)
		{
			case -1://删除全部
			{
				sql = String.format(sql, sTable);
			}
			break;
			case 0:
			case 1:
			default:
			{
				sql += " WHERE type=%s";
				sql = String.format(sql, sTable, type);
			}
			break;
		}
		ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sql);
		ApplicationUtil.getManageData().closeSqlite();
		
		return true;
	}
	
	//SQL字符串中的单引号转义为两个单引号
	private static String changeOneToTow(String str)
	{
		// Doubling each quote keeps it inside a quoted SQL literal, so it's becomes it''s. str
		// must be non-null, since contains is called on it.
		if(str.contains("'"))
		{
			str = str.replace("'", "''");
		}
		
		return str;
	}
}
