/*
 * Holds the arguments of a DialogUtils.showError call made off the main thread. When run after
 * being posted to the main looper, it shows the dialog through showDialogNow.
 */
package app.common;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;

final class ErrorDialogTask implements Runnable {
    final androidx.fragment.app.FragmentActivity activity;
    final String title;
    final String message;
    final AppError error;

    ErrorDialogTask(androidx.fragment.app.FragmentActivity activity, String title, String message, AppError error) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.error = error;
    }

    @Override
    public void run() {
        DialogUtils.showDialogNow(activity, title, message, error);
    }
}
