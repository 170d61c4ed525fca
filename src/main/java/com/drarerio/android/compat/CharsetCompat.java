/*
 * Holds a shared UTF-8 Charset constant taken from StandardCharsets; the class cannot be
 * instantiated.
 */
package com.drarerio.android.compat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Compatibility class for java.nio.charset
 */
public final class CharsetCompat {

    private CharsetCompat() {
    }

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

}
