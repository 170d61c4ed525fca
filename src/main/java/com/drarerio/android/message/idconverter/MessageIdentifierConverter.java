/*
 * Maps a message identifier to a string resource id; the shown implementations return 0 when
 * nothing matches.
 */
package com.drarerio.android.message.idconverter;

import android.content.Context;

public interface MessageIdentifierConverter {

  public int getStringResId(Context context, String packageName, String messageIdentifier);

}
