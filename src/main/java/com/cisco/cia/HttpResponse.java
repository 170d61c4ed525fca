/*
 * Holds one HTTP status code and one response body as plain mutable fields.
 */
package com.cisco.cia;

public class HttpResponse {
    public int responseCode = 0;
    public String responseData = null;
}
