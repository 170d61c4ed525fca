/*
 * Groups values into a TreeSet per key, kept in a LinkedHashMap. Keys iterate in insertion order,
 * while each key's values stay sorted and free of duplicates.
 */
package com.drarerio.util;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

public class LazyTreeSetMap<K, V extends Comparable<V>> extends AbstractLazyCollectionMap<K, V, TreeSet<V>>
{
	/**
	 * Shared by every set this map creates, where null means V's natural order.
	 */
	private Comparator<V> comparator;

	public LazyTreeSetMap()
	{
		super();
	}

	public LazyTreeSetMap(int initialCapacity)
	{
		super(initialCapacity);
	}

	public LazyTreeSetMap(Map<? extends K, ? extends TreeSet<V>> copy)
	{
		super(copy);
	}

	public LazyTreeSetMap(Comparator<V> comparator)
	{
		// Only this constructor sets the comparator, so the sets built for the other constructors
		// fall to the natural-order branch below.
		this.comparator = comparator;
	}

	@Override
	protected Map<K, TreeSet<V>> instantiateMap()
	{
		return new LinkedHashMap<K, TreeSet<V>>();
	}

	@Override
	protected Map<K, TreeSet<V>> instantiateMap(int initialCapacity)
	{
		return new LinkedHashMap<K, TreeSet<V>>(initialCapacity);
	}

	@Override
	protected TreeSet<V> instantiateValueCollection()
	{
		if (comparator != null)
			return new TreeSet<V>(comparator);
		else
			return new TreeSet<V>();
	}
}
