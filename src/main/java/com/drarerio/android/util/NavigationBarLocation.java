/*
 * Edges where a navigation bar can sit, or None when absent.
 */
package com.drarerio.android.util;

/**
 * @see SystemUtils#getNavigationBarLocation(android.app.Activity)
 */
public enum NavigationBarLocation {

    Right, Bottom, None;
}
