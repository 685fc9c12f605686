/*
 * Builds Unity serialized asset files in memory for each format version the reader handles, and
 * checks that AssetFile.load finds every object's length and that its stream starts at the data.
 * assetFile writes the layout load expects, field for field; writeZip stores the result as a zip
 * entry, and FixedPathsTest uses both to make input for the tool.
 */
package com.sec.util.unity3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class AssetFileTest
{
	/**
	 * A Unity serialized file of the given version: two types with type trees, then one object per
	 * piece of data, stored one after another from the data offset.
	 */
	public static byte[] assetFile(int version, boolean bigEndian, byte[]... objects)
	{
		// Four ints plus the endian byte and 3 padding bytes make 20; from version 22 an int and
		// three longs add 28, giving 48.
		int header = version >= 22 ? 48 : 20;
		ByteBuffer meta = ByteBuffer.allocate(4096).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		// A null-terminated version string, the platform int, a type-tree flag of 1, and a count
		// of two types.
		meta.put("2019.4.1f1\0".getBytes()).putInt(13).put((byte) 1).putInt(2);
		// The second class id is -1 below version 16 and 114 from 16 on, which are the cases where
		// load skips 16 extra bytes; that is why 32 bytes are written for it.
		for (int classId : new int[] { 1, version < 16 ? -1 : 114 })
		{
			meta.putInt(classId);
			if (version >= 16)
			{
				meta.put((byte) 0);
			}
			if (version >= 17)
			{
				meta.putShort((short) -1);
			}
			meta.put(new byte[classId == 1 ? 16 : 32]);
			// Two nodes and 10 string bytes: at version 19 and later that is 2 * 32 + 10 = 74
			// bytes, before that 2 * 24 + 10 = 58.
			meta.putInt(2).putInt(10).put(new byte[2 * (version >= 19 ? 32 : 24) + 10]);
			if (version >= 21)
			{
				meta.putInt(1).putInt(0);
			}
		}
		meta.putInt(objects.length);
		int start = 0;
		for (byte[] o : objects)
		{
			// Pads relative to the start of the file, because load aligns buf.position(), which
			// counts from the file's first byte.
			while ((header + meta.position()) % 4 != 0)
			{
				meta.put((byte) 0);
			}
			meta.putLong(start + 1);
			if (version >= 22)
			{
				meta.putLong(start);
			}
			else
			{
				meta.putInt(start);
			}
			// Object length, then type index 0; load keeps only the length.
			meta.putInt(o.length).putInt(0);
			meta.put(new byte[(version < 16 ? 2 : 0) + (version < 17 ? 2 : 0) + (version == 15 || version == 16 ? 1 : 0)]);
			start += o.length;
		}
		// The data offset is rounded up to 16: for example a 20-byte header with 185 metadata
		// bytes gives 205 + 15 = 220, and 220 & ~15 = 208.
		int dataOffset = (header + meta.position() + 15) & ~15;
		ByteBuffer file = ByteBuffer.allocate(dataOffset + start);
		// The header is always big-endian, as ByteBuffer starts out, matching load's reads before
		// it switches byte order.
		file.putInt(meta.position()).putInt(dataOffset + start).putInt(version).putInt(dataOffset);
		file.put((byte) (bigEndian ? 1 : 0)).put(new byte[3]);
		if (version >= 22)
		{
			file.putInt(meta.position()).putLong(dataOffset + start).putLong(dataOffset).putLong(0);
		}
		// The metadata is copied in the byte order chosen above, and moving to dataOffset leaves
		// the padding as zeros.
		file.put(meta.array(), 0, meta.position()).position(dataOffset);
		for (byte[] o : objects)
		{
			file.put(o);
		}
		return file.array();
	}

	/** Writes the asset file into a new zip at zipPath under entryName. */
	public static void writeZip(File zipPath, String entryName, byte[] asset) throws Exception
	{
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath)))
		{
			out.putNextEntry(new ZipEntry(entryName));
			out.write(asset);
		}
	}

	@Test
	public void readsObjectTableOfEachFormatVersion() throws Exception
	{
		File zip = new File("asset.zip");
		// Versions 14 to 22 in both byte orders, with an empty object in the middle of the table.
		for (int version = 14; version <= 22; version++)
		{
			for (boolean bigEndian : new boolean[] { false, true })
			{
				writeZip(zip, "a", assetFile(version, bigEndian, "first".getBytes(), new byte[0], "xyz".getBytes()));
				try (ZipFile zf = new ZipFile(zip))
				{
					AssetFile af = new AssetFile(zf, zf.getEntry("a"));
					af.load();
					List<Long> lengths = new ArrayList<Long>();
					for (ObjectPath p : af.getPaths())
					{
						lengths.add(p.getLength());
					}
					assertEquals("version " + version, List.of(5L, 0L, 3L), lengths);
					try (InputStream in = af.getInputStream())
					{
						// The objects sit back to back from the data offset, so the stream holds
						// "first" followed directly by "xyz".
						assertArrayEquals("firstxyz".getBytes(), in.readAllBytes());
					}
				}
			}
		}
		zip.delete();
	}
}
