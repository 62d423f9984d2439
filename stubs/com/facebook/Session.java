/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here. There is
 * one active session, new at first; opening it goes over no network and reports OPENED to the
 * callback at once.
 */
package com.facebook;

import android.app.Activity;

public class Session {

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;

    public static Session getActiveSession() {
        if (activeSession == null) {
            activeSession = new Session();
        }
        return activeSession;
    }

    /**
     * allowLoginUI is ignored here. In the SDK, false opens only when a cached token is present.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = getActiveSession();
        session.open(callback);
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public void openForRead(OpenRequest openRequest) {
        open(openRequest.callback);
    }

    private void open(StatusCallback callback) {
        state = SessionState.OPENED;
        callback.call(this, state, null);
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {

        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            callback = statusCallback;
            return this;
        }
    }
}
