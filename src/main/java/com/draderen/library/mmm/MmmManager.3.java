package com.draderen.library.mmm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import com.google.android.gms.common.api.Status;
import com.draderen.library.lottusse.ContentManager;
import com.draderen.library.lottusse.UpdateListener;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

public class MmmManager implements
		UpdateListener,
		com.google.android.gms.common.api.d_2.b_2,
		com.google.android.gms.common.api.d_2.c_2,
		com.google.android.gms.location.f_2 {
	private SparseArray<Class<?>> activityClasses;
	private com.google.android.gms.common.api.d_2 googleApiClient;
    Context context;
    private ArrayList<com.google.android.gms.location.b_2> geofences;
    private ArrayList<String> geofenceRequestIds;
    private boolean connected = false;
    boolean geofencesAdded = false;
    boolean geofencesRemoved = false;
    private boolean active = false;
    private LocationProviderBroadcastReceiver dbHelper = new LocationProviderBroadcastReceiver();
    private BootCompleteBroadcastReceiver bootReceiver = new BootCompleteBroadcastReceiver();
    private GeofenceOperation pendingOperation = GeofenceOperation.NONE;
    private com.google.android.gms.common.api.h<Status> statusCallback = new GeofenceStatusCallback(this);

    static class BackgroundExecutor {
        /**
         * The cached pool reuses idle threads and creates new ones without a limit.
         */
        private static Executor executor = Executors.newCachedThreadPool();

        public static void execute(Runnable runnable) {
            executor.execute(runnable);
        }
    }

    public enum GeofenceOperation {
        NONE,
        ADD,
        REMOVE,
        REMOVE_THEN_ADD
    }

    public void refreshLocation() {
        // The stored preference is read on each call, so this follows the latest setting.
        if (MmmPreferences.isMmmEnabled(context)) {
            enableGeofencing();
        } else {
            disableGeofencing();
        }
    }

    // Lower-case hex SHA-1 of the string's bytes, or null on failure
    static String sha1Hex(String paramString)
    {
      // A null input skips hashing and returns null, the same as a digest failure.
      String str = null;
      if (paramString != null)
      {
        byte[] thedigest = null;

        byte[] arrayOfByte = paramString.getBytes();
        try
        {
          MessageDigest localMessageDigest = MessageDigest.getInstance("SHA-1");
          localMessageDigest.reset();
          localMessageDigest.update(arrayOfByte);
          thedigest = localMessageDigest.digest();

          StringBuilder localStringBuilder = new StringBuilder();

            for (int i=0;i<thedigest.length;i++)
            {
                // Integer.toHexString drops leading zeros, so a byte whose high nibble is zero
                // gets a "0" first: 0x0A gives "0" here and "a" below, written as "0a".
                if (Integer.toHexString(0x00F0 & thedigest[i]).equals("0"))
                    localStringBuilder.append("0");
                // Masking with 0xFF stops negative bytes from sign-extending: byte -1 becomes 255
                // and prints "ff", not "ffffffff".
                localStringBuilder.append(Integer.toHexString(0x00FF & thedigest[i]));
            }

          str = localStringBuilder.toString();
          return str;
        }
        catch (Exception localObject2)
        {
          str=null;
        }
      }
      return str;
    }

    Class<?> getActivityClass(int id) {
        return getActivityClasses().get(id);
    }

    public void deactivate() {
        active = false;
    }

    // Time stored for an already received push with this hash, 0 if none
    long getPushTime(String pushHash) {
        // 0 means both "no row for this hash" and "lookup failed", because errors are logged and
        // swallowed.
        long pushTime = 0L;
        SQLiteOpenHelper helper = null;
        try {
            // Each call opens its own helper and closes it in finally, so no database handle
            // outlives the lookup.
            helper = new DatabaseHelper(context);
            Cursor cursor = helper.getReadableDatabase()
                    .query("duplicates", new String[]{"pushTime"}, "pushHash = ?",
                    new String[]{pushHash}, null, null, null);
            if (cursor != null) {
                // Only the first matching row is read if the hash appears more than once.
                if (cursor.moveToFirst()) {
                    pushTime = cursor.getLong(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        } finally {
            if (helper != null) {
                try {
                    helper.close();
                } catch (Exception e) {}
            }
        }
        return pushTime;
    }

    void continueGeofenceOperation() {
        // The state becomes ADD before either branch, so the next step runs the add phase. Any
        // other pending state ends the operation here.
        if (pendingOperation == GeofenceOperation.REMOVE_THEN_ADD) {
            pendingOperation = GeofenceOperation.ADD;
            if (!getGoogleApiClient().c()) {
                getGoogleApiClient().a();
            } else {
                processGeofenceOperation();
            }
        } else {
            finishGeofenceOperation();
        }
    }

    List<CampaignListener> checkins = new ArrayList<CampaignListener>();

    public void removeListener(CampaignListener campaignListener)
    {
        if (checkins.contains(campaignListener))
            checkins.remove(campaignListener);
    }

    private List<Object> pending = new ArrayList<Object>();

    public boolean onPushClicked(Bundle bundle)
    {
        boolean found=false;
        if (bundle!=null)
        {
            String message=bundle.getString("mmm.shortmessage");
            String pushTitle=bundle.getString("mmm.campaigntitle");
            int triggerSource=bundle.getInt("mmm.triggersource", 0);
            int activityId=bundle.getInt("mmm.screenid", 0);
            String activityData=bundle.getString("mmm.screendata");
            String thumbnail=bundle.getString("mmm.thumbnail");
            boolean bigImage=bundle.getBoolean("mmm.showbigpic");
            int campaignId=bundle.getInt("mmm.campaignid", 0);
            // A missing "mmm.campaignid" reads as 0, so such bundles return false and reach no
            // listener.
            if (campaignId!=0)
            {
                found=true;
                // The campaign is copied to the inbox even when no listener is registered.
                com.draderen.library.mmm.CampaignInboxStore.copyCampaignToInbox(campaignId);
                for (com.draderen.library.mmm.CampaignListener campaignListener : checkins)
                {
                    Log.d("MMM_LIBRARY", "mmmUserClickedPushNotificationFromMMM: " + campaignId + " Message: " + message);
                    campaignListener.onInboxCampaignWithCode(message, activityId, activityData, thumbnail, bigImage, campaignId, pushTitle, triggerSource);
                }

            }
        }
        return found;
    }

    void startBackgroundWork() {
        // The task runs on a pool thread, not on the caller's thread.
        BackgroundExecutor.execute(new UpdateInboxAndGeofencesTask (this));
    }


    public void addListener(CampaignListener campaignListener)
    {
        // Duplicates are ignored, so each listener is notified once per click.
        if (!checkins.contains(campaignListener)) checkins.add(campaignListener);

    }

    private ContentManager listener;

    public void setListener(ContentManager contentManager) {
        // Marked before the listener and client calls below, so those calls already see it set.
        connected=true;
        listener=contentManager;
        if (listener!=null) listener.addListener(this);
        refreshAll();
        int resultCode = com.google.android.gms.common.e_2.f(context);
        // The client's a() is only called when the result code is 0.
        if (resultCode == 0) {
            if (!getGoogleApiClient().c())
                getGoogleApiClient().a();
        }
    }

    public void init(
            Context context,
            int icon,
            Class<?> defaultActivity,
            String apiKey,
            String appName
    ) {
        // Must run before any other method that uses context. defaultActivity must be non-null
        // because its name is read.
        this.context = context;
        com.google.firebase.c_2.a(context);
        MmmPreferences.setApiKey(context, apiKey);
        MmmPreferences.setAppName(context, appName);
        MmmPreferences.setDefaultActivityToLoad(context, defaultActivity.getName());
        MmmPreferences.setIconResourceId(context, icon);
        MmmPreferences.getDeviceId(context);
        MmmPreferences.setLastLocationServicesEnabled(context, isLocationEnabled(context));
        // Stored custom tags are loaded into extras, where getCustomTag checks them before its
        // built-in keys.
        SharedPreferences mmmPreferences = context.getSharedPreferences("MMMCustomTags", 0);
        Map keys = mmmPreferences.getAll();
        extras.putAll(keys);
        active = false;
        // Runs after the API key and app name are stored, because the channel reads both back from
        // preferences.
        createNotificationChannel(context);
        context.registerReceiver(dbHelper, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        context.registerReceiver(bootReceiver, new IntentFilter("android.intent.action.BOOT_COMPLETED"));
    }

    private void createNotificationChannel(Context context) {
        // NotificationChannel exists only from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT < 26) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // The API key is the channel id. Creating a channel whose id already exists updates its
        // name and description but keeps its importance.
        CharSequence notificationChannelId = MmmPreferences.getApiKey(context);
        CharSequence notificationChannelName = MmmPreferences.getAppName(context);
        CharSequence notificationChannelDescription = MmmPreferences.getAppName(context);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId.toString(), notificationChannelName, importance);
        notificationChannel.setDescription(notificationChannelDescription.toString());
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private Map<String, String> extras = new HashMap<String, String>();

  public String getCustomTag(String paramString)
  {
    // This only fails for a null key, since null is not an instance of String.
    if (!(paramString instanceof String)) {
      throw new IllegalArgumentException("Custom tag key must be a String");
    }
    // A stored tag wins over built-in keys: a saved "app_version" tag is returned in place of the
    // package version.
    String str = extras.get(paramString);
    if (str != null) {
      return str;
    }
    String fakeValue;
    if (paramString.equals("app_version")) {
      try
      {
        str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        fakeValue = MmmPreferences.getFakeAppVersion(context);
        // The fake value is used only when faking is enabled and a fake value is stored.
        if ((MmmPreferences.isFakingEnabled(context)) && (fakeValue != null)) {
          str = fakeValue;
        }
        return str;
      }
      catch (Exception localException4)
      {
        // If the package info cannot be read, the tag is null, and no fake value is applied.
        return null;
      }

    }
    if (paramString.equals("build")){
      try
      {
        str = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        fakeValue = MmmPreferences.getFakeBuild(context);
        if ((MmmPreferences.isFakingEnabled(context)) && (fakeValue != null)) {
          str = fakeValue;
        }
        return str;
      }
      catch (Exception localException3)
      {
        return null;
      }
    }
    if (paramString.equals("mmm_version"))
    {
      str = String.valueOf(1.9F);
      fakeValue = MmmPreferences.getFakeMmmVersion(context);
      if ((MmmPreferences.isFakingEnabled(context)) && (fakeValue != null)) {
        str = fakeValue;
      }
        return str;
    }

    if (paramString.equals("os_version"))
    {
      str = MmmPreferences.getFakeOsVersion(context);
       // If faking is off or no fake is stored, this falls back to "android_" plus the release,
       // such as "android_13".
       if ((!MmmPreferences.isFakingEnabled(context)) || (str == null)) {
         str =  "android_" + Build.VERSION.RELEASE;
       }
        return str;
    }
    if (paramString.equals("loc_enabled"))
    {
      if (isLocationEnabled(context)) {
        return "yes";
      }
        return "no";
    }

    // Unrecognised keys with no stored tag give null.
    return null;
  }

    /**
     * The arguments are, in order: sound, vibration, light and the LED colour as ARGB.
     */
    public void saveSettings(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, int paramInt)
    {
        MmmPreferences.setSoundEnabled(context, paramBoolean1);
        MmmPreferences.setVibrationEnabled(context, paramBoolean2);
        MmmPreferences.setLightEnabled(context, paramBoolean3);
        MmmPreferences.setLedArgb(context, paramInt);
    }

    /**
     * This returns only the SHA-1 hex of the built string, not a URL. The order of keys in
     * paramList changes the hash.
     */
    public String buildSignedUrl(String paramString1, JSONObject paramJSONObject, List<String> paramList, String paramString2)
            throws JSONException
    {
        // With base "a", keys ["x"], {"x":"1"} and suffix "s", the hashed string is "a&x=1&s".
        // Values are not encoded.
        StringBuilder localStringBuilder = new StringBuilder(paramString1);
        localStringBuilder.append("&");
        int i = paramList.size();
        for (int j = 0; j < i; j++) {
            // getString throws JSONException if a listed key is missing from the object.
            localStringBuilder.append(paramList.get(j)).append("=").append(paramJSONObject.getString((String)paramList.get(j))).append("&");
        }
        localStringBuilder.append(paramString2);

        String s= localStringBuilder.toString();

        return sha1Hex(s);
    }

    /**
     * Null is ignored and close failures are swallowed, so cleanup in finally never throws.
     */
    static void closeQuietly(Closeable used)
    {
        if (used!=null)
        {
            try {
                ((java.io.Closeable)used).close();
            }
            catch (Exception ex)
            {

            }
        }

    }

    static void closeCursor(Cursor paramCursor) {
        if (paramCursor != null) {
            try {
                paramCursor.close();
            }
            catch (Exception localException2) {


            }
        }

    }

    static void disconnectQuietly(HttpURLConnection paramHttpURLConnection) {
        if (paramHttpURLConnection != null) {
            try {
                paramHttpURLConnection.disconnect();
            }
            catch (Exception localException2) {

            }
        }

    }


    /**
     * Copies until end of stream in 4 KiB chunks. Neither stream is closed here.
     */
    static void copyStream(InputStream paramInputStream, OutputStream paramOutputStream)
            throws IOException
    {
        byte[] arrayOfByte = new byte[4096];
        for (;;)
        {
            int i = paramInputStream.read(arrayOfByte);
            if (-1 == i) {
                break;
            }
            paramOutputStream.write(arrayOfByte, 0, i);
        }
    }

    // Loads the thumbnail, then posts the notification with it (or without it on failure)
    void downloadThumbnail(String message, int activityId, String activityData, String thumbnail,  boolean bigImage, int campaignId, String campaignTitle, int triggerSource) {
        Bitmap localBitmap = null;

        HttpURLConnection connection = null;
        InputStream input = null;
        ByteArrayOutputStream output= null;
        try
        {
            URL url = new URL(thumbnail);
            connection = (java.net.HttpURLConnection)url.openConnection();

            int responseCode;

            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(30000);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            responseCode = connection.getResponseCode();

            // Only a 200 response is decoded. Other codes leave the bitmap null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                input = connection.getInputStream();
                output = new ByteArrayOutputStream();
                copyStream(input, output);
                byte[] barray = output.toByteArray();
                // decodeByteArray returns null for data it cannot decode, so the notification is
                // then posted without an image.
                localBitmap = BitmapFactory.decodeByteArray(barray, 0, barray.length);
            }
        }
        catch (Exception e)
        {
            Log.e("MMM_LIBRARY", "downloadThumbnail", e);
        }
        finally
        {
            closeQuietly(null);
            closeQuietly(null);
            closeQuietly(input);
            closeQuietly(output);
            disconnectQuietly(connection);
            // This is in finally, so the notification is posted whether or not the download
            // worked.
            postNotification(message, activityId, activityData, thumbnail, localBitmap, bigImage, campaignId, campaignTitle, triggerSource);
        }
    }
}
