package com.rd.vecore.exception;

/** Stand-in for the video kit's closed core (not served by any registry): thrown when an object is not ready for a call. */
public class InvalidStateException extends Exception {
    public InvalidStateException(String message) {
        super(message);
    }
}
