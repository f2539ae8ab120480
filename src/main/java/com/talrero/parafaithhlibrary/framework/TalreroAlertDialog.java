package com.talrero.parafaithhlibrary.framework;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alert builder with a title, a message and an OK button that closes it. Callers may replace the
 * buttons before show().
 */
public class TalreroAlertDialog extends AlertDialog.Builder {

    public TalreroAlertDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
        setPositiveButton("OK", null);
    }
}
