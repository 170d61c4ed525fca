/*
 * Sorts REST call failures into kinds, each with a user-facing message string resource, and maps
 * HTTP status codes onto those kinds. While the enum class initializes, each constant's
 * constructor adds its codes or code range to one shared SparseArray, in declaration order. A
 * later constant therefore overrides an earlier one for the same code. getErrorTypeFromStatusCode
 * reads that table, and two helpers group kinds into connection errors and server errors.
 */
package com.drarerio.net.common;

import android.util.Pair;
import android.util.SparseArray;

import com.drarerio.android.framework.R;

import java.net.HttpURLConnection;

public enum RestErrorType {

    UNKNOWN(R.string.message_common_error),

    NO_INTERNET_CONNECTION(R.string.message_no_internet_connection),

    REQUEST_NETWORK_ON_MAIN_THREAD(R.string.message_common_error),

    CONNECTION_CANNOT_ESTABLISHED(R.string.message_network_could_not_established),

    IO_ERRORS(R.string.message_common_error),

    CERT_NOT_YET_VALID(R.string.message_security_certificate_problem),

    REQUEST_INVALID_FORMAT(R.string.message_common_error),

    RESPONSE_INVALID_FORMAT(R.string.message_common_error),

    ERROR_RESPONSE_INVALID_FORMAT(R.string.message_common_error),

    /**
     * HTTP status codes in the range {@code [400, 499]}
     */
    REQUEST_FAILED(R.string.message_common_error, new Pair<Integer, Integer>(HttpURLConnection.HTTP_BAD_REQUEST,
            499)),

    /**
     * HTTP status code {@code 401}
     */
    UNAUTHORIZED(R.string.message_unauthorized_request, HttpURLConnection.HTTP_UNAUTHORIZED),

    /**
     * HTTP status code {@code 408}
     */
    CONNECTION_TIMEOUT(R.string.message_connection_timed_out, HttpURLConnection.HTTP_CLIENT_TIMEOUT),

    /**
     * Any HTTP status code in the range {@code [500, 599]}
     */
    SERVER_INTERNAL_ERROR(R.string.message_internal_server_error,
            new Pair<Integer, Integer>(HttpURLConnection.HTTP_INTERNAL_ERROR, 599)),

    RESPONSE_STATUS_CODE_NOT_OK(R.string.message_server_is_busy),

    ERROR_FROM_WEB_SERVICE(R.string.message_common_error);

    private final int messageResId;
    /**
     * Must stay without an initializer. Enum constants are built before other static fields are
     * initialized, so an initializer here would run after the constructors and replace the filled
     * map.
     */
    private static SparseArray<RestErrorType> sStatusCodeMap;

    RestErrorType(int messageResId, int... statusCode) {
        this.messageResId = messageResId;
        // The map is reached through a static method because an enum constructor may not read a
        // non-constant static field directly. Constants with no codes pass an empty array and add
        // nothing.
        updateStatusCodeMap(this, statusCode);
    }

    RestErrorType(int messageResId, Pair<Integer, Integer> range) {
        this.messageResId = messageResId;
        updateStatusCodeMap(this, range);
    }

    public int getMessageResId() {
        return this.messageResId;
    }

    /**
     * @return {@link RestErrorType} for the given HTTP status code. Returns
     * {@link #RESPONSE_STATUS_CODE_NOT_OK} if not found
     */
    public static RestErrorType getErrorTypeFromStatusCode(int statusCode) {
        // For example, 404 gives REQUEST_FAILED, and 401 gives UNAUTHORIZED because that constant
        // is declared after the 400–499 range. 302 is absent and gives
        // RESPONSE_STATUS_CODE_NOT_OK.
        RestErrorType type = sStatusCodeMap.get(statusCode);
        return type == null ? RESPONSE_STATUS_CODE_NOT_OK : type;
    }

    private static synchronized void updateStatusCodeMap(RestErrorType type, int[] statusCodes) {
        if (sStatusCodeMap == null) {
            sStatusCodeMap = new SparseArray<RestErrorType>();
        }
        if (statusCodes.length > 0) {
            for (int statusCode : statusCodes) {
                sStatusCodeMap.put(statusCode, type);
            }
        }
    }

    private static synchronized void updateStatusCodeMap(RestErrorType type, Pair<Integer, Integer> range) {
        if (sStatusCodeMap == null) {
            sStatusCodeMap = new SparseArray<RestErrorType>();
        }
        int start = range.first;
        int end = range.second;
        // Both ends are inclusive, so the range 500 to 599 writes 100 entries.
        for (int statusCode = start; statusCode <= end; statusCode++) {
            sStatusCodeMap.put(statusCode, type);
        }
    }

    /**
     * @return {@code true} if {@code type} is either
     * <ul>
     * <li>{@link #NO_INTERNET_CONNECTION}</li>
     * <li>{@link #CONNECTION_CANNOT_ESTABLISHED}</li>
     * <li>{@link #CONNECTION_TIMEOUT}</li>
     * </ul>
     * <p>
     * Otherwise, returns {@code false}
     */
    public static boolean isConnectionError(RestErrorType type) {
        // Only these three kinds count as connection errors; REQUEST_NETWORK_ON_MAIN_THREAD and
        // IO_ERRORS fall to the default branch.
        switch (type) {
        case NO_INTERNET_CONNECTION:
        case CONNECTION_CANNOT_ESTABLISHED:
        case CONNECTION_TIMEOUT:
            return true;
        default:
            break;
        }
        return false;
    }

    /**
     * @return {@code true} if {@code type == #SERVER_INTERNAL_ERROR}
     */
    public static boolean isServerError(RestErrorType type) {
        return type == SERVER_INTERNAL_ERROR;
    }
}
