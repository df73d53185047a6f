/*
 * Stand-in for the app's web API backend (its data side), written for this project from the
 * app's runnables; not the real service. Holds the data in memory, as tables of rows
 * (name -> list of field maps), loaded from seed.json; includes the small JSON reader/writer
 * the stand-in uses.
 */
package com.pritero.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();

	/** Seed from the class path (/seed.json), else from stubs/backend/seed.json under the working directory. */
	@SuppressWarnings("unchecked")
	static Store load() throws IOException {
		InputStream in = Store.class.getResourceAsStream("/seed.json");
		if (in == null) {
			in = new FileInputStream(new File("stubs/backend/seed.json"));
		}
		String text;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			text = new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
		Store store = new Store();
		Map<String, Object> root = (Map<String, Object>) parse(text);
		for (Map.Entry<String, Object> e : root.entrySet()) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Object row : (List<Object>) e.getValue()) {
				rows.add((Map<String, Object>) row);
			}
			store.tables.put(e.getKey(), rows);
		}
		return store;
	}

	List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** First row of the table whose field, as text, equals value; null if none. */
	Map<String, Object> find(String table, String field, Object value) {
		String v = str(value);
		for (Map<String, Object> row : table(table)) {
			if (str(row.get(field)).equals(v)) {
				return row;
			}
		}
		return null;
	}

	/** Adds the row with the next free id and returns it. */
	Map<String, Object> insert(String table, Map<String, Object> row) {
		long max = 0;
		for (Map<String, Object> r : table(table)) {
			max = Math.max(max, num(r.get("id")));
		}
		Map<String, Object> stored = new LinkedHashMap<String, Object>();
		stored.put("id", max + 1);
		stored.putAll(row);
		table(table).add(stored);
		return stored;
	}

	static String str(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) {
			return String.valueOf(((Double) o).longValue());
		}
		return String.valueOf(o);
	}

	static double dbl(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		try {
			return (long) Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- JSON ----

	static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object v : (List<Object>) o) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, v);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(str(o));
		} else {
			quote(sb, String.valueOf(o));
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	static Object parse(String text) {
		int[] pos = { 0 };
		Object v = value(text, pos);
		skip(text, pos);
		if (pos[0] != text.length()) {
			throw new IllegalArgumentException("trailing text at " + pos[0]);
		}
		return v;
	}

	private static void skip(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
			pos[0]++;
		}
	}

	private static Object value(String s, int[] pos) {
		skip(s, pos);
		char c = s.charAt(pos[0]);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			pos[0]++;
			skip(s, pos);
			if (s.charAt(pos[0]) == '}') {
				pos[0]++;
				return map;
			}
			while (true) {
				skip(s, pos);
				String key = (String) value(s, pos);
				skip(s, pos);
				expect(s, pos, ':');
				map.put(key, value(s, pos));
				skip(s, pos);
				if (s.charAt(pos[0]) == ',') {
					pos[0]++;
					continue;
				}
				expect(s, pos, '}');
				return map;
			}
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			pos[0]++;
			skip(s, pos);
			if (s.charAt(pos[0]) == ']') {
				pos[0]++;
				return list;
			}
			while (true) {
				list.add(value(s, pos));
				skip(s, pos);
				if (s.charAt(pos[0]) == ',') {
					pos[0]++;
					continue;
				}
				expect(s, pos, ']');
				return list;
			}
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			pos[0]++;
			while (true) {
				char ch = s.charAt(pos[0]++);
				if (ch == '"') {
					return sb.toString();
				}
				if (ch != '\\') {
					sb.append(ch);
					continue;
				}
				char esc = s.charAt(pos[0]++);
				switch (esc) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
					pos[0] += 4;
					break;
				default: sb.append(esc);
				}
			}
		}
		for (String word : new String[] { "true", "false", "null" }) {
			if (s.startsWith(word, pos[0])) {
				pos[0] += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = pos[0];
		while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) {
			pos[0]++;
		}
		String n = s.substring(start, pos[0]);
		if (n.isEmpty()) {
			throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
		}
		if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) {
			return Long.valueOf(n);
		}
		return Double.valueOf(n);
	}

	private static void expect(String s, int[] pos, char c) {
		if (s.charAt(pos[0]) != c) {
			throw new IllegalArgumentException("expected '" + c + "' at " + pos[0]);
		}
		pos[0]++;
	}
}
