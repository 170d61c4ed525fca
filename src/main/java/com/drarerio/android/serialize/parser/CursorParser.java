/*
 * Base for objects built from a database Cursor and turned back into one. convert looks up the
 * target class's public constructor that takes a Cursor and invokes it reflectively. A missing
 * constructor, or any exception while constructing, is logged and rethrown as a RuntimeException.
 */
package com.drarerio.android.serialize.parser;

import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Constructor;

public abstract class CursorParser {

    private static final String LOG_TAG = "CursorParser";

    public CursorParser(Cursor cursor) {}

    public static <RESULT> RESULT convert(Cursor cursor, Class<RESULT> klass) {
        Constructor<RESULT> constructor = null;
        try {
            constructor = klass.getConstructor(Cursor.class);
        } catch (NoSuchMethodException nsme) {
            Log.e(LOG_TAG, "Cannot get constructor.", nsme);
            throw new RuntimeException("Cannot get constructor.", nsme);
        }

        try {
            return constructor.newInstance(cursor);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Cannot initialize.", e);
            throw new RuntimeException("Cannot initialize.", e);
        }
    }

    public abstract Cursor toCursor();

}
