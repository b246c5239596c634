/*
 * Reads parameters by index with unchecked casts. getInt and getFloat take any Number, so a Float
 * read as an int truncates toward zero: 200.9f gives 200.
 */
package com.fp.NativeBridge;

/**
 * A message between the app and the native side: a list of parameters (String, Integer, Float).
 */
public class AndroidMessage
{
	private final Object[] params;

	public AndroidMessage(Object[] params)
	{
		this.params = params;
	}

	public int getParamCount()
	{
		return params.length;
	}

	public String getString(int i)
	{
		return (String) params[i];
	}

	public int getInt(int i)
	{
		return ((Number) params[i]).intValue();
	}

	public float getFloat(int i)
	{
		return ((Number) params[i]).floatValue();
	}
}
