/*
 * Stand-in for the Facebook SDK (sign-in and sharing service): the error a dialog reports when the
 * user cancels it.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
