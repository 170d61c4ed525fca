/*
 * Query-parameter keys and aggregate function names shared by the aggregation URI builder and the
 * provider that reads the URI.
 */
package com.drarerio.android.database;

interface AggregationParamKey {

    static final String PREFIX = "aggr_";
    static final String GROUP_BY = PREFIX + "group_by";
    static final String MAX = "max";
    static final String MIN = "min";
    static final String SUM = "sum";
    static final String COUNT = "count";
    
}
