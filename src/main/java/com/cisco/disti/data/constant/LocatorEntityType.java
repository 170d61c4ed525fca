/*
 * Three locator entity kinds with the same names as DistiLocatorSuggestionType but no header
 * resources.
 */
package com.cisco.disti.data.constant;

public enum LocatorEntityType
{
    RegionalProfile,
    Capability,
    Unit
}
