package com.sec.util.unity3d;

/**
 * One object of a Unity serialized asset file's object table.
 */
public class ObjectPath
{
	private final long length;

	public ObjectPath(long length)
	{
		this.length = length;
	}

	/**
	 * The object's byte length in the data section.
	 */
	public long getLength()
	{
		return length;
	}
}
