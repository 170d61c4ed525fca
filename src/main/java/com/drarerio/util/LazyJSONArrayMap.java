/*
 * Maps each key to an org.json JSONArray, passing the JSONArray constructor to the base class as
 * the factory for a key's array. It offers chained add and set methods for each primitive kind and
 * for Object.
 */
package com.drarerio.util;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LazyJSONArrayMap<K> extends LazyMap<K, JSONArray>
{
	public LazyJSONArrayMap()
	{
		super(JSONArray::new);
	}
	
	public LazyJSONArrayMap(int initialCapacity)
	{
		super(initialCapacity, JSONArray::new);
	}
	
	public LazyJSONArrayMap(Map<? extends K, JSONArray> copy)
	{
		super(copy, JSONArray::new);
	}
	
	public LazyJSONArrayMap<K> add(K key, boolean item)
	{
		// Appends at the end of the key's array, and every add and set returns this so calls can
		// be chained.
		ensureValues(key).put(item);
		return this;
	}
	
	public LazyJSONArrayMap<K> add(K key, double item) throws JSONException
	{
		// JSONArray.put rejects NaN and infinite doubles with a JSONException, which is why this
		// method declares it.
		ensureValues(key).put(item);
		return this;
	}
	
	public LazyJSONArrayMap<K> add(K key, int item)
	{
		ensureValues(key).put(item);
		return this;
	}
	
	public LazyJSONArrayMap<K> add(K key, long item)
	{
		ensureValues(key).put(item);
		return this;
	}
	
	public LazyJSONArrayMap<K> add(K key, Object item)
	{
		ensureValues(key).put(item);
		return this;
	}
	
	public LazyJSONArrayMap<K> set(K key, int index, boolean item) throws JSONException
	{
		// The indexed put replaces the element at index. Past the end, org.json fills the gap with
		// JSONObject.NULL, and a negative index throws JSONException.
		ensureValues(key).put(index, item);
		return this;
	}
	
	public LazyJSONArrayMap<K> set(K key, int index, double item) throws JSONException
	{
		ensureValues(key).put(index, item);
		return this;
	}
	
	public LazyJSONArrayMap<K> set(K key, int index, int item) throws JSONException
	{
		ensureValues(key).put(index, item);
		return this;
	}
	
	public LazyJSONArrayMap<K> set(K key, int index, long item) throws JSONException
	{
		ensureValues(key).put(index, item);
		return this;
	}
	
	public LazyJSONArrayMap<K> set(K key, int index, Object item) throws JSONException
	{
		ensureValues(key).put(index, item);
		return this;
	}
}
