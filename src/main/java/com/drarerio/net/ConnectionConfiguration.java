/*
 * Process-wide, mutable timeout settings in milliseconds, read by ConnectionUtils each time it
 * opens a connection.
 */
package com.drarerio.net;

public class ConnectionConfiguration {

    public static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    public static final int DEFAULT_READ_TIMEOUT = 60000;

    public static int ConnectTimeout = DEFAULT_CONNECT_TIMEOUT;
    public static int ReadTimeout = DEFAULT_READ_TIMEOUT;

    public static int EnabledTLSProtocolFlags;
}
