/*
 * Relays boot-completed and power connected/disconnected broadcasts to the app's other receivers
 * through reflection. For each of the three actions, it asks PackageManager which receivers
 * declare that action. If the incoming intent carries it, each of this package's receivers other
 * than this class is instantiated with its no-argument constructor and has onReceive called with
 * the original context and intent. The three blocks are identical except for the action string, so
 * a change to one should be mirrored in the others.
 */
package com.draderen.library.mmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class MultipleBootPowerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        PackageManager packageManager = context.getPackageManager();

        //Forward BOOT_COMPLETED to the app's other receivers
        List<ResolveInfo> queryBroadcastReceivers = packageManager.queryBroadcastReceivers(new Intent("android.intent.action.BOOT_COMPLETED"), 0);
        for (ResolveInfo resolveInfo : queryBroadcastReceivers) {
            String action = intent.getAction();

            String packageName = resolveInfo.activityInfo.packageName;
            // Only receivers from this package are called, and only in the block whose action
            // equals the incoming one; the loops in the other two blocks match nothing.
            if (packageName.equals(context.getPackageName()) && "android.intent.action.BOOT_COMPLETED".equals(action)) {
                String name = MultipleBootPowerBroadcastReceiver.class.getName();
                // Skipping its own class name keeps this receiver from invoking itself
                // recursively.
                if (!name.equals(resolveInfo.activityInfo.name)) {
                    BroadcastReceiver receiver = null;
                    try {
                        // Class.forName needs a fully qualified class with an accessible
                        // no-argument constructor. Any Throwable from loading, creating or running
                        // the receiver is swallowed, so the remaining receivers still run.
                        receiver = (BroadcastReceiver) Class.forName(resolveInfo.activityInfo.name).newInstance();
                        receiver.onReceive(context, intent);
                    } catch (Throwable th) { }
                }
            }
        }

        //Forward ACTION_POWER_CONNECTED to the app's other receivers
        queryBroadcastReceivers = packageManager.queryBroadcastReceivers(new Intent("android.intent.action.ACTION_POWER_CONNECTED"), 0);
        for (ResolveInfo resolveInfo : queryBroadcastReceivers) {
            String action = intent.getAction();
            String packageName = resolveInfo.activityInfo.packageName;
            if (packageName.equals(context.getPackageName()) && "android.intent.action.ACTION_POWER_CONNECTED".equals(action)) {
                String name = MultipleBootPowerBroadcastReceiver.class.getName();
                if (!name.equals(resolveInfo.activityInfo.name)) {
                    BroadcastReceiver receiver = null;
                    try {
                        receiver = (BroadcastReceiver) Class.forName(resolveInfo.activityInfo.name).newInstance();
                        receiver.onReceive(context, intent);
                    } catch (Throwable th) { }
                }
            }
        }

        //Forward ACTION_POWER_DISCONNECTED to the app's other receivers
        queryBroadcastReceivers = packageManager.queryBroadcastReceivers(new Intent("android.intent.action.ACTION_POWER_DISCONNECTED"), 0);
        for (ResolveInfo resolveInfo : queryBroadcastReceivers) {
            String action = intent.getAction();
            String packageName = resolveInfo.activityInfo.packageName;
            if (packageName.equals(context.getPackageName()) && "android.intent.action.ACTION_POWER_DISCONNECTED".equals(action)) {
                String name = MultipleBootPowerBroadcastReceiver.class.getName();
                if (!name.equals(resolveInfo.activityInfo.name)) {
                    BroadcastReceiver receiver = null;
                    try {
                        receiver = (BroadcastReceiver) Class.forName(resolveInfo.activityInfo.name).newInstance();
                        receiver.onReceive(context, intent);
                    } catch (Throwable th) { }
                }
            }
        }
    }
}
