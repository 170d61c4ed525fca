package com.drarerio.util;

import java.util.HashMap;
import java.util.Map;

/**
 * HashMap whose value for a key is created by the initializer on first use through ensureValues.
 */
public class LazyMap<K, V> extends HashMap<K, V>
{
	private final Lazy.Initializer<V> mInitializer;
	
	public LazyMap(Lazy.Initializer<V> initializer)
	{
		super();
		mInitializer = initializer;
	}
	
	public LazyMap(int initialCapacity, Lazy.Initializer<V> initializer)
	{
		super(initialCapacity);
		mInitializer = initializer;
	}
	
	public LazyMap(Map<? extends K, V> copy, Lazy.Initializer<V> initializer)
	{
		// The copied values are stored by reference.
		super(copy);
		mInitializer = initializer;
	}
	
	/**
	 * A key mapped to null also gets a new value.
	 */
	protected V ensureValues(K key)
	{
		V values = get(key);
		if (values == null)
		{
			values = mInitializer.invoke();
			put(key, values);
		}
		return values;
	}
}
