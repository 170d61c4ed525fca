package com.drarerio.android.serialize.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Adds a REFERENCES clause to the column of the field, followed by the given actions.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DBReference {

    // @formatter:off

    /**
     * The referenced table.
     */
    String tableName();

    /**
     * The referenced columns of that table.
     */
    String[] columnNames();

    /**
     * Empty, or a single Unspecified action, gives the plain REFERENCES clause.
     */
    DBAction[] actions() default {};

    // @formatter:on

}
