/*
 * Exposes an enum item's associated value and the enum constant used as default.
 */
package com.drarerio.android.serialize.parser;

public interface EnumGenericParser<T extends Enum<?>, V> {

    V getValue();

    T getDefaultValue();

}
