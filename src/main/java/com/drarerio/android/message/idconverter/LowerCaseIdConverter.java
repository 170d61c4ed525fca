/*
 * Looks up the lowercased code as a string resource name, so code ERR_AUTH finds err_auth, using
 * the app's package when none is given.
 */
package com.drarerio.android.message.idconverter;

import android.content.Context;

import java.util.Locale;

public class LowerCaseIdConverter implements MessageIdentifierConverter {

  @Override
  public int getStringResId(Context context, String packageName, String code) {
    if (packageName == null) {
      packageName = context.getApplicationInfo().packageName;
    }

    // Locale.ENGLISH keeps the lowercasing independent of the device locale.
    return context.getResources().getIdentifier(code.toLowerCase(Locale.ENGLISH), "string", packageName);
  }

}
