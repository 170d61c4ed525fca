/*
 * Static bridges that forward Object-typed calls to a string-based enum listener, casting the
 * argument to String and returning its result unchanged.
 */
package com.drarerio.android.serialize.parser;

public final /* synthetic */ class OnEnumStringParseListener$_CC {
    public static Enum $default$getEnum(OnEnumStringParseListener _this, Object obj) {
        return _this.getEnum((String) obj);
    }

    public static Object $default$getValue(OnEnumStringParseListener _this, Enum enumR) {
        return _this.getValue(enumR);
    }
}
