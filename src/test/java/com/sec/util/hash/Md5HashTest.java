/*
 * Checks that hash128 reads only the length it is given, so three calls on one stream hash "abc",
 * then "message digest", then zero bytes, each shown as hex by ApkHash.hashToString.
 */
package com.sec.util.hash;

import static org.junit.Assert.assertEquals;

import com.sec.apk.reshash.ApkHash;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class Md5HashTest
{
	@Test
	public void successiveCallsHashSuccessivePieces() throws Exception
	{
		InputStream in = new ByteArrayInputStream("abcmessage digest".getBytes());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ApkHash.hashToString(Md5Hash.hash128(in, 3)));
		assertEquals("f96b697d7cb7938d525a2f31aaf161d0", ApkHash.hashToString(Md5Hash.hash128(in, 14)));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", ApkHash.hashToString(Md5Hash.hash128(in, 0)));
	}
}
