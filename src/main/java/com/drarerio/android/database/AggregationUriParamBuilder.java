/*
 * Encodes aggregate columns and a GROUP BY list as query parameters on a content URI, and turns
 * them back into SQL on the provider side. Callers chain max, min, sum, count and groupBy, then
 * call create, which adds the grouping parameter and builds the URI.
 * BaseDatabaseContentProvider.query calls applyProjection to rewrite each projected name that has
 * a matching "aggr_" parameter into a "func(column) AS name" expression. It also calls getGroupBy
 * to hand the grouping to SQLite.
 */
package com.drarerio.android.database;

import android.net.Uri;
import android.text.TextUtils;

import com.drarerio.android.text.StringUtils;
import com.drarerio.util.ArrayUtils;

public final class AggregationUriParamBuilder {

    private final Uri.Builder mBaseUriBuilder;
    /**
     * Held until create, so only the last groupBy call takes effect.
     */
    private String[] groupByColumns;

    public AggregationUriParamBuilder(Uri baseUri) {
        mBaseUriBuilder = baseUri.buildUpon();
    }

    public AggregationUriParamBuilder max(String column) {
        return max(column, null);
    }
    
    public AggregationUriParamBuilder max(String column, String newName) {
        appendAlias(AggregationParamKey.MAX, column, newName);
        return this;
    }

    public AggregationUriParamBuilder min(String column) {
        return min(column, null);
    }
    
    public AggregationUriParamBuilder min(String column, String newName) {
        appendAlias(AggregationParamKey.MIN, column, newName);
        return this;
    }

    public AggregationUriParamBuilder sum(String column) {
        return sum(column, null);
    }
    
    public AggregationUriParamBuilder sum(String column, String newName) {
        appendAlias(AggregationParamKey.SUM, column, newName);
        return this;
    }

    public AggregationUriParamBuilder count(String column) {
        return count(column, null);
    }

    public AggregationUriParamBuilder count(String column, String newName) {
        // Besides the alias entry, count also appends a bare "count" parameter carrying the
        // column.
        mBaseUriBuilder.appendQueryParameter(AggregationParamKey.COUNT, column);
        appendAlias(AggregationParamKey.COUNT, column, newName);
        return this;
    }

    public AggregationUriParamBuilder groupBy(String... columns) {
        this.groupByColumns = columns;
        return this;
    }

    /**
     * Call once per builder: the grouping parameter goes onto the shared Uri.Builder, so each
     * further call appends it again. For example, groupBy("a", "b") yields aggr_group_by=a,b.
     */
    public Uri create() {
        if ( ArrayUtils.hasData(groupByColumns) ) {
            mBaseUriBuilder.appendQueryParameter(AggregationParamKey.GROUP_BY, StringUtils.join(",", groupByColumns));
        }
        return mBaseUriBuilder.build();
    }

    static String getGroupBy(Uri uri) {
        return uri.getQueryParameter(AggregationParamKey.GROUP_BY);
    }
    
    /**
     * Example: aggr_total=sum,price with projection {"total"} gives "sum(price) AS total", and
     * aggr_price=max with {"price"} gives "max(price) AS price". Names with no non-empty parameter
     * pass through unchanged, and a null projection stays null.
     */
    static String[] applyProjection(Uri uri, String[] originalProjection) {
        String[] newProjection;
        if ( originalProjection != null ) {
            newProjection = new String[originalProjection.length];
            for ( int i = 0; i < originalProjection.length; i++ ) {
                String aggregate = uri.getQueryParameter(AggregationParamKey.PREFIX + originalProjection[i]);
                if ( aggregate != null && aggregate.length() > 0 ) {
                    String[] parts = aggregate.split(",");
                    // Splitting a value made only of commas, such as ",", yields an empty array,
                    // so the name is kept as is.
                    if ( parts.length >= 1 ) {
                        newProjection[i] = parts[0] + "(" + (parts.length >= 2 ? parts[1] : originalProjection[i]) + 
                                ") AS " + originalProjection[i];
                    } else {
                        newProjection[i] = originalProjection[i];
                    }
                } else {
                    newProjection[i] = originalProjection[i];
                }
            }
        } else {
            newProjection = null;
        }
        return newProjection;
    }
    
    /**
     * With an alias, the key is the alias and the value is "func,column". Without one, the key is
     * the column and the value just the function, so applyProjection uses the column both as
     * argument and as alias.
     */
    private void appendAlias(String aggregation, String column, String newName) {
        if ( !TextUtils.isEmpty(newName) ) {
            mBaseUriBuilder.appendQueryParameter(AggregationParamKey.PREFIX + newName, aggregation + "," + column);
        } else {
            mBaseUriBuilder.appendQueryParameter(AggregationParamKey.PREFIX + column, aggregation);
        }
    }

}
