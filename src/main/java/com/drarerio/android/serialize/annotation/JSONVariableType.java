/*
 * Lists the JSON field types a field can be declared as, each holding one shared converter
 * instance or null. Only the six scalar types, Boolean through Date, carry a converter.
 * Unspecified, Object and the Enum, array and JSON container types make getConverter return null.
 */
package com.drarerio.android.serialize.annotation;

import com.drarerio.android.serialize.Converters;
import com.drarerio.android.serialize.JSONValueConverter;

public enum JSONVariableType {

    // @formatter:off

    Unspecified(null),
    Object(null),

    Boolean(new Converters.JSONBoolean()),
    Double(new Converters.JSONDouble()),
    Int(new Converters.JSONInt()),
    Long(new Converters.JSONLong()),
    String(new Converters.JSONString()),
    Date(new Converters.JSONDate()),

    // For advanced types; you may just need JSONObject, JSONArray, or ArrayList
    Enum(null),
    Array(null),
    ArrayList(null),
    JSONObject(null),
    JSONArray(null),

    ;

    private final JSONValueConverter<?, ?> mConverter;

    private JSONVariableType(final JSONValueConverter<?, ?> converter) {
        mConverter = converter;
    }

    public JSONValueConverter<?, ?> getConverter() {
        return mConverter;
    }

    // @formatter:on
}
