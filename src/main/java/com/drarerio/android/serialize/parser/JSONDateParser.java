/*
 * Narrows the two-way parser to Date values held as strings.
 */
package com.drarerio.android.serialize.parser;

import java.util.Date;

public interface JSONDateParser extends IParser<Date, String> {
}
