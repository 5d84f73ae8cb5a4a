// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.exception;

/**
 * The checked exception that the SDK and its server throw.
 */
public class SDKException extends Exception {

    /**
     * @param message what went wrong
     * @param cause the exception behind it, or null
     */
    public SDKException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * An argument, such as a query string, is malformed.
     */
    public static class InvalidArg extends SDKException {
        public InvalidArg() {
            super("invalid argument", null);
        }
    }

    /**
     * An unexpected failure, wrapping its cause.
     */
    public static class Unexpected extends SDKException {
        public Unexpected(Exception cause) {
            super("unexpected error: " + cause, cause);
        }
    }

    /**
     * No object has the given id.
     */
    public static class InvalidObjectID extends SDKException {
        public InvalidObjectID(int id) {
            super("no object with id " + id, null);
        }
    }
}
