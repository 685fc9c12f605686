/*
 * Runs the command-line tool com.sec.apk.test.Test in the test's own process and checks what it
 * prints and writes. capture swaps System.out for a buffer around a job, main passes arguments to
 * the tool's main, and apk finds a named test APK among the test resources. The library that -u
 * builds is kept in the tool's static fields, so resetLibrary empties them before any run that has
 * to read the library from its file.
 */
package com.sec.apk.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ToolTest
{
	interface Job
	{
		void run() throws Exception;
	}

	/** Runs a job of the tool and returns what it printed. */
	static String capture(Job job) throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// UTF-8 on both the writing and the reading side, so the tool's Chinese output comes back
		// unchanged.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try
		{
			job.run();
		}
		finally
		{
			// Restored in finally so a job that throws does not leave System.out pointing at the
			// buffer.
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}

	static String main(String... args) throws Exception
	{
		return capture(() -> com.sec.apk.test.Test.main(args));
	}

	static String apk(String name) throws Exception
	{
		// Goes through getResource, so the test APKs must be files on the class path under /apk.
		return new File(ToolTest.class.getResource("/apk/" + name + ".apk").toURI()).getPath();
	}

	@Test
	public void noArgumentsPrintsUsage() throws Exception
	{
		assertTrue(main().startsWith("用法"));
	}

	@Test
	public void similarityOfResourceSimhashes() throws Exception
	{
		// Identical APKs give 1.0; a missing file gives 0.0 instead of an error.
		assertEquals("1.0", main("-s", apk("alpha"), apk("alpha")).trim());
		assertTrue(Float.parseFloat(main("-s", apk("alpha"), apk("alpha2"))) > 0.85f);
		assertTrue(Float.parseFloat(main("-s", apk("alpha"), apk("gamma"))) < 0.5f);
		assertEquals("0.0", main("-s", apk("alpha"), "missing.apk").trim());
	}

	@Test
	public void simhashCountsOneVotePerResourceFile() throws Exception
	{
		// Removes the brackets of the printed array and splits it into its 128 counts.
		String[] counts = main("-a", apk("gamma")).trim().replaceAll("[\\[\\]]", "").split(", ");
		assertEquals(128, counts.length);
		// gamma holds seven files under res/, so every count is odd and at most 7 away from 0
		for (String c : counts)
		{
			int n = Integer.parseInt(c);
			assertTrue(n % 2 != 0 && Math.abs(n) <= 7);
		}
	}

	@Test
	public void extractsIconAndHashesIt() throws Exception
	{
		String[] out = main("-e", apk("alpha")).split("\n");
		assertEquals("图标提取完毕", out[0]);
		// Parsing fails if the second line is not hex, which is all this line checks.
		new BigInteger(out[1], 16);
		try (ZipFile zf = new ZipFile(apk("alpha")))
		{
			assertArrayEquals(zf.getInputStream(zf.getEntry("res/drawable/icon.png")).readAllBytes(),
					Files.readAllBytes(new File("icon.png").toPath()));
		}
		// A file that is not an APK makes extraction report failure instead of throwing.
		assertTrue(main("-e", "../../pom.xml").startsWith("图标提取失败"));
	}

	@Test
	public void iconHashInDecimalAndHex() throws Exception
	{
		String[] last = main("-p", apk("gamma")).trim().split("\n")[1].split(" ");
		// The line holds the hash in decimal and then in hex, and the two must be the same number.
		assertEquals(new BigInteger(last[1], 16).toString(), last[0]);
		assertTrue(new File("图标/1.png").isFile());
	}

	@Test
	public void updateAddsNewMd5sOnly() throws Exception
	{
		File dir = new File("upd");
		dir.mkdirs();
		// The part after the underscore becomes apk_md5: alpha_aaa1 and alphacopy_aaa1 share aaa1,
		// so four files add three entries, two of them (aaa1, bbb2) under com.example.alpha.
		String[][] files = { { "alpha", "alpha_aaa1" }, { "alpha", "alphacopy_aaa1" }, { "alpha2", "alpha_bbb2" },
				{ "gamma", "gamma_ccc3" } };
		for (String[] f : files)
		{
			Files.copy(new File(apk(f[0])).toPath(), new File(dir, f[1] + ".apk").toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		// Deleted so the first run starts without a library file.
		new File("lib.json").delete();
		resetLibrary();
		assertTrue(main("-u", "upd", "lib.json").contains("新添加应\u753f 3丿"));
		JSONObject lib = new JSONObject(Files.readString(new File("lib.json").toPath()));
		JSONArray alpha = lib.getJSONArray("com.example.alpha");
		assertEquals(2, alpha.length());
		assertEquals("Alpha", alpha.getJSONObject(0).getString("apk_name"));
		assertEquals(128, alpha.getJSONObject(0).getString("simhash_res_new").split(",").length);
		assertEquals("ccc3", lib.getJSONArray("com.example.gamma").getJSONObject(0).getString("apk_md5"));

		// the next run reads the library back from the file it names
		resetLibrary();
		// The same folder with a trailing slash adds nothing, and the library file is left
		// unchanged.
		assertTrue(main("-u", "upd/", "lib.json").contains("新添加应\u753f 0丿"));
		assertEquals(lib.toMap(), new JSONObject(Files.readString(new File("lib.json").toPath())).toMap());
	}

	@Test
	public void updateWithDefaultsKeepsPk2svdInUtf8() throws Exception
	{
		File dir = new File(".\\待添加\\");
		dir.mkdirs();
		Files.copy(new File(apk("gamma")).toPath(), new File(dir, "gamma_ccc3.apk").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// A seed entry with a non-ASCII name checks that the tool reads and writes pk2svd in UTF-8
		// whatever the default encoding is.
		Files.writeString(new File("pk2svd").toPath(), "{\"com.example.seed\":[{\"apk_md5\":\"s1\",\"apk_name\":\"外挂\"}]}");
		// a fresh run of the tool, with an option it doesn't list, on a machine whose encoding isn't UTF-8
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1",
				"-cp", System.getProperty("java.class.path"), "com.sec.apk.test.Test", "-x").inheritIO().start();
		// Run as a separate process so -Dfile.encoding takes effect; the test expects exit code 0
		// despite the unlisted option.
		assertEquals(0, p.waitFor());
		JSONObject lib = new JSONObject(Files.readString(new File("pk2svd").toPath()));
		assertEquals("外挂", lib.getJSONArray("com.example.seed").getJSONObject(0).getString("apk_name"));
		assertEquals("ccc3", lib.getJSONArray("com.example.gamma").getJSONObject(0).getString("apk_md5"));
	}

	/** The library lives in static fields; a new run of the tool starts with them empty. */
	@SuppressWarnings("unchecked")
	private static void resetLibrary() throws Exception
	{
		// The counter of added apps, which the printed count shows.
		Field count = com.sec.apk.test.Test.class.getDeclaredField("addAppCount");
		count.setAccessible(true);
		count.setInt(null, 0);
		// The package-to-entries map that -u fills and then writes back.
		Field map = com.sec.apk.test.Test.class.getDeclaredField("pk2svdMap");
		map.setAccessible(true);
		((Map<String, Object>) map.get(null)).clear();
	}
}
