/*
 * HTTP methods a request can use.
 */
package com.drarerio.net.constant;

public enum RequestMethod {
    GET, POST, OPTIONS, HEAD, PUT, DELETE, TRACE
}
