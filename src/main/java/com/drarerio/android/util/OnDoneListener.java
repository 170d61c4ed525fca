/*
 * Single-method callback handed a completion argument of type T.
 */
package com.drarerio.android.util;

public interface OnDoneListener<T> {

    void onDone(T args);
}
