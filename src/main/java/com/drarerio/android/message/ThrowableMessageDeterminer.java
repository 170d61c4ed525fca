/*
 * Produces the user-facing message for one throwable type.
 */
package com.drarerio.android.message;

import android.content.Context;

public interface ThrowableMessageDeterminer<T extends Throwable> {
  public CharSequence getMessage(Context context, T throwable);
}
