package com.elravo.fzmobile.exceptions;

/** Thrown while no UDID is available yet. */
public class UdidException extends Exception {
    public UdidException(String message) {
        super(message);
    }
}
