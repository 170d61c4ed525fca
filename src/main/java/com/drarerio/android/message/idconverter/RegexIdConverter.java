/*
 * Rewrites the code with a regular expression before looking it up as a string resource name. By
 * default it replaces a leading M with "message_", and codes the pattern does not match pass
 * through unchanged. Unlike the lowercase and prefix converters it does not lowercase, so MX1
 * becomes message_X1.
 */
package com.drarerio.android.message.idconverter;

import android.content.Context;

import java.util.regex.Pattern;

public class RegexIdConverter implements MessageIdentifierConverter {

  private final Pattern mPattern;
  private final String mReplacement;

  public RegexIdConverter() {
    this("^M(.*)", "message_$1");
  }

  public RegexIdConverter(String pattern, String replacement) {
    mPattern = Pattern.compile(pattern);
    mReplacement = replacement;
  }

  @Override
  public int getStringResId(Context context, String packageName, String code) {
    code = replaceErrorCode(code, mPattern, mReplacement);
    if (packageName == null) {
      packageName = context.getApplicationInfo().packageName;
    }

    return context.getResources().getIdentifier(code, "string", packageName);
  }

  /**
   * Protected so that subclasses can change the rewrite; the default pattern is anchored with ^,
   * so it replaces at most once.
   */
  protected String replaceErrorCode(String messageIdentifier, Pattern pattern, String replacement) {
    // for example - with the default pattern M1001 goes to message_1001
    return pattern.matcher(messageIdentifier).replaceAll(replacement);
  }

}
