/*
 * Stand-in for the outside apkUtil library's IconUtil: copies one entry of an APK to a file.
 */
package com.sinaapp.msdxblog.apkUtil.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IconUtil
{
	public static void extractFileFromApk(String apkPath, String entryName, String outPath) throws IOException
	{
		try (ZipFile zf = new ZipFile(apkPath))
		{
			ZipEntry ze = zf.getEntry(entryName);
			if (ze == null)
			{
				throw new FileNotFoundException(entryName + " not in " + apkPath);
			}
			File out = new File(outPath).getAbsoluteFile();
			out.getParentFile().mkdirs();
			try (InputStream in = zf.getInputStream(ze))
			{
				Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
