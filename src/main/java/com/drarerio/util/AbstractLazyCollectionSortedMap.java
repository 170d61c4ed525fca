/*
 * Keeps each key's lazily created collection in a SortedMap from the subclass factories, so keySet
 * and entrySet iterate in key order. It implements only Map, so sorted-map operations such as
 * firstKey are not offered. The factories run inside the constructors, before subclass field
 * initialisers.
 */
package com.drarerio.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public abstract class AbstractLazyCollectionSortedMap<K, V, C extends Collection<V>> implements Map<K, C> {

	private final SortedMap<K, C> mMap;
	
	public AbstractLazyCollectionSortedMap() {
		mMap = instantiateMap();
	}
	
	/**
	 * Keys are ordered by this comparator instead of by the order that instantiateMap() gives.
	 */
	public AbstractLazyCollectionSortedMap(Comparator<? super K> comparator) {
		mMap = instantiateMap(comparator);
	}
	
	/**
	 * The copy uses instantiateMap() without a comparator, so a comparator on a source SortedMap
	 * is not carried over. The collections are shared by reference.
	 */
	public AbstractLazyCollectionSortedMap(Map<? extends K, ? extends C> map) {
	    mMap = instantiateMap();
	    mMap.putAll(map);
	}

	@Override
	public void clear() {
		mMap.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return mMap.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		throw new UnsupportedOperationException("containsValue(Object) is not supported. Please use containsValue(key, value) instead.");
	}
	
	public boolean containsValue(K key, V value) {
		Collection<V> values = mMap.get(key);
		
		if (values != null) {
			return values.contains(value);
		}
		
		return false;
	}

	@Override
	public Set<java.util.Map.Entry<K, C>> entrySet() {
		return mMap.entrySet();
	}

	@Override
	public C get(Object key) {
		return mMap.get(key);
	}

	@Override
	public boolean isEmpty() {
		return mMap.isEmpty();
	}

	@Override
	public Set<K> keySet() {
		return mMap.keySet();
	}

	@Override
	public C put(K key, C value) {
		return mMap.put(key, value);
	}
	
	public void add(K key, V value) {
		C values = ensureValues(key);
		values.add(value);
	}
	
	public void addIfAbsent(K key, V value) {
		C values = ensureValues(key);
		
		if (!values.contains(value)) {
			values.add(value);
		}
	}
	
	public void addAll(K key, C values) {
		ensureValues(key).addAll(values);
	}

	@Override
	public void putAll(Map<? extends K, ? extends C> map) {
		mMap.putAll(map);
	}

	@Override
	public C remove(Object key) {
		return mMap.remove(key);
	}
	
	/**
	 * Removes only from the key's collection, and the key stays even when that collection empties.
	 */
	@Override
	public boolean remove(Object key, Object value) {
		C values = mMap.get(key);
		if (values != null) {
			return values.remove(value);
		}
		
		return false;
	}

	@Override
	public int size() {
		return mMap.size();
	}

	@Override
	public Collection<C> values() {
		return mMap.values();
	}
	
	protected abstract SortedMap<K, C> instantiateMap();
	
	protected abstract SortedMap<K, C> instantiateMap(Comparator<? super K> comparator);
	
	protected abstract C instantiateValueCollection();
	
	/**
	 * Private, so subclasses cannot wrap it. A present key's collection is returned as stored, and
	 * only an absent key gets a new one.
	 */
	private C ensureValues(K key) {
		C values = null;
		if (mMap.containsKey(key)) {
			values = mMap.get(key);
		} else {
			values = instantiateValueCollection();
			mMap.put(key, values);
		}
		
		return values;
	}
	
}
