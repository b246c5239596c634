/*
 * Collects parameters in call order and sends them as one new Object array through
 * AndroidNativeBridge.SendMessage. The builder keeps its list after sending.
 */
package com.fp.NativeBridge;

import java.util.ArrayList;

public class AndroidMessageBuilder
{
	private final ArrayList<Object> params = new ArrayList<Object>();

	public void Add(Object param)
	{
		params.add(param);
	}

	public Object[] CreateData()
	{
		return params.toArray();
	}

	/** Returns whether the native side accepted the message. */
	public boolean Send()
	{
		return AndroidNativeBridge.SendMessage(CreateData());
	}
}
