package com.sec.util.unity3d;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reader of a Unity serialized asset file (format version 14 and later) stored as a zip entry:
 * load() reads the header and the object table.
 */
public class AssetFile
{
	private final ZipFile zipFile;
	private final ZipEntry entry;
	private long dataOffset;
	private final List<ObjectPath> paths = new ArrayList<ObjectPath>();

	public AssetFile(ZipFile zipFile, ZipEntry entry)
	{
		this.zipFile = zipFile;
		this.entry = entry;
	}

	public void load() throws IOException
	{
		ByteBuffer buf;
		try (InputStream in = zipFile.getInputStream(entry))
		{
			buf = ByteBuffer.wrap(in.readAllBytes());
		}
		// header, big-endian: metadata size, file size, version, data offset, endianness
		buf.getInt();
		buf.getInt();
		int version = buf.getInt();
		dataOffset = buf.getInt() & 0xFFFFFFFFL;
		boolean bigEndian = buf.get() != 0;
		skip(buf, 3);
		if (version >= 22)
		{
			buf.getInt();
			buf.getLong();
			dataOffset = buf.getLong();
			buf.getLong();
		}
		buf.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

		// metadata: Unity version, target platform, type tree flag, types
		while (buf.get() != 0)
		{
		}
		buf.getInt();
		boolean typeTree = buf.get() != 0;
		int typeCount = buf.getInt();
		for (int i = 0; i < typeCount; i++)
		{
			int classId = buf.getInt();
			if (version >= 16)
			{
				buf.get();
			}
			if (version >= 17)
			{
				buf.getShort();
			}
			if ((version < 16 && classId < 0) || (version >= 16 && classId == 114))
			{
				skip(buf, 16);
			}
			skip(buf, 16);
			if (typeTree)
			{
				int nodeCount = buf.getInt();
				int stringSize = buf.getInt();
				skip(buf, nodeCount * (version >= 19 ? 32 : 24) + stringSize);
				if (version >= 21)
				{
					skip(buf, buf.getInt() * 4);
				}
			}
		}

		// object table
		int objectCount = buf.getInt();
		for (int i = 0; i < objectCount; i++)
		{
			buf.position((buf.position() + 3) & ~3);
			buf.getLong();
			if (version >= 22)
			{
				buf.getLong();
			}
			else
			{
				buf.getInt();
			}
			paths.add(new ObjectPath(buf.getInt() & 0xFFFFFFFFL));
			buf.getInt();
			skip(buf, (version < 16 ? 2 : 0) + (version < 17 ? 2 : 0) + (version == 15 || version == 16 ? 1 : 0));
		}
	}

	private static void skip(ByteBuffer buf, int n)
	{
		buf.position(buf.position() + n);
	}

	/**
	 * The objects in table order.
	 */
	public List<ObjectPath> getPaths()
	{
		return paths;
	}

	/**
	 * A new stream of the entry, positioned at the start of the object data.
	 */
	public InputStream getInputStream() throws IOException
	{
		InputStream in = zipFile.getInputStream(entry);
		in.skipNBytes(dataOffset);
		return in;
	}
}
