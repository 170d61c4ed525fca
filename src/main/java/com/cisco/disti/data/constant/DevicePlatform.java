/*
 * Two device form factors, phone or tablet, with no attached data.
 */
package com.cisco.disti.data.constant;

public enum DevicePlatform
{
    Phone,
    Tablet;
}
