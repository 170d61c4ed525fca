/*
 * Receives the HTTP status and a token map once a token or SOAP request has completed.
 */
package com.cisco.cia;

import java.util.HashMap;

public interface Callback {
    public void token(int httpCodeResponse, HashMap<String, String> tokens);
    public void soap(int httpCodeResponse, HashMap<String, String> tokens);
}
