/*
 * Stand-in for the Facebook SDK (sign-in and sharing service). No Facebook app is installed here,
 * so the native share dialog can never be presented.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;

public class FacebookDialog {

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        // Always false here; the SDK checks the installed Facebook app.
        return false;
    }

    public PendingCall present() {
        return new PendingCall();
    }

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static class PendingCall {
    }

    public static class ShareDialogBuilder {

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}
