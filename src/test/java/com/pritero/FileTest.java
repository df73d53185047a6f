/*
 * Checks FileSplit and FileMerge as a pair, plus FileWriters' write and read helpers. All files
 * live in a JUnit temporary folder that is removed after each test. FileMerge is driven through
 * reflection, calling its private getFileAttribute and then CombFile on the same instance after
 * setDir.
 */
package com.pritero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritero.file.FileMerge;
import com.pritero.file.FileSplit;
import com.pritero.file.FileWriters;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Split a file and merge it back; write and read text. */
public class FileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void splitThenMergeGivesSameBytes() throws Exception {
		File parts = tmp.newFolder("parts");
		File out = tmp.newFolder("out");
		byte[] data = new byte[11700]; // 12 pieces of 1000 bytes, the last 700
		// The fixed seed makes the random bytes the same on every run, so a failure can be
		// repeated.
		new Random(43).nextBytes(data);
		File src = new File(parts, "data.bin");
		Files.write(src.toPath(), data);

		assertTrue(new FileSplit().separatorFile(src.getPath(), 1000));
		assertTrue(src.delete()); // the merge takes every file in its input folder
		// Once the source is deleted, only the pieces FileSplit wrote are left in the folder, so
		// this count is theirs alone.
		assertEquals(12, parts.list().length);

		FileMerge merge = new FileMerge();
		merge.setDir(parts.getPath() + File.separator, out.getPath() + File.separator);
		// FileMerge has no public merge call: run its two private steps.
		call(merge, "getFileAttribute");
		assertEquals(true, call(merge, "CombFile"));
		// The result is looked for as data.bin in the output folder. So the merge must restore the
		// source's name, and its bytes must equal the original exactly.
		assertArrayEquals(data, Files.readAllBytes(new File(out, "data.bin").toPath()));
	}

	@Test
	public void writeThenReadText() throws Exception {
		String path = new File(tmp.getRoot(), "log.txt").getPath();
		FileWriters.writeFileByNews(path, "old line");
		// The second writeFileByNews must replace the file, since "old line" must not appear in
		// the reads below.
		FileWriters.writeFileByNews(path, "first line");
		FileWriters.writeFileByAdd(path, "second line");
		assertArrayEquals(new String[] { "first line", "second line" }, FileWriters.readFileByLine(path));
		// The expected string shows that readFileByString joins the lines with nothing between
		// them.
		assertEquals("first linesecond line", FileWriters.readFileByString(path));
	}

	private static Object call(FileMerge m, String name) throws Exception {
		Method method = FileMerge.class.getDeclaredMethod(name);
		// setAccessible allows the call to a private method. invoke returns the method's result
		// boxed, or null for a void method.
		method.setAccessible(true);
		return method.invoke(m);
	}
}
