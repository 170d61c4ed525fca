/*
 * Prepends a prefix, "message_" by default, to the lowercased code and looks the result up as a
 * string resource, so code AUTH_FAIL finds message_auth_fail.
 */
package com.drarerio.android.message.idconverter;

import android.content.Context;

import java.util.Locale;

public class PrefixMessageIdConverter implements MessageIdentifierConverter {

  private final String mPrefix;

  public PrefixMessageIdConverter() {
    this("message_");
  }

  public PrefixMessageIdConverter(String prefix) {
    mPrefix = prefix;
  }

  @Override
  public int getStringResId(Context context, String packageName, String code) {
    if (packageName == null) {
      packageName = context.getApplicationInfo().packageName;
    }

    return context.getResources().getIdentifier(mPrefix + code.toLowerCase(Locale.ENGLISH), "string", packageName);
  }

}
