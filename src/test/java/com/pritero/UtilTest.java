/*
 * Tests Config against an ini file written to a temp folder. It also tests ChangeCharset's encode
 * check and its ISO-8859-1 conversion.
 */
package com.pritero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.pritero.util.ChangeCharset;
import com.pritero.util.Config;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Config reads config.ini; ChangeCharset converts and checks text. */
public class UtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configReadsSectionsAndKeys() throws Exception {
		// The text has a comment line, lower-case section and key names, and a trailing # comment
		// after a value. The asserts below therefore show that comments are dropped, values are
		// trimmed, and sections and keys are looked up in upper case.
		String ini = "# 数据库\n[db]\ntype = sqlite\npath = /data/app.db   # 文件\n[shop]\nname = 川菜馆\n";
		Files.write(new File(tmp.getRoot(), "config.ini").toPath(), ini.getBytes(StandardCharsets.UTF_8));
		new Config().init(tmp.getRoot().getPath());
		assertEquals("sqlite", Config.getConfig("DB", "TYPE"));
		assertEquals("/data/app.db", Config.getConfig("DB", "PATH"));
		assertEquals("川菜馆", Config.getConfig("SHOP", "NAME"));
		// A key missing from its section gives null, not an empty string.
		assertEquals(null, Config.getConfig("DB", "NAME"));
	}

	@Test
	public void charsetConversionRoundTrip() throws Exception {
		assertTrue(ChangeCharset.checkEncode("川菜馆", ChangeCharset.charEnum.GBK));
		// ISO-8859-1 cannot encode these Chinese chars, so the check is false there, while GBK
		// covers them.
		assertFalse(ChangeCharset.checkEncode("川菜馆", ChangeCharset.charEnum.ISO_8859_1));
		String text = "川菜馆 Café";
		// The round trip below goes through the default charset. Where that charset cannot hold
		// the text, the test is skipped rather than failed.
		assumeTrue(Charset.defaultCharset().newEncoder().canEncode(text));
		// toISO_8859_1 keeps the text's bytes one char each, so they convert back unchanged.
		String latin = ChangeCharset.toISO_8859_1(text);
		assertEquals(text, new String(latin.getBytes("ISO-8859-1"), Charset.defaultCharset()));
	}
}
