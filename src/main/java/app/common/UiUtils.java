/*
 * Provides two helpers: one hides the soft keyboard for an activity, and one schedules a task on
 * the application's main handler after a delay in milliseconds.
 */
package app.common;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.inputmethod.InputMethodManager;

import java.util.Hashtable;

import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;

public class UiUtils {

    // Fields **********************************************************************

    private static final Integer LOCK = 1;
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    // Public static methods ******************************************************************************

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager inputManager = (InputMethodManager) CovidApplication.getInstance()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Nothing happens when the input method is not active. Otherwise, the keyboard is hidden
        // using the window token of the activity's root view.
        if (!inputManager.isActive()) return;
        inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().
                getWindowToken(), 0);
    }

    public static void postDelayed(Runnable task, long delay) {
        // Posting is serialized on the shared LOCK object.
        synchronized (LOCK) {
            CovidApplication.getInstance().getMainHandler().postDelayed(task, delay);
        }
    }
}
