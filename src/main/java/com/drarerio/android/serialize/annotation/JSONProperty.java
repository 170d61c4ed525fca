package com.drarerio.android.serialize.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets mapping code read it by reflection, and only fields can carry it. Both
 * value and name override the field name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface JSONProperty {

    // @formatter:off

    /**
     * The property name to use instead of the field name
     */
    String value() default "";

    /**
     * The property name to use instead of the field name.
     */
    String name() default "";

    /**
     * The JSON data field type.
     */
    JSONVariableType type() default JSONVariableType.Unspecified;


    /**
     * For date fields, the format to use for parsing and formatting.
     */
    String dateFormat() default "";

    /**
     * For date fields, additional alternative date formats for parsing.
     */
    String[] dateFormatsAlt() default {};

    /**
     * For date fields, timezone id to use when parsing or formatting.
     */
    String dateTimeZoneId() default "";

    /**
     * For situations where you need a custom parser for a Date object, beyond the built-in
     * string formatting.<br>
     *
     * NOTE: Must name a class implementing {@link com.drarerio.android.serialize.parser.JSONDateParser}.
     */
    String jsonDateParser() default "";

    // @formatter:on

}
