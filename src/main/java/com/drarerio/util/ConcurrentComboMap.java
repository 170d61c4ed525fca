/*
 * Keeps values in a ConcurrentHashMap of ConcurrentHashMaps, with a copy-on-write set of stored
 * pairs and a reverse map from K2 to a skip-list set of K1. put creates sub-maps and reverse sets
 * with putIfAbsent, so racing threads share one instance. The three structures are updated one
 * after another rather than together, so a concurrent reader can briefly see a pair in one of them
 * but not in the others. The concurrent maps reject null keys and values.
 */
package com.drarerio.util;

import androidx.core.util.Pair;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConcurrentComboMap<K1 extends Comparable<K1>, K2, V> {
	
	private final ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> mMap = new ConcurrentHashMap<>();
	
	/**
	 * Each add or remove copies this set, and iteration runs over a snapshot, so the scan in
	 * remove never sees concurrent changes mid-loop.
	 */
	private final Set<Pair<K1,K2>> mKeysSet = new CopyOnWriteArraySet<>();
	private final ConcurrentHashMap<K2, Set<K1>> mK2K1Map = new ConcurrentHashMap<>();
	
	// get V by K1 & K2
	public V get(K1 key1, K2 key2) {
		final ConcurrentHashMap<K2, V> subMap = mMap.get(key1);
		if (subMap != null) {
			return subMap.get(key2);
		}
		
		return null;
	}
	public V get(Pair<K1,K2> pair) {
		// ConcurrentHashMap.get throws on a null key, so a pair with a null side returns null here
		// instead.
		if(pair.first == null || pair.second == null) return null;
		return get(pair.first, pair.second);
	}
	
	public void put(K1 key1, K2 key2, V v) {
		ConcurrentHashMap<K2, V> subMap = mMap.get(key1);
		if (subMap == null) {
			final ConcurrentHashMap<K2, V> newMap = new ConcurrentHashMap<K2, V>();
			// putIfAbsent returns the map another thread installed first, or null when newMap won,
			// so every thread writes into the same sub-map.
			subMap = mMap.putIfAbsent(key1, newMap);
			if (subMap == null) subMap = newMap;
		}
		
		subMap.put(key2, v);
		keepKeys(key1,key2);
	}
	
	public boolean containKeys(K1 key1, K2 key2) {
		final ConcurrentHashMap<K2, V> subMap = mMap.get(key1);
		if (subMap != null) {
			return subMap.containsKey(key2);
		}
		
		return false;
	}
	public boolean containKeys(Pair<K1,K2> pair) {
		if(pair.first == null || pair.second == null) return false;
		return containKeys(pair.first, pair.second);
	}
	public boolean containsKey1(K1 key1) {
		return mMap.containsKey(key1);
	}
	public boolean containsKey2(K2 key2) {
		return mK2K1Map.containsKey(key2);
	}

	public Set<Pair<K1,K2>> keysSet() {
		return mKeysSet;
	}
	
	public void clear() {
		mKeysSet.clear();
		mK2K1Map.clear();

		for (Map.Entry<K1, ConcurrentHashMap<K2, V>> subMap : mMap.entrySet()) {
			subMap.getValue().clear();
		}
		mMap.clear();
	}
	
	public Set<K2> getKey2ByKey1(K1 key1) {
		final ConcurrentHashMap<K2, V> subMap = mMap.get(key1);
		if (subMap != null) {
			// The cast makes the call resolve against AbstractMap.keySet(), typed as a plain Set,
			// instead of the ConcurrentHashMap overload. The returned view is live.
			return ((AbstractMap<K2, V>) subMap).keySet();
		} else {
			return null;
		}
	}
	
	public Set<K1> getKey1ByKey2(K2 key2) {
		return mK2K1Map.get(key2);
	}
	
	public Collection<V> getValuesByKey1(K1 key1) {
		final ConcurrentHashMap<K2, V> subMap = mMap.get(key1);
		if(subMap != null) {
			return subMap.values();
		}
		return null;
	}
	
	private void keepKeys(K1 key1, K2 key2) {
		mKeysSet.add(new Pair<>(key1, key2));
		
		Set<K1> k1Set = mK2K1Map.get(key2);
		if (k1Set == null) {
			final Set<K1> newSet = new ConcurrentSkipListSet<>();
			// Same race handling as in put, so two threads adding to a new key2 share one K1 set.
			k1Set = mK2K1Map.putIfAbsent(key2, newSet);
			if (k1Set == null) k1Set = newSet;
		}
		k1Set.add(key1);
	}
	
	public V remove(K1 key1, K2 key2) {
		final V v = get(key1, key2);
		// The concurrent maps cannot hold null values, so a non-null v means the pair was present
		// when it was read.
		if(v != null) {
			// remove the value
			final ConcurrentHashMap<K2, V> subMap = mMap.get(key1);
			if (subMap != null) {
				subMap.remove(key2);
			}
		}

		// remove the 2 keys
		final Set<K1> k1Set  = mK2K1Map.get(key2);
		if(k1Set != null) {
			k1Set.remove(key1); // remove only k1, keep k2 in map for other entries if there are
		}

		Pair<K1,K2> foundKeys = null;
		for(Pair<K1,K2> kl : mKeysSet) {
			if(kl.first != null
					&& kl.second != null
					&& kl.first.equals(key1)
					&& kl.second.equals(key2)) {
				foundKeys = kl;
				break;
			}
		}
		if(foundKeys != null) {
			mKeysSet.remove(foundKeys);
		}
		return v;
	}
	
	/**
	 * Counts stored pairs, which can briefly differ from the sub-map contents while another thread
	 * is in put or remove.
	 */
	public int size() {
		return mKeysSet.size();
	}

}
