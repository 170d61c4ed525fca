/*
 * Resolves a textual code by asking its converters in the order they were added, then passes the
 * resource id it finds to the subclass's id-based getString.
 */
package com.drarerio.android.message;

import android.content.Context;

import com.drarerio.android.message.idconverter.MessageIdentifierConverter;

import java.util.ArrayList;

public abstract class MultipleIdConverterMessageResourceDeterminer implements MessageResourceDeterminer {

  private final ArrayList<MessageIdentifierConverter> mIdConverters;

  public MultipleIdConverterMessageResourceDeterminer() {
    mIdConverters = new ArrayList<MessageIdentifierConverter>();
  }

  public MultipleIdConverterMessageResourceDeterminer(int initialCapacity) {
    mIdConverters = new ArrayList<MessageIdentifierConverter>(initialCapacity);
  }

  @Override
  public CharSequence getString(Context context, String code, Object... formatArgs) {
    final String packageName = context.getApplicationInfo().packageName;
    int messageId = 0;
    for (final MessageIdentifierConverter converter : mIdConverters) {
      messageId = converter.getStringResId(context, packageName, code);
      // The first converter to give a positive id wins, and later converters are not asked.
      if (messageId > 0) {
        break;
      }
    }

    // With no converters, or none that match, messageId stays 0 and null is returned so the caller
    // can use its own fallback.
    if (messageId != 0) {
      return getString(context, messageId, formatArgs);
    } else {
      return null;
    }
  }

  /**
   * Returns this so that calls can be chained.
   */
  public MultipleIdConverterMessageResourceDeterminer addConverter(MessageIdentifierConverter converter) {
    mIdConverters.add(converter);
    return this;
  }

}
