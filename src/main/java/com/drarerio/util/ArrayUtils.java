/*
 * Static helpers that convert between collections, arrays and lists, test for null or empty input,
 * concatenate arrays and pick a first element, optionally the first one a validator accepts. Each
 * converter returns null for null input.
 */
package com.drarerio.util;

import com.drarerio.jvm.functions.Function1;
import com.drarerio.jvm.functions.Function2;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class ArrayUtils {
    
    public static long[] toLongArray(Collection<Long> collection) {
        if (collection == null) return null;
        
        long[] array = new long[collection.size()];
        
        int i = 0;
        for (Long value : collection) {
            // Auto-unboxing throws NullPointerException for a null element, and the elements keep
            // the collection's iteration order.
            array[i] = value;
            i++;
        }
        
        return array;
    }

    public static <T> T[] toArray(Collection<T> collection, Class<T> clazz) {
        if (collection == null) return null;
        
        // A typed array of exactly the collection's size lets toArray fill it in place, so a set
        // of 3 strings yields a String[3], and an empty collection gives a zero-length array.
        T[] array = (T[]) Array.newInstance(clazz, collection.size());
        
        if (collection.size() > 0) {
            collection.toArray(array);
        }
        
        return array;
    }
	
	public static ArrayList<Long> toLongList(long[] array) {
		if (array == null) return null;
		
		ArrayList<Long> list = new ArrayList<Long>(array.length);
		for (long value : array) {
			list.add(value);
		}
		
		return list;
	}
	
	@Deprecated
	public static <T> ArrayList<T> toList(T[] array) {
		if (array == null) return null;
		
		ArrayList<T> list = new ArrayList<T>(array.length);
		Collections.addAll(list, array);
		
		return list;
	}
	
	public static <T> boolean isNullOrEmpty(Collection<T> col) {
	    return ((col == null) || (col.size() == 0));
	}

	public static <T> boolean isNullOrEmpty(T[] array) {
		return ((array == null) || (array.length == 0));
	}
	
	public static <T> boolean hasData(Collection<T> col) {
		return !(isNullOrEmpty(col));
	}
	
	public static <T> boolean hasData(T[] array) {
		return !(isNullOrEmpty(array));
	}

	@SafeVarargs
	public static <T> T[] join(final T[] array, final T... extension) {
        // With nothing to add, the same array instance is returned rather than a copy. The array
        // itself must not be null.
        if (extension == null || extension.length == 0) return array;
        
        // copyOf keeps the runtime component type. For [a, b] plus [c] the result has length 3,
        // and writing starts at pos 2.
        final T[] result = Arrays.copyOf(array, array.length + extension.length);
        
        int pos = array.length;
        for (int i = 0; i < extension.length; i++) {
            result[pos] = extension[i];
            pos++;
        }
        
        return result;
    }

	public static <T> T firstOrNull(T[] array) {
		if(array == null) return null;
		if(array.length < 1) return null;
		return array[0];
	}
	
	public static <T> T firstOrNull(Collection<T> collection) {
		if(collection == null) return null;
		if(collection.size() < 1) return null;
		// For an unordered collection this is whichever element its iterator yields first.
		return collection.iterator().next();
	}

	public static <T> T firstOrNull(Collection<T> collection, Function1<T, Boolean> validator) {
		if(collection == null) return null;
		for (T t : collection) {
			// A null result counts as a rejection.
			Boolean valid = validator.apply(t);
			if (valid != null && valid) return t;
		}
		return null;
	}

	public static <T, K> T firstOrNull(Collection<T> collection, K value, Function2<T, K, Boolean> validator) {
		if(collection == null) return null;
		for (T t : collection) {
			Boolean valid = validator.apply(t, value);
			if (valid != null && valid) return t;
		}
		return null;
	}
	
}
