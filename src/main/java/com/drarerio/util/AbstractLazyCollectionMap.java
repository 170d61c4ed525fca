/*
 * Maps each key to a collection of values that is created on first add. A subclass supplies the
 * backing map and the collection type through the instantiate factories, which the constructors
 * call before any subclass field initialiser runs. Map methods pass straight to the backing map,
 * while the add methods go through ensureValues.
 */
package com.drarerio.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class AbstractLazyCollectionMap<K, V, C extends Collection<V>> implements Map<K, C> {

	private final Map<K, C> mMap;
	
	public AbstractLazyCollectionMap() {
		mMap = instantiateMap();
	}
	
	public AbstractLazyCollectionMap(int initialCapacity) {
		mMap = instantiateMap(initialCapacity);
	}
	
	/**
	 * Entries are copied by reference, so the collections stay shared with the source map.
	 */
	public AbstractLazyCollectionMap(Map<? extends K, ? extends C> map) {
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
	
	/**
	 * Returns false when the key has no collection, and creates none.
	 */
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

	/**
	 * Returns null for an unknown key, because only the add methods create collections.
	 */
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
	 * Removes the value only from the key's collection, and the key stays mapped even when this
	 * empties it.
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
	
	protected abstract Map<K, C> instantiateMap();
	
	protected abstract Map<K, C> instantiateMap(int initialCapacity);
	
	protected abstract C instantiateValueCollection();
	
	/**
	 * Protected so a subclass can wrap it, for example in a lock. A key mapped to null gets a
	 * fresh collection, just as a missing key does.
	 */
	protected C ensureValues(K key) {
		C values = null;
		if (mMap.containsKey(key)) {
			values = mMap.get(key);
		}
		if (values == null) {
			values = instantiateValueCollection();
			mMap.put(key, values);
		}
		
		return values;
	}
	
}
