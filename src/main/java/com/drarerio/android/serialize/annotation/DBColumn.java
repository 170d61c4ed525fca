package com.drarerio.android.serialize.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a database column. Column name precedence is value(), then name(), then a name
 * derived from the field name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DBColumn {

    // @formatter:off

    /**
     * The column name to use instead of the field name.
     */
    String value() default "";

    /**
     * The column name to use instead of the field name.
     */
    String name() default "";

    /**
     * Position of the column among the columns of its class; ties are ordered by column name.
     */
    int order() default 0;

    /**
     * One of the Cursor.FIELD_TYPE_* constants. Integer.MAX_VALUE leaves it unspecified, so it is
     * inferred from the field type.
     */
    int type() default Integer.MAX_VALUE;

    boolean isPrimaryKey() default false;

    boolean isUnique() default false;

    /**
     * Ignored for primitive fields, which are never nullable.
     */
    boolean isNullable() default true;

    /**
     * Stores the field value as JSON text.
     */
    boolean isJSONSerialization() default false;

    /**
     * The collation name of the COLLATE clause, e.g. "UNICODE"; empty for none.
     */
    String sqlCollate() default "";

    /**
     * The DEFAULT clause value as written in SQL, so text needs its own quotes; empty for none.
     */
    String sqlDefaultValue() default "";

    // @formatter:on

}
