package com.pritero.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * 
* @ClassName: Db_Sqlite 
* @Description: Sqlite数据库操作类
*
 */
public class Db_Sqlite extends Drive
{
	private String Sqlite_Drives="org.sqlite.JDBC";//Sqlite驱动
	//数据库连接循环池
	private Db_PoolManager PoolManager;
	//数据库连接池名称
	private String Name;
	//数据库参数
	private Map<String,String> db_config;
	/**
	 * 
	* @Title: Db_Sqlite
	* @Description: 构造
	* @param db_config 配置参数
	 */
	public Db_Sqlite(Map<String,String> db_config)
	{
		//初始化Sqlite数据库连接
		SqliteInit(db_config);
	}
	/**
	 * （非 Javadoc）
	* @Title: _Exec
	* @Description: 执行SQL语句
	* @param sql sql语句
	* @return true/false
	* @see com.pritero.db.Drive#_Exec(java.lang.String)
	 */
	public Boolean _Exec(String sql)
	{
		this.sql=sql;
		Boolean result=false;
		Connection conn=null;
		try
		{
			conn=_GetConnection();
			try (Statement statement = conn.createStatement())
			{
				result = statement.execute(this.sql);
			}
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			result=false;
		}
		finally
		{
			if (conn != null)
			{
				_Close(conn);
			}
		}
		return result;
	}
	/**
	 * （非 Javadoc）
	* @Title: _SqlResultSet
	* @Description: 执行SQL语句返回结果集
	* @param sql sql语句
	* @return rs 数据结果集
	* @see com.pritero.db.Drive#_SqlResultSet(java.lang.String)
	 */
	public ResultSet _SqlResultSet(String sql)
	{
		// Records the statement in the shared sql field, so the field holds the last statement run
		// by this instance.
		this.sql=sql;
		ResultSet rs=null;
		Connection conn=null;
		try
		{
			// Any failure here ends the whole process through System.exit, so callers never see an
			// exception.
			conn=_GetConnection();
			// The rows are copied into a cached set before the connection is returned to the pool.
			try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet live = ps.executeQuery())
			{
				CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
				crs.populate(live);
				rs = crs;
			}
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			System.exit(-1);
		}
		_Close(conn);
		return rs;
	}
	/**
	 * （非 Javadoc）
	* @Title: _Release
	* @Description: 释放资源
	* @see com.pritero.db.Drive#_Release()
	 */
	public void _Release()
	{
		PoolManager.Release();
	}
	/**
	 * （非 Javadoc）
	* @Title: _Close
	* @Description: 关闭连接
	* @param conn 数据库连接
	* @see com.pritero.db.Drive#_Close(java.sql.Connection)
	 */
	protected void _Close(Connection conn)
	{
		PoolManager.FreeConnection(Name,conn);
	}
	/**
	 * （非 Javadoc）
	* @Title: _GetConnection
	* @Description: 获取数据库连接
	* @return 数据库连接
	* @see com.pritero.db.Drive#_GetConnection()
	 */
	protected Connection _GetConnection()
	{
		return PoolManager.GetConnection(Name);
	}
	/**
	 * 
	* @Title: SqliteInit
	* @Description: 初始化Sqlite数据库连接
	* @param db_config 数据库连接参数
	 */
	private void SqliteInit(Map<String,String> db_config)
	{
		this.db_config=db_config;
		// Writes DRIVES and URL into the caller's map, so the map passed in must be mutable.
		this.db_config.put("DRIVES",Sqlite_Drives);
		// Example: PATH=/data/app.db gives jdbc:sqlite:/data/app.db; NAME is still needed as the
		// pool key.
		String url = "jdbc:sqlite:" + db_config.get("PATH");
		this.db_config.put("URL",url);
		PoolManager=Db_PoolManager.GetInstance();
		PoolManager.CreatePool(db_config);
		// With no NAME entry the pool is stored under null, and the Hashtable put throws
		// NullPointerException.
		Name=db_config.get("NAME");
	}
}
