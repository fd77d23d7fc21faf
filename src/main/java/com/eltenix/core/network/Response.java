package com.eltenix.core.network;

public final class Response {
    private final String responseMessage;

    /** Callers read only the body; the status code is not kept. */
    public Response(int responseCode, String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
