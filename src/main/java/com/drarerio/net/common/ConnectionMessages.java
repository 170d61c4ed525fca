/*
 * Holds fixed English text for connection errors and turns an HTTP status code into a readable
 * label. The five string constants are plain messages; nothing in this class builds or changes
 * them. getHttpStatusCodeText keeps no state and accepts any int, since every value ends either in
 * a matched case or in the default branch.
 */
package com.drarerio.net.common;

import java.util.Locale;

public class ConnectionMessages {

	/**
	 * The most general of the five messages; the others each name a specific cause: a bad request,
	 * an unreadable response or error response, or a certificate problem.
	 */
	public static final String ERROR_COMMON = "Unable to process your request at this time.";
	public static final String ERROR_INVALID_REQUEST = "Invalid request.";
	public static final String ERROR_INVALID_RESPONSE_FORMAT = "Response cannot be accessed or is not in expected format.";
	public static final String ERROR_INVALID_ERROR_RESPONSE_FORMAT = "Error response cannot be accessed or is not in expected format.";
	public static final String ERROR_SECURITY_CERTIFICATE = "There is a problem with security certificate.";

    /**
     * @param errorCode
     *        HTTP response status code.
     * @return The complete error message from the response status code.
     */
    public static String getHttpStatusCodeText(int errorCode) {
        // Assigned in every branch of the switch, including default, so it is always set before
        // the format call.
        String errorText;
    
        // Only the listed 2xx, 3xx, 4xx and 5xx codes get their own label; any other value, such
        // as 100, 429 or a negative number, falls to default and becomes Unknown.
        switch(errorCode){
          case 200 :
            errorText = "OK";
            break;
          case 201 :
            errorText = "Created";
            break;
          case 202 :
            errorText = "Accepted";
            break;
          case 203 :
            errorText = "Not authoritative";
            break;
          case 204 :
            errorText = "No content";
            break;
          case 205 :
            errorText = "Reset";
            break;
          case 206 :
            errorText = "Partial";
            break;
          case 300 :
            errorText = "Multiple choices";
            break;
          case 301 :
            errorText = "Moved permanently";
            break;
          case 302 :
            errorText = "Moved temporarily";
            break;
          case 303 :
            errorText = "See other";
            break;
          case 304 :
            errorText = "Not modified";
            break;
          case 305 :
            errorText = "Use proxy";
            break;
          case 400 :
            errorText = "Bad Request";
            break;
          case 401 :
            errorText = "Unauthorized";
            break;
          case 402 :
            errorText = "Payment required";
            break;
          case 403 :
            errorText = "Forbidden";
            break;
          case 404 :
            errorText = "Not found";
            break;
          case 405 :
            errorText = "Bad Method";
            break;
          case 406 :
            errorText = "Not acceptable";
            break;
          case 407 :
            errorText = "Proxy authentication required";
            break;
          case 408 :
            errorText = "Client Timeout";
            break;
          case 409 :
            errorText = "Conflict";
            break;
          case 410 :
            errorText = "Gone";
            break;
          case 411 :
            errorText = "Length required";
            break;
          case 412 :
            errorText = "Precondition failed";
            break;
          case 413 :
            errorText = "Entity too large";
            break;
          case 414 :
            errorText = "Request too long";
            break;
          case 415 :
            errorText = "Unsupported type";
            break;
          case 500 :
            errorText = "Internal error";
            break;
          case 501 :
            errorText = "Not implemented";
            break;
          case 502 :
            errorText = "Bad Gateway";
            break;
          case 503 :
            errorText = "Unavailable";
            break;
          case 504 :
            errorText = "Gateway timeout";
            break;
          case 505 :
            errorText = "Version not supported";
            break;
          default :
            errorText = "Unknown";
            break;
        }
    
        // Appends the numeric code in parentheses: 404 gives Not found (404) and 999 gives Unknown
        // (999). Locale.ENGLISH keeps the digits in ASCII form whatever the default locale is.
        return String.format (Locale.ENGLISH, "%s (%d)", errorText, errorCode);
    }

}
