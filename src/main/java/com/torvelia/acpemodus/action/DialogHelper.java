/*
 * Builds and immediately shows AlertDialogs through a shared builder step that sets the optional
 * texts and sends any cancel, such as the back key, to onNegative. showConfirmDialog adds two
 * buttons and showDialog adds one. showPurchaseDialog fills showConfirmDialog with fixed purchase
 * texts. Each method returns the dialog already shown, so callers can dismiss it later.
 */
package com.torvelia.acpemodus.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Alert dialogs whose buttons report to a DialogCallback. A null title or message is left out.
 */
public class DialogHelper {

    public static AlertDialog showConfirmDialog(Context context, String positive, String negative,
                                                String title, String message, final DialogCallback callback) {
        // The builder already carries the cancel listener, so cancelling this dialog also reports
        // onNegative.
        AlertDialog.Builder builder = builder(context, title, message, callback);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onPositive();
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onNegative();
            }
        });
        return builder.show();
    }

    /**
     * There is only a positive button, but a user who cancels still triggers onNegative, so
     * callers must handle both methods.
     */
    public static AlertDialog showDialog(Activity activity, String button, String title, String message,
                                         final DialogCallback callback) {
        AlertDialog.Builder builder = builder(activity, title, message, callback);
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onPositive();
            }
        });
        return builder.show();
    }

    /**
     * Positive buys the subscription, negative goes on for free.
     */
    public static AlertDialog showPurchaseDialog(Activity activity, DialogCallback callback) {
        return showConfirmDialog(activity, "Buy", "Free", "Go premium",
                "Subscribe to download everything without ads, or go on for free.", callback);
    }

    private static AlertDialog.Builder builder(Context context, String title, String message,
                                               final DialogCallback callback) {
        // callback must not be null, because the cancel listener and every button listener call it
        // without a check.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onNegative();
            }
        });
        return builder;
    }
}
