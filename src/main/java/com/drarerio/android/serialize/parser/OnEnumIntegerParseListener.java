package com.drarerio.android.serialize.parser;

/**
 * Maps enum constants to int values and back. Implementations write the int overloads; the boxed
 * Integer form that JSON and database code calls forwards to them.
 */
public interface OnEnumIntegerParseListener<T extends Enum<?>> extends OnEnumGenericParseListener<T, Integer> {

    T getEnum(int value);

    @Override
    Integer getValue(T type);

    @SuppressWarnings("unchecked")
    @Override
    default T getEnum(Integer value) {
        return (T) OnEnumIntegerParseListener$_CC.$default$getEnum(this, value);
    }
}
