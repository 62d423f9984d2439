/*
 * Stand-in for the Facebook SDK (sign-in and sharing service): the feed dialog is a plain dialog
 * that shows the feed's name, caption and description. Nothing is posted; cancelling it reports
 * FacebookOperationCanceledException to the listener.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    public WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
        super(context);
        setTitle(params.getString("name"));
        TextView text = new TextView(context);
        text.setPadding(32, 32, 32, 32);
        text.setText(params.getString("caption") + "\n\n" + params.getString("description"));
        setContentView(text);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onComplete(null, new FacebookOperationCanceledException());
            }
        });
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {

        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * The session argument is ignored in this stub, whereas the Facebook SDK uses the session
         * to supply the access token for the feed dialog it opens.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }
}
