/*
 * Abstract base for database access: init reads the TYPE entry, upper-cases it and builds a
 * Db_Mysql or Db_Sqlite, whose constructors register a connection pool; callers then use _Exec,
 * _SqlResultSet and _Release.
 */
package com.pritero.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

/**
 * 
* @ClassName: Drive 
* @Description: 数据操作基类
*
 */
public abstract class Drive
{
	public String sql;
	protected static Map<String,String> db_config;
	protected static Db_PoolManager PoolManager;
	private static String Type;
	public static Drive init(Map<String,String> db_config)
	{
		// The config must contain TYPE, or this throws; a type other than MYSQL or SQLITE returns
		// null.
		String DbType=db_config.get("TYPE").toUpperCase();
		Drive db=null;
		if(DbType.equals("MYSQL"))
		{
			db=new Db_Mysql(db_config);
		}else if(DbType.equals("SQLITE")){
			db=new Db_Sqlite(db_config);
		}
		return db;
	}
	public abstract Boolean _Exec(String sql);
	public abstract ResultSet _SqlResultSet(String sql);
	public abstract void _Release();
	protected abstract void _Close(Connection conn);
	protected abstract Connection _GetConnection();
}
