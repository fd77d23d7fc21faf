package com.facebook;

/** Stand-in: the user cancelled. */
public class FacebookOperationCanceledException extends FacebookException {
    /**
     * Only the message constructor; the SDK's class has more.
     */
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
