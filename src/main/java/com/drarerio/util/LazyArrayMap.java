/*
 * Groups values into an ArrayList per key inside a HashMap, with the base class creating each
 * container through these factory overrides.
 */
package com.drarerio.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LazyArrayMap<K, V> extends AbstractLazyCollectionMap<K, V, List<V>>
{
	public LazyArrayMap()
	{
		super();
	}
	
	public LazyArrayMap(int initialCapacity)
	{
		super(initialCapacity);
	}
	
	public LazyArrayMap(Map<? extends K, ? extends List<V>> copy)
	{
		super(copy);
	}
	
	@Override
	protected Map<K, List<V>> instantiateMap()
	{
		return new HashMap<K, List<V>>();
	}
	
	@Override
	protected Map<K, List<V>> instantiateMap(int initialCapacity)
	{
		return new HashMap<K, List<V>>(initialCapacity);
	}
	
	@Override
	protected List<V> instantiateValueCollection()
	{
		return new ArrayList<V>();
	}
	
	/**
	 * Inserts into the list that ensureValues gives for the key. For a list made by
	 * instantiateValueCollection, the index must lie between 0 and its current size.
	 */
	public void add(K key, int index, V item)
	{
		ensureValues(key).add(index, item);
	}
}
