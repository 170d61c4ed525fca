/*
 * Two-way conversion between a value and its formatted form, through format and parse.
 */
package com.drarerio.android.serialize.parser;

public interface IParser<VALUE, FORMATTED_VALUE> {

    FORMATTED_VALUE format(VALUE value);

    VALUE parse(FORMATTED_VALUE json);
}
