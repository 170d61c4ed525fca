/*
 * Declares a two-way mapping between V1 and V2 values, with lookup, removal and value sets
 * available from either side.
 */
package com.drarerio.util;

import java.util.Set;

public interface BiMap<V1, V2> {
	void put(V1 value1, V2 value2);
	V2 getValue2(V1 value1);
	V1 getValue1(V2 value2);
	
	void clear();
	boolean containsValue(Object value);
	boolean isEmpty();
	int size();
	Set<V1> value1Set();
	Set<V2> value2Set();
	Object getOppositeValue(Object value);
	V1 removeByValue2(V2 value2);
	V2 removeByValue1(V1 value1);
	
	boolean equals(Object object);
	int hashCode();
}
