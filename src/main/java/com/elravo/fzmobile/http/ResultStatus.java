/*
 * Classifies how an HttpManager request ended, from OK to an unexpected failure.
 */
package com.elravo.fzmobile.http;

public enum ResultStatus {
    OK, HTTP_ERROR, NETWORK_ERROR, UNEXPECTED_ERROR
}
