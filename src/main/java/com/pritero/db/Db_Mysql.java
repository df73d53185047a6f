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
* @ClassName: Db_Mysql 
* @Description: Mysql数据库操作类
*
 */
public class Db_Mysql extends Drive
{
	//Mysql驱动
	private String Mysql_Drives="com.mysql.jdbc.Driver";
	//数据库连接循环池
	private Db_PoolManager PoolManager;
	//数据库连接池名称
	private String Name;
	//数据库参数
	private Map<String,String> db_config;
	/**
	 * 
	* @Description: 构造
	* @param db_config 配置参数
	 */
	public Db_Mysql(Map<String,String> db_config)
	{
		//初始化Mysql数据库连接
		MysqlInit(db_config);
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
		// Records the statement in the shared sql field, so the field holds the last statement run
		// by this instance.
		this.sql=sql;
		Boolean result=false;
		Connection conn=null;
		try
		{
			// Any failure here is printed and the method returns false.
			conn=_GetConnection();
			try (Statement statement = conn.createStatement())
			{
				// The result is true only when the statement produced a result set; an update or
				// insert returns false even on success.
				result = statement.execute(this.sql);
			}
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			result=false;
		}
		// The connection goes back to the pool after the Statement is closed.
		_Close(conn);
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
		this.sql=sql;
		ResultSet rs=null;
		Connection conn=null;
		try
		{
			conn=_GetConnection();
			// The rows are copied into a disconnected result set before the connection is handed
			// back to the pool.
			try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet src = ps.executeQuery())
			{
				CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
				crs.populate(src);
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
	* @Description: 初始化Mysql数据库连接
	* @param db_config 数据库连接参数
	 */
	private void MysqlInit(Map<String,String> db_config)
	{
		this.db_config=db_config;
		// Writes DRIVES and URL into the caller's map, so the map passed in must be mutable and is
		// changed.
		this.db_config.put("DRIVES",Mysql_Drives);//添加
		String url = "jdbc:mysql://" + db_config.get("HOST") + ":" + db_config.get("PORT") + "/" + db_config.get("NAME") + "?autoReconnect=" + db_config.get("AUTO_CONN") + "&useUnicode=true&characterEncoding=" + db_config.get("CHARSET");
		this.db_config.put("URL",url);//添加
		PoolManager=Db_PoolManager.GetInstance();
		PoolManager.CreatePool(db_config);
		// The pool is registered under NAME, so two configurations with the same NAME replace one
		// another in the shared manager.
		Name=db_config.get("NAME");
	}
}
