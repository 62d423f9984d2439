/*
 * Stand-in for the Facebook SDK (sign-in and sharing service): the states of a Session.
 */
package com.facebook;

public enum SessionState {
    /**
     * Fewer states than the SDK's enum.
     */
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
