/*
 * Maps codes to resource ids through an explicit table filled by put, with no lookup by resource
 * name.
 */
package com.drarerio.android.message.idconverter;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodeMessageIdConverter implements MessageIdentifierConverter {

  private final Map<String, Integer> mErrorCodeMessageResIdMap = new HashMap<String, Integer>();

  @Override
  public int getStringResId(Context context, String packageName, String code) {
    Integer messageResId = mErrorCodeMessageResIdMap.get(code);
    // An unregistered code gives 0, which the multi-converter determiner treats as no match.
    return (messageResId != null) ? messageResId : 0;
  }

  /**
   * Returns this for chaining, and a repeated code replaces its earlier id.
   */
  public ErrorCodeMessageIdConverter put(String code, int messageResId) {
    mErrorCodeMessageResIdMap.put(code, messageResId);
    return this;
  }

}
