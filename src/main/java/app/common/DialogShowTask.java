/*
 * Carries every argument of the full DialogUtils.showDialog call so that the call can be replayed
 * later on the main thread. When showDialog is invoked from another thread, DialogUtils posts an
 * instance to a main-looper Handler. Its run method then makes the same call with the captured
 * values.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;

final class DialogShowTask implements Runnable {

    final Context context;
    final String title;
    final String message;
    final String positiveText;
    final DialogInterface.OnClickListener positiveListener;
    final String negativeText;
    final DialogInterface.OnClickListener negativeListener;
    final boolean cancelable;
    final DialogInterface.OnCancelListener cancelListener;

    DialogShowTask(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
        this.cancelable = cancelable;
        this.cancelListener = cancelListener;
    }

    @Override
    public void run() {
        // This runs on the main looper, so the thread check inside showDialog passes and the
        // dialog is built directly instead of being posted again.
        DialogUtils.showDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelable, cancelListener);
    }
}
