/*
 * Builds and shows the app's dialogs from resource ids or text, with AccentBuilder behind every
 * alert dialog so its buttons take the colour set through applyColor. The colour lives in one
 * static field shared by all dialogs, and each dialog reads it when it is shown, not when it is
 * built.
 */
package com.dravedex.guias.alpelupe.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.dravedex.guias.atuccas.R;

public class DialogUtils {
    /**
     * Accent colour given to the buttons of the dialogs built here; null keeps the theme's colour.
     */
    private static Integer accentColor = null;

    /**
     * Resolves the resource to a colour now. Dialogs shown after this call use it, including ones
     * built earlier but not yet shown.
     */
    public static void applyColor(Context context, int colorRes) {
        accentColor = ContextCompat.getColor(context, colorRes);
    }

    /**
     * Returns the builder unshown, so the caller can add buttons and listeners before calling
     * show() or create().
     */
    public static AlertDialog.Builder createDialog(Context context, int titleRes, int messageRes, boolean cancelable) {
        AlertDialog.Builder builder = new AccentBuilder(context);
        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setCancelable(cancelable);
        return builder;
    }

    /**
     * A messageRes of 0 leaves the dialog without a message.
     */
    public static ProgressDialog createProgressDialog(Context context, int messageRes) {
        // A plain ProgressDialog that does not go through AccentBuilder, so its buttons keep the
        // theme's colour.
        ProgressDialog dialog = new ProgressDialog(context);
        if (messageRes != 0) {
            dialog.setMessage(context.getString(messageRes));
        }
        return dialog;
    }

    public static AlertDialog showMessageDialog(Context context, int titleRes, CharSequence message, int buttonRes, boolean cancelable) {
        AlertDialog.Builder builder = new AccentBuilder(context);
        builder.setTitle(titleRes);
        builder.setMessage(message);
        // A null listener still gives a working button: pressing it just dismisses the dialog.
        builder.setPositiveButton(buttonRes, null);
        builder.setCancelable(cancelable);
        return builder.show();
    }

    public static AlertDialog showMessageDialog(Context context, int titleRes, int messageRes, int buttonRes, boolean cancelable) {
        return showMessageDialog(context, titleRes, context.getString(messageRes), buttonRes, cancelable);
    }

    /**
     * A dialog without title that shows the message and an accept button.
     */
    public static AlertDialog showMessage(Context context, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AccentBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dlg_accept, null);
        builder.setCancelable(cancelable);
        return builder.show();
    }

    public static AlertDialog showMessage(Context context, int messageRes, boolean cancelable) {
        return showMessage(context, context.getString(messageRes), cancelable);
    }

    /**
     * Builder whose dialogs colour their buttons with the accent once shown; show() goes through
     * create(), so builders handed to callers get it too.
     */
    private static class AccentBuilder extends AlertDialog.Builder {
        AccentBuilder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog create() {
            final AlertDialog dialog = super.create();
            // A dialog holds one show listener, so a caller that sets its own on the returned
            // dialog replaces this one and loses the colouring.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (accentColor == null) {
                        return;
                    }
                    // getButton gives null for a button the dialog lacks, for example a message
                    // dialog with only a positive button, so absent buttons are skipped.
                    for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                        Button button = dialog.getButton(which);
                        if (button != null) {
                            button.setTextColor(accentColor);
                        }
                    }
                }
            });
            return dialog;
        }
    }
}
