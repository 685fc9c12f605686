/*
 * Tests two jobs of the tool that read and write fixed absolute paths. Each test first notes the
 * topmost part of those paths that does not exist yet, then creates its inputs, runs the job
 * through ToolTest.capture and in finally deletes only what it made, so folders and files that
 * existed before are left in place.
 */
package com.sec.apk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sec.util.unity3d.AssetFileTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * groupSimilarApks and hashAssetObjects read the fixed paths that the tool names; these tests make
 * them and remove what they made.
 */
public class FixedPathsTest
{
	/** The topmost folder or file on the way to f that doesn't exist yet, or null. */
	private static File firstMissing(File f)
	{
		File top = null;
		// Walks up from f while the path is missing, so top ends as the highest missing ancestor,
		// or stays null when f already exists.
		for (File p = f.getAbsoluteFile(); p != null && !p.exists(); p = p.getParentFile())
		{
			top = p;
		}
		return top;
	}

	private static void delete(File top) throws Exception
	{
		// A null top means everything already existed, so nothing is deleted.
		if (top != null && top.exists())
		{
			try (Stream<Path> walk = Files.walk(top.toPath()))
			{
				// Reverse order puts children before their parents, so each folder is empty by the
				// time it is deleted.
				walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void groupSimilarApksGroupsCopies() throws Exception
	{
		File samples = new File("/Users/user/Downloads/游戏作弊应用APP样本");
		File result = new File("/Users/user/Downloads/ApkHashResult.txt");
		File madeSamples = firstMissing(samples);
		File madeResult = firstMissing(result);
		try
		{
			// The copy in a subfolder and the text file check that the job searches subfolders and
			// groups only the APKs.
			new File(samples, "sub").mkdirs();
			Files.copy(new File(ToolTest.apk("alpha")).toPath(), new File(samples, "alpha.apk").toPath());
			Files.copy(new File(ToolTest.apk("alpha2")).toPath(), new File(samples, "sub/alpha2.apk").toPath());
			Files.copy(new File(ToolTest.apk("gamma")).toPath(), new File(samples, "gamma.apk").toPath());
			Files.write(new File(samples, "notes.txt").toPath(), "not an apk".getBytes());
			ToolTest.capture(com.sec.apk.test.Test::groupSimilarApks);

			String[] sections = Files.readString(result.toPath())
					.split("\n@@=+@@\n");
			// The result file has three sections split by lines of @@, = and @@.
			assertEquals(3, sections.length);
			// the copies stand in one group; gamma, last in the map's order, heads its own
			assertEquals("#\nalpha.apk\nalpha2.apk\n#\ngamma.apk\n", sections[0].replaceAll("#+", "#"));
			assertEquals(2, sections[1].split("\t\t\t").length - 1);
			assertEquals(3, sections[2].trim().split("\n").length);
		}
		finally
		{
			delete(madeSamples);
			delete(madeResult);
		}
	}

	@Test
	public void hashAssetObjectsHashesEachObjectOfTheAssetFile() throws Exception
	{
		File zip = new File("/Users/user/Downloads/apk/unity3d/fd4083b2491c71f4fb8688dee9915acc");
		File made = firstMissing(zip);
		try
		{
			zip.getParentFile().mkdirs();
			AssetFileTest.writeZip(zip, "assets/bin/Data/1d43d55afc0a92e43b230c5f71e4463f",
					AssetFileTest.assetFile(17, false, "abc".getBytes(), new byte[0], "message digest".getBytes()));
			// One length line and one MD5 line for each object, in table order: "abc" gives 3 and
			// "message digest" gives 14, while the empty middle object gives no lines at all.
			assertEquals("3\n900150983cd24fb0d6963f7d28e17f72\n14\nf96b697d7cb7938d525a2f31aaf161d0\n",
					ToolTest.capture(com.sec.apk.test.Test::hashAssetObjects));
		}
		finally
		{
			delete(made);
		}
	}
}
