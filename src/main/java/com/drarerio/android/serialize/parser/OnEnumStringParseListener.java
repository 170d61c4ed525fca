package com.drarerio.android.serialize.parser;

/**
 * Maps enum constants to String values and back.
 */
public interface OnEnumStringParseListener<T extends Enum<?>> extends OnEnumGenericParseListener<T, String> {

    @Override
    T getEnum(String value);

    @Override
    String getValue(T type);
}
