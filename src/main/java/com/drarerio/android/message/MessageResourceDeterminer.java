/*
 * Resolves message text either from a string resource id or from a textual code, applying any
 * format arguments.
 */
package com.drarerio.android.message;

import android.content.Context;

public interface MessageResourceDeterminer {

  public CharSequence getString(Context context, int id, Object... formatArgs);

  public CharSequence getString(Context context, String code, Object... formatArgs);

}
