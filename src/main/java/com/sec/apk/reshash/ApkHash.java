package com.sec.apk.reshash;

import com.sec.util.hash.Md5Hash;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

public class ApkHash
{
	/**
	 * Resource simhash of an APK: every file under res/ and assets/ adds +1 at position i where
	 * bit i of its MD5 is set, and -1 where it is not.
	 */
	public static int[] calApkHash(String apkPath) throws IOException, ParserConfigurationException
	{
		int[] simHash = new int[128];
		try (ZipFile zf = new ZipFile(apkPath))
		{
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry ze = entries.nextElement();
				String name = ze.getName();
				if (ze.isDirectory() || !(name.startsWith("res/") || name.startsWith("assets/")))
				{
					continue;
				}
				try (InputStream in = zf.getInputStream(ze))
				{
					BitSet bs = Md5Hash.hash128(in, ze.getSize());
					for (int i = 0; i < 128; i++)
					{
						simHash[i] += bs.get(i) ? 1 : -1;
					}
				}
			}
		}
		return simHash;
	}

	/**
	 * The 32 lower-case hex digits of a 128-bit hash from Md5Hash.hash128.
	 */
	public static String hashToString(BitSet hash)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : Arrays.copyOf(hash.toByteArray(), 16))
		{
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
