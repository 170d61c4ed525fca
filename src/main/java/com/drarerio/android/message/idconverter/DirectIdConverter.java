/*
 * Looks up the code unchanged as a string resource name in the given package, or in the app's own
 * package when none is given.
 */
package com.drarerio.android.message.idconverter;

import android.content.Context;

public class DirectIdConverter implements MessageIdentifierConverter {

  @Override
  public int getStringResId(Context context, String packageName, String code) {
    if (packageName == null) {
      packageName = context.getApplicationInfo().packageName;
    }

    return context.getResources().getIdentifier(code, "string", packageName);
  }

}
