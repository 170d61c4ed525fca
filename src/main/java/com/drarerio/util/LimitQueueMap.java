/*
 * Acts as a bounded LinkedHashMap that drops its oldest inserted entry once the entry count
 * exceeds the limit given at construction.
 */
package com.drarerio.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LimitQueueMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = -6153254755911500760L;
    private final int mMaxEntries;

    public LimitQueueMap(final int maxEntries) {
        super(maxEntries);
        mMaxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
        // Checked by LinkedHashMap after each insertion, so with a limit of 3 the fourth new key
        // evicts the first.
        return size() > mMaxEntries;
    }
}
