/*
 * Shows alert dialogs themed with AlertDialogCustom from any thread, and tracks one dialog at a
 * time in currentDialog. Calls made off the main thread are posted to a main-looper Handler as
 * ErrorDialogTask or DialogShowTask. Once on the main thread, those tasks call back into
 * showDialogNow or the full showDialog. Before each new dialog is shown, the dialog in
 * currentDialog is dismissed if it is still showing, and the new one replaces it. The shorter
 * showDialog overloads only fill in defaults and delegate to the full one.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;

public class DialogUtils {

    // Fields****************************************************************

    static AlertDialog currentDialog;

    // Public static methods *********************************************************

    public static void showError(androidx.fragment.app.FragmentActivity activity, String title, String message, AppError error) {
        // A null activity drops the request silently, and nothing is posted or shown.
        if(activity == null) return;
        if(isMainThread()) {
            showDialogNow(activity, title, message, error);
        } else {
            new Handler(Looper.getMainLooper()).post(new ErrorDialogTask(activity, title, message, error));
        }
    }

    static void showDialogNow(androidx.fragment.app.FragmentActivity activity, String title, String message, AppError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        builder.setCancelable(true);
        if (title != null)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);

        // The dialog gets a single OK button with a null listener. Its label comes from the
        // translation tree, so translate throws if translations are not loaded or common.ok is
        // missing.
        builder.setNeutralButton(TranslationUtils.translate("common.ok"), null);
        // clear previous dialog
        if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
        currentDialog = builder.create();
        currentDialog.show();
    }


    public static void showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (context == null) return;

        if (isMainThread()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(context, R.style.AlertDialogCustom));
            builder.setCancelable(cancelable);
            if (title != null)
                builder.setTitle(title);
            if (message != null)
                builder.setMessage(message);

            // Button layout depends on which texts are set. With only positiveText, it becomes a
            // neutral button. With both texts, there is a positive and a negative button. With
            // only negativeText, there is a lone negative button. With neither, the dialog has no
            // buttons.
            if (positiveText != null) {
                if (negativeText == null) {
                    builder.setNeutralButton(positiveText, positiveListener);
                } else {
                    builder.setPositiveButton(positiveText, positiveListener);
                }
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            builder.setOnCancelListener(cancelListener);

            // clear previous dialog
            if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
            currentDialog = builder.create();
            currentDialog.show();
        } else {
            new Handler(Looper.getMainLooper()).post(new DialogShowTask(context, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelable, cancelListener));
        }
    }

    public static void showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        // The dialog is cancelable only when neither listener is set. For example, a dialog with
        // two texts but no listeners can be cancelled, while one with a positive listener cannot.
        showDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener, positiveListener == null && negativeListener == null, null);
    }

    public static void showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
        // This is the single-button form: there is no negative button, and the dialog is
        // cancelable exactly when positiveListener is null.
        showDialog(context, title, message, positiveText, positiveListener, null, null, positiveListener == null, null);
    }

    public static void showDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
        showDialog(context, null, message, positiveText, positiveListener, null, null, positiveListener == null, null);
    }

    // Private static methods ********************************************************

    private static boolean isMainThread() {
        // myLooper is null on threads that have no Looper. Such threads count as not main, so they
        // take the posting path.
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }
}
