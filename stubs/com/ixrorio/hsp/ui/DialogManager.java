/*
 * Stand-in for the HSP SDK's dialogs: one progress dialog, and alerts with an OK button, which
 * replace it. Its work runs on the UI thread.
 */
package com.ixrorio.hsp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public final class DialogManager {

    private static ProgressDialog sProgressDialog;

    private DialogManager() {
    }

    public static void showProgressDialog(final boolean cancelable) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sProgressDialog == null) {
                    sProgressDialog = new ProgressDialog(ResourceUtil.getActivity());
                    sProgressDialog.setCancelable(cancelable);
                    sProgressDialog.show();
                }
            }
        });
    }

    public static void closeProgressDialog() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sProgressDialog != null) {
                    sProgressDialog.dismiss();
                    sProgressDialog = null;
                }
            }
        });
    }

    public static void showAlertDialogWithOkButton(final String message, final DialogInterface.OnClickListener listener) {
        closeProgressDialog();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ResourceUtil.getActivity())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .show();
            }
        });
    }
}
