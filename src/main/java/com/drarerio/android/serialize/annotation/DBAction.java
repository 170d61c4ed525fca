package com.drarerio.android.serialize.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One "ON UPDATE"/"ON DELETE" action of a {@link DBReference}; it annotates nothing by itself.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface DBAction {

    // @formatter:off

    /**
     * Unspecified actions are skipped.
     */
    DBRefEvent when() default DBRefEvent.Unspecified;

    DBRefAction action() default DBRefAction.NoAction;

    // @formatter:on

}
