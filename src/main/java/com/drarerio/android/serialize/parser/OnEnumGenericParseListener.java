/*
 * Callback pair that maps enum constants to values of type V and back.
 */
package com.drarerio.android.serialize.parser;

public interface OnEnumGenericParseListener<T extends Enum<?>, V> {

    public V getValue(T type);

    public T getEnum(V value);
}
