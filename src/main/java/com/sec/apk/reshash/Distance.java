package com.sec.apk.reshash;

public class Distance
{
	/**
	 * Cosine similarity of two vectors of the same length; identical vectors give 1.
	 */
	public static float cosine(int[] a, int[] b)
	{
		double dot = 0, normA = 0, normB = 0;
		for (int i = 0; i < a.length; i++)
		{
			dot += (double) a[i] * b[i];
			normA += (double) a[i] * a[i];
			normB += (double) b[i] * b[i];
		}
		return (float) (dot / Math.sqrt(normA * normB));
	}
}
