package com.pritero.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
* @ClassName: Db_Pool 
* @Description: 数据库连接池
*
 */
public class Db_Pool
{
	private String Host;//数据库地址
	private String Name;//数据库名称
	private String Acc;//数据库用户
	private String Pwd;//数据库密码
	private String Port;//数据库端口
	private String Charset;//数据库编码格式
	private String Auto_Conn;//数据库断线重连(true/false)
	private String Drives;//数据库驱动
	private String Url;//数据库连接字符串
	private int InUser;//正在使用的连接数量
	/**
	 * Holds returned connections in order; GetConnection takes from the front.
	 */
	private ArrayList FreeConnections = new ArrayList();//空闲的可连接对象集合
	/**
	 * Defaults to 1 when POOLSIZE is absent or empty; 0 makes every GetConnection return null.
	 */
	private int PoolSize = 1;//缓冲池对象数量最大值
	/**
	 * 
	* @Description: 从数据库连接池中获取连接
	* @return 数据库连接
	 */
	public synchronized Connection GetConnection()
	{
		Connection conn = null;
		if (FreeConnections.size() > 0)
		{
			// The recursive call's result is discarded, so a null taken from the list yields null
			// here.
			conn=(Connection)FreeConnections.remove(0);
			if(conn==null)
			{
				GetConnection();
			}
		}
		else
		{
			conn=NewConnection();
		}
		if(this.PoolSize==0 || this.PoolSize<=this.InUser)
		{
			// A connection taken from the free list or newly opened here is put back on the free
			// list rather than handed out.
			if(conn!=null)
			{
				FreeConnections.add(conn);
			}
			conn=null;
		}
		if(conn!=null)
		{
			InUser++;
		}
		return conn;
	}
	//END GetConnection
	/**
	 * 
	* @Description: 归还数据库连接给连接池
	* @param conn 数据库连接
	 */
	public synchronized void FreeConnection(Connection conn)
	{
		// Adds whatever is passed, including null, and decrements InUser even for a connection not
		// handed out by this pool.
		FreeConnections.add(conn);
		InUser--;
	}
	//END FreeConnection
	/**
	 * 
	* @Description: 所有连接退回连接池，释放数据库
	 */
	public synchronized void Release()
	{
		// Only idle connections are closed; ones still in use are left open.
		Iterator _iter=this.FreeConnections.iterator();
		try
		{
			while(_iter.hasNext())
			{
				 Connection conn=(Connection)_iter.next();
				 conn.close();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.exit(-1);
		}
		FreeConnections.clear();
	}
	//END Release
	/**
	 * 
	* @Description: 设置数据库地址
	* @param Host 数据库地址
	* @return void
	 */
	public void Set_Host(String Host)
	{
		this.Host = Host;
	}
	//END Set_Host
	/**
	 * 
	* @Description: 设置数据库名称
	* @param Name 数据库名称
	* @return void
	 */
	public void Set_Name(String Name)
	{
		this.Name = Name;
	}
	//END Set_Name
	/**
	 * 
	* @Description: 设置数据库用户
	* @param Acc 数据库用户
	 */
	public void Set_Acc(String Acc)
	{
		this.Acc = Acc;
	}
	//END Set_Acc
	/**
	 * 
	* @Description: 设置数据库密码
	* @param Pwd 数据库密码
	 */
	public void Set_Pwd(String Pwd)
	{
		this.Pwd = Pwd;
	}
	//END Set_Pwd
	/**
	 * 
	* @Description: 设置数据库端口
	* @param Port 数据库端口
	 */
	public void Set_Port(String Port)
	{
		this.Port = Port;
	}
	//END Set_Port
	/**
	 * 
	* @Description: 设置数据库编码格式
	* @param Charset 数据库编码格式
	 */
	public void Set_Charset(String Charset)
	{
		this.Charset = Charset;
	}
	//END Set_Charset
	/**
	 * 
	* @Description: 设置数据库断线重连
	* @param Auto_Conn 数据库断线重连(true/false)
	 */
	public void Set_Auto_Conn(String Auto_Conn)
	{
		this.Auto_Conn = Auto_Conn;
	}
	//END Set_Auto_Conn
	/**
	 * 
	* @Description: 设置数据库驱动
	* @param Drives 数据库驱动
	 */
	public void Set_Drives(String Drives)
	{
		this.Drives = Drives;
	}
	//END Set_Drives
	/**
	 * 
	* @Description: 设置数据库连接字符串
	* @param Url 数据库连接字符串
	 */
	public void Set_Url(String Url)
	{
		this.Url = Url;
	}
	//END Set_Url
	/**
	 * 
	* @Description: 设置连接池大小
	* @param PoolSize 连接池大小
	 */
	public void Set_PoolSize(String PoolSize)
	{
		// A non-numeric value throws NumberFormatException out of CreatePool.
		if(PoolSize!=null && !PoolSize.equals(""))
		this.PoolSize = Integer.valueOf(PoolSize);
	}
	/**
	 * 
	* @Description: 创建数据库连接
	* @return 数据库新连接
	 */
	private Connection NewConnection()
	{
		Connection conn = null;
		try
		{
			// A missing driver class or failed connect ends the process rather than returning
			// null.
			Class.forName(Drives);
			conn = DriverManager.getConnection(Url, Acc,Pwd);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.exit(-1);
		}
		return conn;
	}
}
