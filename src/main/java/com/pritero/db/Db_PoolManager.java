package com.pritero.db;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * 
* @ClassName: Db_PoolManager 
* @Description: 数据库连接池管理
*
 */
public class Db_PoolManager
{
	private Hashtable Pools = new Hashtable();//数据库连接堆
	private static Db_PoolManager instance;//数据库连接池管理静态参数
	/**
	 * 
	* @Description: 获取数据库连接
	* @param name 数据库连接名称
	* @return conn 数据库连接
	 */
	public synchronized Connection GetConnection(String name)
	{
		Db_Pool Pool=(Db_Pool)Pools.get(name);
		// An unknown name gives a NullPointerException here, unlike FreeConnection, which ignores
		// it.
		Connection conn = Pool.GetConnection();
		return conn;
	}
	//END GetConnection
	/**
	 * 
	* @Description:  创建数据库连接池
	* @param db_config 数据库参数
	 */
	public void CreatePool(Map<String,String> db_config)
	{
		Db_Pool Pool = new Db_Pool();
		Pool.Set_Host(db_config.get("HOST"));
		Pool.Set_Name(db_config.get("NAME"));
		Pool.Set_Acc(db_config.get("ACC"));
		Pool.Set_Pwd(db_config.get("PWD"));
		Pool.Set_Port(db_config.get("PORT"));
		Pool.Set_Charset(db_config.get("CHARSET"));
		Pool.Set_Auto_Conn(db_config.get("AUTO_CONN"));
		Pool.Set_Drives(db_config.get("DRIVES"));
		Pool.Set_Url(db_config.get("URL"));
		Pool.Set_PoolSize(db_config.get("POOLSIZE"));
		// A second pool with the same NAME replaces the first without releasing its connections.
		Pools.put(db_config.get("NAME"),Pool);
		System.out.println(db_config.get("NAME") + " Create Pool Success!!");
	}
	//END CreatePool
	/**
	 * 
	* @Description: 连接释放
	* @param name 数据库连接名称
	* @param conn 数据库连接
	 */
	public void FreeConnection(String name, Connection conn)
	{
		Db_Pool Pool=(Db_Pool)Pools.get(name);
		if (Pool != null)
		Pool.FreeConnection(conn);
	}
	//END FreeConnection
	/**
	 * 
	* @Description: 关闭所有数据库连接池，释放数据库
	 */
	public synchronized void Release()
	{
		Iterator _iter=Pools.entrySet().iterator();
		while(_iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) _iter.next();
			Db_Pool Pool=(Db_Pool)entry.getValue();
			// Closes idle connections of every registered pool, not only the caller's, then
			// forgets all pools.
			Pool.Release();
		}
		Pools.clear();
	}
	//END Release
	/**
	 * 
	* @Description: 获取实例（静态单例模式）
	* @return instance 数据库连接池管理
	 */
	public static synchronized Db_PoolManager GetInstance()
	{
		// Lazy singleton; the method lock keeps two threads from each creating one.
		if (instance == null)
		{
			instance = new Db_PoolManager();
		}
		return instance;
	}
	//END GetInstance
}
