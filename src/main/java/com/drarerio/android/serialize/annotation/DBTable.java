package com.drarerio.android.serialize.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the database table of a model class. value() takes precedence; name() is used when value()
 * is empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DBTable {

    // @formatter:off

    /**
     * The table name.
     */
    String value() default "";

    /**
     * The table name, used when value is empty.
     */
    String name() default "";

    // @formatter:on

}
