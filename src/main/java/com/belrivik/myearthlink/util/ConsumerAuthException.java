/*
 * Checked exception that carries an int error code with its message and cause, built the same way
 * as ABSyncException.
 */
package com.belrivik.myearthlink.util;

public class ConsumerAuthException extends Exception {
    private int mErrorCode;

    /**
     * The names shared with ABSyncException have the same values there: 1009, 3001, 3002, 4001 and
     * 5001; codes 5002 to 5005 exist only here.
     */
    public static final int NO_RESPONSE_FROM_SERVER_ERROR = 1009;
    public static final int NO_SESSION_ERROR = 3001;
    public static final int SESSION_EXPIRED_ERROR = 3002;

    public static final int INTERNAL_SERVER_ERROR = 4001;

    public static final int AUTHENTICATION_ERROR = 5001;
    public static final int AUTHENTICATIONS_MFA_QUES = 5002;
    public static final int AUTHENTICATIONS_MFA_OTP = 5003;
    public static final int CFS3_ACCOUNT_ERROR = 5004;
    public static final int AUTHENTICATIONS_MFA_APP = 5005;

    /**
     * These two codes are six-digit values outside the thousands grouping used by the other codes.
     */
    public static final int AMOUNT_DUE = 423123;
    public static final int PASSWORD_MISMATCH = 423001;

    /**
     * No validation is done: any int is stored and returned by getErrorCode.
     */
    public ConsumerAuthException(int errorCode) {
        super();
        mErrorCode = errorCode;
    }

    public ConsumerAuthException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public ConsumerAuthException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public ConsumerAuthException(int errorCode, Throwable cause) {
        super(cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
