/*
 * Static bridges that let an integer-based enum listener answer Object-typed calls, by casting the
 * argument to Integer or boxing the int result.
 */
package com.drarerio.android.serialize.parser;

public final /* synthetic */ class OnEnumIntegerParseListener$_CC {
    public static Enum $default$getEnum(OnEnumIntegerParseListener _this, Object obj) {
        return _this.getEnum(((Integer) obj).intValue());
    }

    public static Object $default$getValue(OnEnumIntegerParseListener _this, Enum enumR) {
        return Integer.valueOf(_this.getValue(enumR));
    }
}
