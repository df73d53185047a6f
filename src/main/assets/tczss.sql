-- Schema of tczss.db, the SQLite file that TczssActivity copies to the app's databases folder on
-- first start. Rebuild with: sqlite3 tczss.db < tczss.sql
CREATE TABLE push_msg_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, infoid TEXT, title TEXT,
	content TEXT, city TEXT, type TEXT, msgtype TEXT, activity TEXT, uid TEXT, utype TEXT,
	time TEXT, isnew TEXT, t TEXT);
CREATE TABLE tczss_search_history (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,
	icon TEXT, type INTEGER);
CREATE TABLE tczss_navigation (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT,
	type INTEGER);
CREATE TABLE tczss_navigation_cat (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, icon TEXT);
