/*
 * Date-time pattern with a literal T, no time zone and no fractional seconds.
 */
package com.cisco.disti.data.constant;

public class TimeFormats
{
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
}
