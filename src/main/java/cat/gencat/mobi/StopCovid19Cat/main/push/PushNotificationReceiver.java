/*
 * Broadcast receiver meant to be registered with INTENT_FILTER; each broadcast it receives becomes
 * one openScreen call on the HomeActivity passed to its constructor.
 */
package cat.gencat.mobi.StopCovid19Cat.main.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cat.gencat.mobi.StopCovid19Cat.main.HomeActivity;

/**
 * Hands an in-app push (screen id and data) to the visible HomeActivity.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    public static final IntentFilter INTENT_FILTER = new IntentFilter("cat.gencat.mobi.StopCovid19Cat.PUSH");

    final HomeActivity activity;

    public PushNotificationReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing screen_id arrives as -1 and a missing screen_data as null; openScreen gets
        // both unchanged.
        activity.openScreen(intent.getIntExtra("screen_id", -1), intent.getStringExtra("screen_data"));
    }
}
