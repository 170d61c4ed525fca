/*
 * Groups values per key in a sorted map. Keys live in a TreeMap, ordered naturally or by the given
 * comparator, and each key's values go into an ArrayList built by instantiateValueCollection.
 */
package com.drarerio.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class LazyArrayTreeMap<K extends Comparable<K>, V> extends AbstractLazyCollectionSortedMap<K, V, List<V>> 
{
	public LazyArrayTreeMap()
	{
		super();
	}
	
	public LazyArrayTreeMap(Comparator<? super K> comparator)
	{
		super(comparator);
	}
	
	public LazyArrayTreeMap(Map<? extends K, ? extends List<V>> copy)
	{
		super(copy);
	}
	
	@Override
	protected SortedMap<K, List<V>> instantiateMap()
	{
		// Natural ordering relies on K being Comparable, which the class's type bound requires.
		return new TreeMap<K, List<V>>();
	}
	
	@Override
	protected SortedMap<K, List<V>> instantiateMap(Comparator<? super K> comparator)
	{
		return new TreeMap<K, List<V>>(comparator);
	}
	
	@Override
	protected List<V> instantiateValueCollection()
	{
		return new ArrayList<V>();
	}
}
