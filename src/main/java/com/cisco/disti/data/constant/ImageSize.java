/*
 * Five image size codes with no attached data; the names are used as given.
 */
package com.cisco.disti.data.constant;

public enum ImageSize
{
    AC,
    M1S,
    M1L,
    M2S,
    M2L;
}
