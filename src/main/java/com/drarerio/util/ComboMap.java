/*
 * Stores values under a pair of keys as a map from K1 to a sub-map keyed by K2. Beside it sit two
 * indexes: a set of every stored pair, and a reverse map from each K2 to the sorted K1 values used
 * with it. put and remove update all three structures, and size counts the pairs. Emptied sub-maps
 * and reverse sets stay in place, so containsKey1 and containsKey2 stay true after a key's last
 * value is removed.
 */
package com.drarerio.util;

import androidx.core.util.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ComboMap<K1 extends Comparable<K1>, K2, V> {
	
	private final HashMap<K1, HashMap<K2, V>> mMap = new HashMap<>();
	
	private final Set<Pair<K1,K2>> mKeysSet = new HashSet<>();
	/**
	 * TreeSet keeps each K1 set in natural order, which is why K1 must be Comparable, and it
	 * rejects a null K1.
	 */
	private final HashMap<K2, Set<K1>> mK2K1Map = new HashMap<>();
	
	// get V by K1 & K2
	public V get(K1 key1, K2 key2) {
		HashMap<K2, V> subMap = mMap.get(key1);
		if (subMap != null) {
			return subMap.get(key2);
		}
		
		return null;
	}
	public V get(Pair<K1,K2> pair) {
		return get(pair.first, pair.second);
	}
	
	/**
	 * Putting the same pair again replaces the value: put(a, x, 1) then put(a, x, 2) leaves get(a,
	 * x) at 2 and size() at 1.
	 */
	public void put(K1 key1, K2 key2, V v) {
		HashMap<K2, V> subMap = mMap.get(key1);
		if (subMap == null) {
			subMap = new HashMap<>();
			mMap.put(key1, subMap);
		}
		
		subMap.put(key2, v);
		keepKeys(key1,key2);
	}
	
	public boolean containKeys(K1 key1, K2 key2) {
		HashMap<K2, V> subMap = mMap.get(key1);
		if (subMap != null) {
			return subMap.containsKey(key2);
		}
		
		return false;
	}
	public boolean containKeys(Pair<K1,K2> pair) {
		return containKeys(pair.first, pair.second);
	}
	public boolean containsKey1(K1 key1) {
		return mMap.containsKey(key1);
	}
	public boolean containsKey2(K2 key2) {
		return mK2K1Map.containsKey(key2);
	}

	/**
	 * Returns the live internal set, so changing it bypasses the other two structures.
	 */
	public Set<Pair<K1,K2>> keysSet() {
		return mKeysSet;
	}
	
	/**
	 * Sub-maps are emptied before being dropped, so views returned earlier by getKey2ByKey1 or
	 * getValuesByKey1 also become empty.
	 */
	public void clear() {
		mKeysSet.clear();
		mK2K1Map.clear();

		for (Map.Entry<K1, HashMap<K2, V>> subMap : mMap.entrySet()) {
			subMap.getValue().clear();
		}
		mMap.clear();
	}
	
	public Set<K2> getKey2ByKey1(K1 key1) {
		HashMap<K2, V> subMap = mMap.get(key1);
		if (subMap != null) {
			return subMap.keySet();
		} else {
			return null;
		}
	}
	
	public Set<K1> getKey1ByKey2(K2 key2) {
		return mK2K1Map.get(key2);
	}
	
	public Collection<V> getValuesByKey1(K1 key1) {
		final HashMap<K2, V> subMap = mMap.get(key1);
		if(subMap != null) {
			return subMap.values();
		}
		return null;
	}
	
	private void keepKeys(K1 key1, K2 key2) {
		mKeysSet.add(new Pair<K1, K2>(key1, key2));
		
		Set<K1> k1Set = mK2K1Map.get(key2);
		if (k1Set == null) {
			k1Set = new TreeSet<>();
			mK2K1Map.put(key2, k1Set);
		}
		k1Set.add(key1);
	}
	
	public V remove(K1 key1, K2 key2) {
		final V v = get(key1, key2);
		if(v != null) {
			// remove the value
			final HashMap<K2, V> subMap = mMap.get(key1);
			if (subMap != null) {
				subMap.remove(key2);
			}
		}

		// remove the 2 keys
		final Set<K1> k1Set  = mK2K1Map.get(key2);
		if(k1Set != null) {
			k1Set.remove(key1); // remove only k1, keep k2 in map for other entries if there are
		}

		// Pairs are matched by a linear scan with null-checked equals, and the instance found is
		// removed. v is null when nothing was stored.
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
	
	public int size() {
		return mKeysSet.size();
	}

}
