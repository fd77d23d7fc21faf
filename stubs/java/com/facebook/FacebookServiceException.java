/*
 * Unlike the SDK's, toString here leaves out the request error.
 */
package com.facebook;

/** Stand-in: the server answered with an error. */
public class FacebookServiceException extends FacebookException {
    private final FacebookRequestError error;

    public FacebookServiceException(FacebookRequestError error, String message) {
        super(message);
        this.error = error;
    }

    public final FacebookRequestError getRequestError() {
        return error;
    }
}
