/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
