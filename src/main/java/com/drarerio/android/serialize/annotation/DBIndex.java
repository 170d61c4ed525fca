package com.drarerio.android.serialize.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One index of the table, over the given columns in order. Several go into {@link DBIndices}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DBIndex {

    /**
     * The indexed column names.
     */
    String[] value();

}
