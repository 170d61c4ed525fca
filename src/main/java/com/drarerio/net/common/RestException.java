/*
 * Carries the outcome of a failed REST call: an HTTP status code, a RestErrorType category, a list
 * of RestErrorDetail entries and an optional retry delay. The three full constructors at the top
 * set these fields. Every other constructor reaches one of them, directly or in a chain, and
 * either derives the error type from the status code or defaults it to ERROR_FROM_WEB_SERVICE.
 * wrapException maps throwables from the network layer onto matching error types.
 */
package com.drarerio.net.common;

import android.os.NetworkOnMainThreadException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarerio.android.text.StringUtils;
import com.drarerio.reflect.ExceptionUtils;
import com.drarerio.util.ArrayUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class RestException extends Exception {

    private static final long serialVersionUID = 3305240511286507532L;

    /**
     * When message is null, the message falls back to the ConnectionMessages text for the status
     * code. A detail is recorded only when a code or message was given, so a bare status code
     * leaves the list empty.
     */
    public RestException(final int statusCode, final RestErrorType errorType, final String message, final String code, final Throwable cause, final Object... errorParams) {
        super(message == null ? ConnectionMessages.getHttpStatusCodeText(statusCode) : message, cause);
        this.statusCode = statusCode;
        this.errorType = errorType;
        this.errors = new ArrayList<>();
        if (code != null || message != null) {
            this.errors.add(new RestErrorDetail(code, message, errorParams));
        }
    }

    /**
     * The message becomes the first detail's text when the list has data, and the cause is always
     * a new NotOkStatusCodeException. The list is kept as passed, so it may be null.
     */
    public RestException(final int statusCode, final RestErrorType errorType, final String message, final ArrayList<RestErrorDetail> errors) {
        super(ArrayUtils.hasData(errors) ? errors.get(0).getDetail() : message, new NotOkStatusCodeException(statusCode, message));
        this.statusCode = statusCode;
        this.errorType = errorType;
        this.errors = errors;
    }

    /**
     * Sets no status, so statusCode keeps its field default of 500. It always adds one detail,
     * even when code and message are both null.
     */
    public RestException(final RestErrorType errorType, final String message, final String code, final Throwable cause, final Object... errorParams) {
        super(message, cause);
        this.errorType = errorType;
        this.errors = new ArrayList<>();
        this.errors.add(new RestErrorDetail(code, message, errorParams));
    }

    /**
     * Field initializers run before constructor bodies, so the status-code constructors overwrite
     * this default.
     */
    private int statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;

    /**
     * -1 means no retry delay was set.
     */
    private int retryAfterInSeconds = -1;

    private final RestErrorType errorType;

    private final ArrayList<RestErrorDetail> errors;

    public RestErrorType getErrorType() {
        return errorType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public ArrayList<RestErrorDetail> getErrors() {
        return errors;
    }

    public int getRetryAfterInSeconds() {
        return retryAfterInSeconds;
    }

    public void setRetryAfterInSeconds(int retryAfterInSeconds) {
        this.retryAfterInSeconds = retryAfterInSeconds;
    }

    public RestException(final String message, final String code) {
        // The casts select the cause-taking overload. The chain ends in an ERROR_FROM_WEB_SERVICE
        // exception with one detail and no cause.
        this(message, code, (Throwable) null, new Object[0]);
    }

    public RestException(final String message, final String code, final Object... errorParams) {
        this(message, code, null, errorParams);
    }

    public RestException(final String message, final String code, final Throwable cause, final Object... errorParams) {
        this(RestErrorType.ERROR_FROM_WEB_SERVICE, message, code, cause, errorParams);
    }

    public RestException(final RestErrorType errorType, final String message) {
        this(errorType, message, (String) null, null, new Object[0]);
    }

    public RestException(final RestErrorType errorType, final String message, final Throwable cause) {
        this(errorType, message, (String) null, cause);
    }

    public RestException(final RestErrorType errorType, final String message, final Object... errorParams) {
        this(errorType, message, null, null, errorParams);
    }

    public RestException(final RestErrorType errorType, final String message, final Throwable cause, final Object... errorParams) {
        this(errorType, message, null, cause, errorParams);
    }

    public RestException(final int statusCode) {
        // Null picks the Throwable overload. The chain ends in the main constructor with an empty
        // detail list, the status-code text as message and a type derived from the status.
        this(statusCode, null);
    }

    public RestException(final int statusCode, final Throwable cause) {
        this(statusCode, null, (String) null, cause);
    }

    public RestException(final int statusCode, final String message, final String code, final Object... errorParams) {
        this(statusCode, message, code, null, errorParams);
    }

    public RestException(final int statusCode, final String message, final String code, final Throwable cause, final Object... errorParams) {
        this(statusCode, RestErrorType.getErrorTypeFromStatusCode(statusCode), message, code, cause, errorParams);
    }

    public RestException(final int statusCode, final String message, final ArrayList<RestErrorDetail> errors) {
        this(statusCode, errors != null && errors.size() > 0 ? RestErrorType.ERROR_FROM_WEB_SERVICE : RestErrorType.getErrorTypeFromStatusCode(statusCode), message, errors);
    }

    @NonNull
    @Override
    @SuppressWarnings("all")
    public String toString() {
        // A null error list adds a null entry instead of an errors section.
        return StringUtils.join(", ", true,
            super.toString(),
            "Status: " + statusCode,
            "Type: " + errorType.toString(),
            errors == null ? null : "Errors: (" + StringUtils.join("), (", true, errors) + ")");
    }

    public boolean isConnectionError() {
        return RestErrorType.isConnectionError(errorType);
    }

    public boolean isRequestErrorStatusCode() {
        return this.statusCode >= HttpURLConnection.HTTP_BAD_REQUEST && this.statusCode < HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    public boolean isServerErrorStatusCode() {
        // True for 500 through 599. Exceptions built without a status keep 500, so they count
        // here.
        return this.statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && this.statusCode < 600;
    }

    public boolean isUnknownStatusCode() {
        return this.statusCode == 0;
    }

    public boolean isServerError() {
        // Also true when the status is outside 5xx but RestErrorType treats the error type as a
        // server error.
        return isServerErrorStatusCode() || RestErrorType.isServerError(errorType);
    }

    public boolean containsErrorCode(final String errorCode) {
        if (ArrayUtils.hasData(errors)) {
            for (final RestErrorDetail error : errors) {
                // equals is called on the argument, so errorCode must not be null. Details with
                // null codes never match.
                if (errorCode.equals(error.getCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsStatusCode(final int statusCode) {
        // Checks the NotOkStatusCodeException that getSpecificCause finds first, such as the cause
        // set by the list-taking constructor.
        final NotOkStatusCodeException notOkStatusCodeException = ExceptionUtils.getSpecificCause(this, NotOkStatusCodeException.class);
        if (notOkStatusCodeException != null && notOkStatusCodeException.getStatusCode() == statusCode) {
            return true;
        }

        if (this.statusCode == statusCode) {
            return true;
        }

        //Search the Rest exceptions.
        Throwable cause = getCause();
        // Walks only an unbroken run of RestException causes; any other cause type ends the
        // search.
        while (cause != null && cause instanceof RestException) {
            if (((RestException) cause).statusCode == statusCode) {
                return true;
            }
            cause = cause.getCause();
        }

        return false;
    }

    @Nullable
    public String getFirstErrorCodeOrNull() {
        if (errors != null && errors.size() > 0) {
            final RestErrorDetail firstErrorDetail = errors.get(0);
            if (firstErrorDetail != null) {
                return firstErrorDetail.getCode();
            }
        }
        return null;
    }

    @NonNull
    public static RestException wrapException(Throwable throwable, boolean isRequest) {
        // An existing RestException is returned as is, not wrapped again.
        if (throwable instanceof RestException) {
            return (RestException) throwable;

        } else if (throwable instanceof NetworkOnMainThreadException) {
            return new RestException(RestErrorType.REQUEST_NETWORK_ON_MAIN_THREAD, "Invalid request.", throwable);

        } else if (throwable instanceof SocketTimeoutException) {
            // SocketTimeoutException, ConnectException and UnknownHostException all extend
            // IOException. These branches must come before the IOException branch, or they would
            // be reported as IO_ERRORS.
            return new RestException(RestErrorType.CONNECTION_TIMEOUT, "Unable to process your request at this time.", throwable);

        } else if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
            return new RestException(RestErrorType.CONNECTION_CANNOT_ESTABLISHED, "Unable to process your request at this time.", throwable);

        } else if (throwable instanceof IOException) {
            return new RestException(RestErrorType.IO_ERRORS, "Unable to process your request at this time.", throwable);

        }
        // Anything else, including a null throwable, counts as a format problem. isRequest decides
        // whether the request or the response is blamed.
        if (isRequest) {
            return new RestException(RestErrorType.REQUEST_INVALID_FORMAT, "Invalid request.", throwable);

        } else {
            return new RestException(RestErrorType.RESPONSE_INVALID_FORMAT, "Invalid request.", throwable);
        }
    }

}
