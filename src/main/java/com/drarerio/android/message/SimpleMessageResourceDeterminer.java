/*
 * Default determiner that tries a code as-is, then lowercased, then prefixed, then rewritten by a
 * regex, and loads the first resource found.
 */
package com.drarerio.android.message;

import android.content.Context;

import com.drarerio.android.message.idconverter.DirectIdConverter;
import com.drarerio.android.message.idconverter.LowerCaseIdConverter;
import com.drarerio.android.message.idconverter.PrefixMessageIdConverter;
import com.drarerio.android.message.idconverter.RegexIdConverter;

public class SimpleMessageResourceDeterminer extends MultipleIdConverterMessageResourceDeterminer {

  public SimpleMessageResourceDeterminer() {
    super(4);
    addConverter(new DirectIdConverter());
    addConverter(new LowerCaseIdConverter());
    addConverter(new PrefixMessageIdConverter());
    addConverter(new RegexIdConverter());
  }

  @Override
  public CharSequence getString(Context context, int id, Object... formatArgs) {
    // With no arguments, getText keeps any styling in the resource; with arguments, getString
    // formats it into a plain string.
    if (formatArgs.length == 0) {
      return context.getText(id);
    } else {
      return context.getString(id, formatArgs);
    }
  }

}
