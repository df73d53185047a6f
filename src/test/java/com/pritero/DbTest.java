/*
 * Exercises Drive against a real SQLite file and against a MySQL-protocol server. Drive.init picks
 * the backend from the TYPE key of a config map. Then _Exec runs statements, _SqlResultSet reads
 * rows, and _Release ends the session. The SQLite test also takes connections straight from
 * Db_PoolManager under the NAME given to Drive, checking the POOLSIZE limit. The server test reads
 * its connection settings from system properties or the environment, so it needs a reachable
 * server.
 */
package com.pritero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pritero.db.Db_PoolManager;
import com.pritero.db.Drive;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Drive.init → Db_Sqlite / Db_Mysql, exec and query through the pool. */
public class DbTest {

	@Test
	public void sqliteExecAndQuery() throws Exception {
		// A new temp file gives each run an empty database. deleteOnExit removes it when the JVM
		// ends.
		File f = File.createTempFile("j43", ".db");
		f.deleteOnExit();
		Map<String, String> c = new HashMap<>();
		c.put("TYPE", "sqlite");
		c.put("NAME", "j43_sqlite");
		c.put("PATH", f.getPath());
		c.put("POOLSIZE", "1");
		Drive db = Drive.init(c);
		db._Exec("CREATE TABLE shop (id INTEGER PRIMARY KEY, name TEXT)");
		db._Exec("INSERT INTO shop (id, name) VALUES (7, '川菜馆')");
		ResultSet rs = db._SqlResultSet("SELECT name FROM shop WHERE id = 7");
		// Reading back the same Chinese text shows the value survived both the insert and the read
		// without a charset change.
		assertEquals("川菜馆", rs.next() ? rs.getString(1) : null);
		assertFalse(rs.next());

		// POOLSIZE 1: one connection out at a time.
		Db_PoolManager pools = Db_PoolManager.GetInstance();
		Connection held = pools.GetConnection("j43_sqlite");
		assertNotNull(held);
		// With POOLSIZE 1 and that one connection held here, a second request returns null instead
		// of handing out another.
		assertNull(pools.GetConnection("j43_sqlite"));
		// The held connection goes back under the same pool name before _Release, so no connection
		// is still out when the session ends.
		pools.FreeConnection("j43_sqlite", held);
		db._Release();
	}

	@Test
	public void mariadbExecAndQuery() throws Exception {
		Map<String, String> c = new HashMap<>();
		c.put("TYPE", "MYSQL");
		c.put("HOST", setting("host", "127.0.0.1"));
		c.put("PORT", setting("port", "3306"));
		c.put("NAME", setting("name", "pritero_test"));
		c.put("ACC", setting("user", "pritero"));
		c.put("PWD", setting("password", "pritero"));
		c.put("CHARSET", "utf8");
		c.put("AUTO_CONN", "true");
		Drive db = Drive.init(c);
		// Dropping first lets a run start clean even when an earlier run stopped before its own
		// DROP at the end.
		db._Exec("DROP TABLE IF EXISTS j43_shop");
		// The table is utf8mb4 while the connection asks for utf8. The Chinese names inserted here
		// fit in both.
		db._Exec("CREATE TABLE j43_shop (id INT PRIMARY KEY, name VARCHAR(20)) DEFAULT CHARSET=utf8mb4");
		db._Exec("INSERT INTO j43_shop (id, name) VALUES (7, '川菜馆'), (8, '茶馆')");
		ResultSet rs = db._SqlResultSet("SELECT name FROM j43_shop ORDER BY id");
		assertEquals("川菜馆", rs.next() ? rs.getString(1) : null);
		assertEquals("茶馆", rs.next() ? rs.getString(1) : null);
		assertFalse(rs.next());
		db._Exec("DROP TABLE j43_shop");
		db._Release();
	}

	/** System property pritero.db.KEY, else env PRITERO_DB_KEY, else the default. */
	private static String setting(String key, String def) {
		String v = System.getProperty("pritero.db." + key);
		if (v == null) {
			// For example, key "host" is looked up as the property pritero.db.host and then as the
			// variable PRITERO_DB_HOST.
			v = System.getenv("PRITERO_DB_" + key.toUpperCase());
		}
		return v != null ? v : def;
	}
}
