/*
 * Stores push messages in one SQLite table through the shared ManageData connection. addMsg
 * inserts a row, getList returns one page of rows that match the current configuration,
 * getNoReadCount counts unread rows from the last ten days, and updateMsg and deleteMsg change the
 * isnew flag or remove rows. Each method opens the database before its statement and closes it
 * afterwards. getList, addMsg and getNoReadCount create the table if it is absent, so a read
 * before any insert returns an empty result; updateMsg and deleteMsg do not create it. The filters
 * read ManageData.mConfigObject at call time.
 */
package com.pritero.android.tools.pushmsg;

import android.database.Cursor;

import com.pritero.android.data.ManageData;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 推送消息的CRUD
 */
public class PushMsgModel {
	/**
	 * Table name used by every statement, either concatenated in or substituted for the "%s"
	 * placeholder.
	 */
	private static String sTable = "push_msg_table";
	
	/**
	 * 消息列表
	 */
	public static List<MsgObject> getList(int type, int time, int page, int pagesize) {
		// Builds the WHERE clause one condition at a time from the arguments and the
		// configuration, then reads every matching row into a MsgObject.
		ApplicationUtil.getManageData().openSqlite();
		String sqlcheck="CREATE table IF NOT EXISTS "+sTable+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,infoid TEXT, title TEXT," +
				"content TEXT,city TEXT, type TEXT,msgtype TEXT,activity TEXT, uid TEXT, utype TEXT," +
				"time TEXT,isnew TEXT,t TEXT)";
		ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sqlcheck);
		List<MsgObject> rows= new ArrayList<MsgObject>();
		// "where 1" is always true, so each optional filter below can start with " and" whichever
		// filters apply.
		String sql = "SELECT * FROM %s where 1 ";
		// A type of 0 or 1 adds no type filter; type 3, for example, appends type = '3'.
		if(type>1)
			sql += " and type = '"+type + "'";
		if(time>0)
			sql += " and time > '"+time + "'";
		String city;
		// The GPS city is preferred, and the configured sCity is used when strIsNull reports
		// gpsCity as empty.
		if(CommonUtil.strIsNull(ManageData.mConfigObject.gpsCity))
			city = ManageData.mConfigObject.sCity;
		else
			city = ManageData.mConfigObject.gpsCity  ;
		// The chosen city is bound to the first ? parameter; rows stored with an empty or 'null'
		// city match any city.
		sql += " and (city=? or city='' or city=null or city='null')";
		// Login type 0 keeps only message types 1 and 8, type 1 allows utype 1 or 3, type 2 allows
		// only utype 2, and any other value adds no filter.
		switch (ManageData.mConfigObject.iLoginType) {
			case 0:
				sql += " and (type = '1' or type='8')";
				break;
			case 1:
				sql += " and (utype='"+ManageData.mConfigObject.iLoginType+"' or utype='"+3+"')";
				break;
			case 2:
				sql += " and (utype='"+ManageData.mConfigObject.iLoginType+"')";
				break;
		}

