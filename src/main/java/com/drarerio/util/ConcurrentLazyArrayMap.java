package com.drarerio.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lists are CopyOnWriteArrayList, so each add copies the list and readers iterate a snapshot.
 */
public class ConcurrentLazyArrayMap<K, V> extends AbstractLazyCollectionMap<K, V, List<V>> {
	
	public ConcurrentLazyArrayMap() {
		// empty constructor
	}
	
	public ConcurrentLazyArrayMap(int initialCapacity) {
		super(initialCapacity);
	}
	
	public ConcurrentLazyArrayMap(Map<? extends K, ? extends List<V>> map) {
	    super(map);
	}
	
	@Override
	protected Map<K, List<V>> instantiateMap() {
		return new ConcurrentHashMap<K, List<V>>();
	}

	@Override
	protected Map<K, List<V>> instantiateMap(int initialCapacity) {
		return new ConcurrentHashMap<K, List<V>>(initialCapacity);
	}

	@Override
	protected List<V> instantiateValueCollection() {
		return new CopyOnWriteArrayList<V>();
	}

	/**
	 * Creating a missing list is check-then-put, so it is done under a lock: two threads adding
	 * to the same new key get the same list.
	 */
	@Override
	protected synchronized List<V> ensureValues(K key) {
		return super.ensureValues(key);
	}
	
	/**
	 * index must lie between 0 and the list size. A new key's empty list accepts only 0.
	 */
	public void add(K key, int index, V value) {
		List<V> list = ensureValues(key);
		list.add(index, value);
	}

}
