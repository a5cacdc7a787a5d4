package com.misarel.gsp.android.exception;

/**
 * Checked failure of the SDK's setup and calls, with a message.
 */
public class GspException extends Exception {

    public GspException(String message) {
        super(message);
    }
}
