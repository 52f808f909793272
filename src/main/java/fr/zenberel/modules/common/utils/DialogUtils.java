/*
 * Builds AlertDialogs that use the common OK and cancel strings. simpleDialog and showErrorDialog
 * show their dialog at once. Both confirmDialog overloads only create one, so the caller must call
 * show() on the returned dialog.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import fr.zenberel.modules.common.R;

public class DialogUtils {

    public static void simpleDialog(Context context, String title, String message) {
        // A null listener on the positive button means OK just dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.lp_common_ok, null)
                .show();
    }

    public static void showErrorDialog(Context context, String message) {
        simpleDialog(context, context.getString(R.string.lp_common_error), message);
    }

    /**
     * Built, not shown; cancel only closes it.
     */
    public static AlertDialog confirmDialog(Context context, int title, int message, DialogInterface.OnClickListener onConfirm) {
        // The resource ids are resolved to text here, and the String overload then does the work.
        return confirmDialog(context, context.getString(title), context.getString(message), onConfirm, null);
    }

    public static AlertDialog confirmDialog(Context context, String title, String message,
                                            DialogInterface.OnClickListener onConfirm, DialogInterface.OnClickListener onCancel) {
        // create() rather than show(), so the caller can keep the dialog and show it when it
        // chooses.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.lp_common_ok, onConfirm)
                .setNegativeButton(R.string.lp_common_cancel, onCancel)
                .create();
    }
}
