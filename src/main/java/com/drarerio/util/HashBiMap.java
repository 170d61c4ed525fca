/*
 * Keeps a two-way association between values of two types by holding a forward hash map and a
 * reverse hash map that every mutating method updates together. A lookup from either side is
 * therefore a single hash lookup.
 */
package com.drarerio.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HashBiMap<V1, V2> implements BiMap<V1, V2>
{
	/**
	 * Holds the pairs keyed by value1, while the reverse map on the next line holds the same pairs
	 * keyed by value2.
	 */
	private final HashMap<V1, V2> mValue12Maps;
	private final HashMap<V2, V1> mValue21Maps;
	
	public HashBiMap()
	{
		mValue12Maps = new HashMap<V1, V2>();
		mValue21Maps = new HashMap<V2, V1>();
	}
	
	public HashBiMap(int initCapacity)
	{
		mValue12Maps = new HashMap<V1, V2>(initCapacity);
		mValue21Maps = new HashMap<V2, V1>(initCapacity);
	}
	
	@Override
	public void clear()
	{
		mValue12Maps.clear();
		mValue21Maps.clear();
	}
	
	@Override
	public boolean containsValue(Object value)
	{
		// Matches if the object is a key on either side, so a value present only as a value2 still
		// counts.
		return mValue12Maps.containsKey(value) || mValue21Maps.containsKey(value);
	}
	
	@Override
	public V1 getValue1(V2 value2)
	{
		return mValue21Maps.get(value2);
	}
	
	@Override
	public V2 getValue2(V1 value1)
	{
		return mValue12Maps.get(value1);
	}
	
	@Override
	public Object getOppositeValue(Object value)
	{
		// Looks in the forward map first and otherwise uses the reverse map, so an object found on
		// neither side yields null.
		Map<?, ?> primaryMap = mValue12Maps.containsKey(value) ? mValue12Maps : mValue21Maps;
		return primaryMap.get(value);
	}
	
	@Override
	public boolean isEmpty()
	{
		return mValue12Maps.isEmpty();
	}
	
	@Override
	public Set<V1> value1Set()
	{
		return mValue12Maps.keySet();
	}
	
	@Override
	public Set<V2> value2Set()
	{
		return mValue21Maps.keySet();
	}
	
	@Override
	public void put(V1 value1, V2 value2)
	{
		// When value1 already has a partner, its old value2 is removed from the reverse map before
		// both maps take the new pair; otherwise that stale value2 would still map back to value1.
		if (mValue12Maps.containsKey(value1))
			mValue21Maps.remove(mValue12Maps.get(value1));
		mValue12Maps.put(value1, value2);
		mValue21Maps.put(value2, value1);
	}
	
	@Override
	public V2 removeByValue1(V1 value1)
	{
		V2 retval = mValue12Maps.remove(value1);
		// Uses the removed partner as the reverse key so the pair leaves both directions.
		mValue21Maps.remove(retval);
		
		return retval;
	}
	
	@Override
	public V1 removeByValue2(V2 value2)
	{
		V1 retval = mValue21Maps.remove(value2);
		mValue12Maps.remove(retval);
		
		return retval;
	}
	
	@Override
	public int size()
	{
		return mValue12Maps.size();
	}
}
