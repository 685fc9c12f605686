/*
 * Replacement for the external image-hash program that stubs/run starts: prints the image's
 * perceptual hash, computed by JImageHash, as one line of hex.
 */
import dev.brachtendorf.jimagehash.hashAlgorithms.PerceptiveHash;

import java.io.File;
import java.io.IOException;

public class PhashRun
{
	public static void main(String[] args) throws IOException
	{
		System.out.println(new PerceptiveHash(64).hash(new File(args[0])).getHashValue().toString(16));
	}
}
