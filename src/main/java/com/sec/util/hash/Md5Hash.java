package com.sec.util.hash;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;

public class Md5Hash
{
	/**
	 * Reads exactly length bytes from in and returns their MD5 as 128 bits: bit i is bit i % 8 of
	 * digest byte i / 8, as BitSet.valueOf gives it. Successive calls on one stream hash successive
	 * pieces.
	 */
	public static BitSet hash128(InputStream in, long length) throws IOException
	{
		MessageDigest md5;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		byte[] buffer = new byte[8192];
		while (length > 0)
		{
			int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
			if (n < 0)
			{
				throw new EOFException();
			}
			md5.update(buffer, 0, n);
			length -= n;
		}
		return BitSet.valueOf(md5.digest());
	}
}
