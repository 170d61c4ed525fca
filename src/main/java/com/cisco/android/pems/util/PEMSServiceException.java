/*
 * Checked exception for service failures that carries a Reason, so callers can tell a missing
 * connection (NoInternet) from any other failure. Constructors without a reason use Unspecified,
 * and those without a cause pass null.
 */
package com.cisco.android.pems.util;

public class PEMSServiceException extends Exception {

    private static final long serialVersionUID = 5552642122134174853L;

    public enum Reason {
        Unspecified,
        NoInternet
    }

    private final Reason reason;


    public PEMSServiceException(String azureMessage) {
        this(azureMessage, Reason.Unspecified, null);
    }

    public PEMSServiceException(String azureMessage, Reason reason) {
        this(azureMessage, reason, null);
    }

    public PEMSServiceException(String azureMessage, Throwable cause) {
        this(azureMessage, Reason.Unspecified, cause);
    }

    /**
     * Message and cause go to Exception, and the reason is stored as given.
     */
    public PEMSServiceException(String azureMessage, Reason reason, Throwable cause) {
        super(azureMessage, cause);

        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }

}
