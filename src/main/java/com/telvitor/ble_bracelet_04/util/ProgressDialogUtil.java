package com.telvitor.ble_bracelet_04.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.telvitor.ble_bracelet_04.ui.MyProgressDialog;

/**
 * Holds at most one dialog; showProgressDialog does nothing while one is still referenced, so
 * callers must cancel before showing another. A dialog that is cancelled or closed in any other
 * way is no longer referenced.
 */
public class ProgressDialogUtil {
    public static MyProgressDialog myProgressDialog;
    private static Handler handler = new Handler();

    public static void showProgressDialog(Context context, String message) {
        if (myProgressDialog == null && context != null && message != null) {
            myProgressDialog = new MyProgressDialog(context, message);
            myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.removeCallbacks(cancelRunnable);
                    if (myProgressDialog == dialog) {
                        myProgressDialog = null;
                    }
                }
            });
            myProgressDialog.show();
            // Auto-dismisses after 4000 ms; the cancel listener removes this callback so a later
            // dialog is not closed early by a stale timer.
            handler.postDelayed(cancelRunnable, 4000);
        }
    }

    public static void cancelProgressDialog() {
        // A dialog that is no longer showing (closed with its window) is dropped as well.
        if (myProgressDialog != null) {
            if (myProgressDialog.isShowing()) {
                myProgressDialog.cancel();
            }
            myProgressDialog = null;
        }
    }

    private static Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            if (myProgressDialog != null)
                cancelProgressDialog();
        }
    };
}
