/*
 * Checked exception that carries an int error code along with the usual message and cause, so
 * callers branch on getErrorCode rather than on subclasses. The constants name codes for contact
 * and group data problems, unknown operations, sessions, server faults and authentication.
 */
package com.belrivik.myearthlink.util;

public class ABSyncException extends Exception {
    private int mErrorCode;

    /**
     * Codes are grouped by thousands: 1001 to 1011, then 2001, 3001 to 3002, 4001 and 5001.
     */
    public static final int CONTACT_ID_REQUIRED_ERROR = 1001;
    public static final int GROUP_ID_REQUIRED_ERROR = 1002;
    public static final int CONTACT_ALREADY_EXISTS_ERROR = 1003;
    public static final int GROUP_ALREADY_EXISTS_ERROR = 1004;
    public static final int CONTACT_DOES_NOT_EXIST_ERROR = 1005;
    public static final int GROUP_DOES_NOT_EXIST_ERROR = 1006;
    public static final int FORMATTED_NAME_REQUIRED_ERROR = 1007;
    public static final int NAME_REQUIRED_ERROR = 1008;
    public static final int NO_RESPONSE_FROM_SERVER_ERROR = 1009;
    public static final int DATA_ERROR = 1010;
    public static final int CORRUPTED_DATA_FROM_SERVER_ERROR = 1011;

    public static final int UNKNOWN_OPERATION_ERROR = 2001;

    public static final int NO_SESSION_ERROR = 3001;
    public static final int SESSION_EXPIRED_ERROR = 3002;
    /**
     * At 502 this code sits outside the thousands grouping used by the others.
     */
    public static final int SESSION_ERROR_OLD = 502;

    public static final int INTERNAL_SERVER_ERROR = 4001;

    public static final int AUTHENTICATION_ERROR = 5001;

    /**
     * Each constructor stores the code as given, with no check against the constants, so any int
     * is accepted and returned by getErrorCode.
     */
    public ABSyncException(int errorCode) {
        super();
        mErrorCode = errorCode;
    }

    public ABSyncException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public ABSyncException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public ABSyncException(int errorCode, Throwable cause) {
        super(cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