		// addMsg wraps uid in commas, so "12" is stored as ",12,"; ',0,' matches messages for
		// everyone and "%,<loginId>,%" matches a list that contains the login id.
		if(ManageData.mConfigObject.bIsLogin)
			sql += " and (uid like ',0,' or uid like ?)";
		else
			sql += " and (uid like ',0,')";
		String t = "zs";
		// The two literals are equal, so t stays "zs", the same tag addMsg writes.
		if(!"http://www.app.example".equals("http://www.app.example"))
			t = "test";
		sql += " and t='"+t+"'";
		// Grouping by id collapses rows inserted more than once with the same id into one result.
		sql += " group by id";
		// Pages count from 1, and the newest rows come first: page 2 with pagesize 20 gives LIMIT
		// 20, 20, which skips the first 20 rows.
		sql += " ORDER BY _id DESC LIMIT " + ((page - 1) * pagesize) + ", " + pagesize;
		// Formatting happens after every clause is added; the LIKE patterns with % are passed as
		// bound arguments so the format string holds only the one %s.
		sql = String.format(sql,sTable);
		// The argument count must match the ? count: one when logged out, two when logged in.
		String[] strArr = new String[] {String.valueOf(city)};
		if(ManageData.mConfigObject.bIsLogin)
			strArr = new String[] {String.valueOf(city), "%,"+ManageData.mConfigObject.sLoginId+",%"};
		Cursor cursor = ApplicationUtil.getManageData().mSQLiteDatabase.rawQuery(sql,strArr);
		// With no rows, the cursor and the database are closed and the empty list is returned.
		if (cursor.getCount() < 1) {
			cursor.close();
			ApplicationUtil.getManageData().closeSqlite();
			return rows;
		}
		while (cursor.moveToNext()) {
			MsgObject item = new MsgObject();
			// id, infoid, type, msgtype and utype are stored as text but read back as ints.
			item.sId = cursor.getInt(cursor	.getColumnIndex("id"));
			item.sInfoId = cursor.getInt(cursor	.getColumnIndex("infoid"));
			item.sTitle = cursor.getString(cursor.getColumnIndex("title"));
			item.sContent = cursor.getString(cursor.getColumnIndex("content"));
			item.sCity = cursor.getString(cursor.getColumnIndex("city"));
			item.sType = cursor.getInt(cursor.getColumnIndex("type"));
			item.sMsgType = cursor.getInt(cursor.getColumnIndex("msgtype"));
			item.sUid = cursor.getString(cursor.getColumnIndex("uid"));
			item.sUtype = cursor.getInt(cursor .getColumnIndex("utype"));
			item.sTime = cursor.getString(cursor.getColumnIndex("time"));
			item.sIsNew = cursor.getString(cursor.getColumnIndex("isnew"));

			rows.add(item);
		}
		cursor.close();
		ApplicationUtil.getManageData().closeSqlite();
		return rows;
	}
	
	public static void addMsg(MsgObject item) {
		if (item != null) {
			ApplicationUtil.getManageData().openSqlite();
			String sqlcheck="CREATE table IF NOT EXISTS "+sTable+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,infoid TEXT, title TEXT," +
					"content TEXT,city TEXT,type TEXT,msgtype TEXT,activity TEXT, uid TEXT, utype TEXT, time TEXT, isnew TEXT,t TEXT)";
			ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sqlcheck);
			String sql = "INSERT INTO %s (id, infoid, title, content, city, type, msgtype, activity, " +
					"uid, utype,time, isnew, t) VALUES (?, ?, ?, ?, ?, ?, ?, " +
					"?, ?, ?, ?,?, ?) ";
			String t = "zs";
			if(!"http://www.app.example".equals("http://www.app.example"))
				t = "test";
			// The commas around the uid list let the LIKE patterns in getList and getNoReadCount
			// match a single id anywhere in it.
			String uids = ","+item.sUid+",";
			sql = String.format(sql, sTable);
			// 值以文本绑定，null 仍存为 'null'
			Object[] args = new Object[] {String.valueOf(item.sId), String.valueOf(item.sInfoId), String.valueOf(item.sTitle),
					String.valueOf(item.sContent), String.valueOf(item.sCity), String.valueOf(item.sType), String.valueOf(item.sMsgType),
					String.valueOf(item.sActivty), uids, String.valueOf(item.sUtype), String.valueOf(item.sTime), String.valueOf(0), t};
			// New rows start with isnew 0, so getNoReadCount counts them until updateMsg sets the
			// flag.
			ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sql, args);
			ApplicationUtil.getManageData().closeSqlite();
		}
	}
	
	
	/**
	 * 修改消息的isnew标记，id为1时修改全部
	 */
	public static void updateMsg(int id, int isnew) {
		// An id below 1 does nothing, id 1 updates every row, and a larger id updates only rows
		// with that id.
		if(id >= 1) {
			// Any non-zero isnew is stored as 1.
			int newFlag = isnew == 0 ? 0 : 1;
			ApplicationUtil.getManageData().openSqlite();
			String sql = "update " + sTable + " set isnew = '"+newFlag+"' where 1 ";
			if (id > 1) 
				sql += " and id = " + id;			
			ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sql);
			ApplicationUtil.getManageData().closeSqlite();
		}
	}
	
	public static void deleteMsg(int id) {
		// Same id rule as updateMsg: an id of 1 deletes every row.
		if(id >= 1) {
			ApplicationUtil.getManageData().openSqlite();
			String sql = "delete from " + sTable + " where 1 ";
			if (id > 1) 
				sql += " and id = " + id;			
			ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sql);
			ApplicationUtil.getManageData().closeSqlite();
		}
	}
	
	
	/**
	 * 获取最近10天内未读消息
	 * @param type
	 * @return
	 */
	public static int getNoReadCount(int type) {
		ApplicationUtil.getManageData().openSqlite();
		String sqlcheck="CREATE table IF NOT EXISTS "+sTable+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,infoid TEXT, title TEXT," +
				"content TEXT,city TEXT, type TEXT,msgtype TEXT,activity TEXT, uid TEXT, utype TEXT," +
				"time TEXT,isnew TEXT,t TEXT)";
		ApplicationUtil.getManageData().mSQLiteDatabase.execSQL(sqlcheck);
		// The cutoff is the current time in seconds minus 864000 (ten days); the following steps
		// mirror getList's filters.
		int time = (int) (System.currentTimeMillis() / 1000);
		time -= (10 * 24 * 60 * 60);
		String sql = "SELECT * FROM %s where 1 ";
		if(type>1)
			sql += " and type = '"+type + "'";
		if(time>0)
			sql += " and time > '"+time + "'";
		String city;
		if(CommonUtil.strIsNull(ManageData.mConfigObject.gpsCity))
			city = ManageData.mConfigObject.sCity;
		else
			city = ManageData.mConfigObject.gpsCity  ;
		sql += " and (city=? or city='' or city=null or city='null')";
		switch (ManageData.mConfigObject.iLoginType) {
			case 0:
				sql += " and (type = '1' or type='8')";
				break;
			case 1:
				sql += " and (utype='"+ManageData.mConfigObject.iLoginType+"' or utype='"+3+"')";
				break;
			case 2:
				sql += " and (utype='"+ManageData.mConfigObject.iLoginType+"')";
				break;
		}
		if(ManageData.mConfigObject.bIsLogin)
			sql += " and (uid like ',0,' or uid like ?)";
		else
			sql += " and (uid like ',0,')";
		String t = "zs";
		if(!"http://www.app.example".equals("http://www.app.example"))
			t = "test";
		// Unlike getList, there is no grouping or paging, so duplicate ids are each counted.
		sql += " and t='"+t+"' and isnew = 0";
		sql = String.format(sql,sTable);
		String[] strArr = new String[] {String.valueOf(city)};
		if(ManageData.mConfigObject.bIsLogin)
			strArr = new String[] {String.valueOf(city), "%,"+ManageData.mConfigObject.sLoginId+",%"};
		Cursor cursor = ApplicationUtil.getManageData().mSQLiteDatabase.rawQuery(sql,strArr);
		int num = 0;
		// Both branches give the cursor's row count, which is 0 when nothing matches.
		if (cursor.getCount() < 1) {
			num = 0;
		} else {
			num = cursor.getCount();
		}
		cursor.close();
		ApplicationUtil.getManageData().closeSqlite();
		return num;
	}
	
}
