/*
 * Loads, caches and refreshes remote content for one app, brand and variant through a single
 * shared instance. Content is read either from a private "lottusse" files folder or from the app's
 * bundled assets, chosen by comparing per-file timestamps kept in PreferenceStore with the
 * bundle's lastUpdate value; bundled copies are written into the files folder as they are read. A
 * global config lists sites and named content, and one site is picked from stored or device
 * country and language, loaded into memory while every other site's content is emptied. syncAll
 * fetches a small timestamp JSON per item and downloads the item only when that remote timestamp
 * is newer, then posts each result to the main thread. initialize must run first, because almost
 * every path needs its context, names and the parsed global config.
 */
package com.draderen.library.lottusse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import junit.framework.Assert;

import org.json.JSONObject;

/**
 * All loaded state lives in instance fields of the one object returned by getInstance, so
 * initialize, the refresh methods and the sync methods all read and replace the same config,
 * selected site and flags.
 */
public class ContentManager {

    private static final String LOG_TAG = "com.draderen.library.lottusse.i";

    /**
     * Nested holder class, so the thread pool is only created when syncInBackground first touches
     * ExecutorHolder.executor.
     */
    static class ExecutorHolder {
        /**
         * A cached pool starts threads as tasks arrive and reuses idle ones, so several background
         * syncs may run at the same time.
         */
        private static Executor executor = Executors.newCachedThreadPool();
    }

    /**
     * Created lazily by getInstance; the constructor is private so this is the only instance.
     */
    private static ContentManager instance;

    private Context context = null;
    private String appName = null;
    private String brand = null;
    private String variant = null;

    /**
     * Selects both the base URL and the "DEV_"/"UAT_"/empty prefix of every local file name, so
     * switching it points reads and writes at a different set of files.
     */
    private Environment environment = Environment.LIVE;
    /**
     * Timestamp of the bundled content; readFileWithFallback prefers a stored file only when its
     * recorded timestamp is at least this value, and bundle copies are recorded with it.
     */
    private long lastUpdate = 0L;
    /**
     * When true, stored files are never read and syncInBackground does nothing, so content always
     * comes from the assets.
     */
    private boolean bundleOnly = false;
    /**
     * Only read by assertBundleContent; initialize forces it to ALL when bundleOnly is set.
     */
    private ReferenceSiteMode bundleCheck = ReferenceSiteMode.ALL;
    /**
     * Decides which partial match selectSiteFromPreferences and findSite accept when no site
     * matches both country and language.
     */
    private FallbackOrder fallbackMode = FallbackOrder.NONE;
    /**
     * Picks the alternate set of base URLs in getBaseUrl.
     */
    private boolean testMode = false;

    /**
     * Listeners registered through addListener; the list holds each listener at most once.
     */
    List<UpdateListener> listeners = new ArrayList<UpdateListener>();

    /**
     * Set by the first successful loadSite; until then loadSite always reloads, even without
     * force.
     */
    private boolean siteActive = false;
    /**
     * Parsed global config holding the site list, global content and raw entries; null until
     * loadGlobalContent finds a readable config file.
     */
    private GlobalConfig globalContent = null;
    /**
     * Site whose content is loaded; replaced by selectSiteFromPreferences and by each successful
     * loadSite.
     */
    private SiteConfig selectedSite = null;

    /**
     * Bound to the main looper when the instance is built, so runnables posted from syncAll run on
     * the main thread whatever thread the sync ran on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private ContentManager() {}

    /**
     * The first call creates the instance; later calls return the same object, which stays
     * uninitialized until initialize is called on it.
     */
    public static ContentManager getInstance() {
        if (instance == null) {
            instance = new ContentManager();
        }
        return instance;
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeListener(UpdateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Loads with force false, so picking the site that is already active and stored in preferences
     * returns true without rereading files; a load failure is logged and reported as false.
     */
    public boolean selectSite(SiteConfig site) {
        try {
            return loadSite(site, false);
        } catch (LottusseException ex) {
            Log.e(LOG_TAG, "Error refreshing selected site's content", ex);
            return false;
        }
    }

    /**
     * Six fixed base URLs, chosen by testMode and then by environment; the trailing empty string
     * is returned only if the environment matches none of the three cases.
     */
    String getBaseUrl() {
        if (testMode) {
            switch (environment) {
            case DEV: return "https://s3.amazonaws.com/contenttest-dev.example";
            case UAT: return "https://s3.amazonaws.com/contenttest-uat.example";
            case LIVE: return "https://s3.amazonaws.com/contenttest-live.example";
            }
        } else {
            switch (environment) {
            case DEV: return "https://s3.amazonaws.com/content-dev.example";
            case UAT: return "https://s3.amazonaws.com/content-uat.example";
            case LIVE: return "https://s3.amazonaws.com/content-live.example";
            }
        }
        return "";
    }

    String getGlobalConfigUrl() {
        // For appName "app", brand "b", variant "v" this gives base +
        // "/app/b/v/globalconfig.json".
        String url = getBaseUrl() + "/" + appName + "/" + brand + "/" + variant + "/globalconfig.json";
        Log.i(LOG_TAG, "URL: " + url);
        return url;
    }

    String getGlobalConfigTimestampUrl() {
        // Same path as the config itself, with "_timestamp" added; its JSON carries the
        // "timestamp" field syncGlobalConfig compares.
        String url = getBaseUrl() + "/" + appName + "/" + brand + "/" + variant + "/globalconfig_timestamp.json";
        Log.i(LOG_TAG, "URL: " + url);
        return url;
    }

    /**
     * Looks the name up in the global config, so it needs loadGlobalContent to have parsed one
     * first.
     */
    public StructuredContent getContent(String name) {
        return globalContent.findContent(name);
    }

    /**
     * Order matters: the global config must be parsed before a site can be chosen from its site
     * list, and the site must be chosen before its content can be loaded.
     */
    public boolean refreshAll() {
        Log.i(LOG_TAG, "Refreshing all content...");

        loadGlobalContent();
        selectSiteFromPreferences();
        // Only this step's outcome is returned; loadGlobalContent and site selection report no
        // result.
        return refreshSelectedSite();
    }

    /**
     * Forces a reread even when the selected site is already active, so files written by a sync
     * are picked up; failures are logged and give false.
     */
    public boolean refreshSelectedSite() {
        try {
            return loadSite(selectedSite, true);
        } catch (LottusseException ex) {
            Log.e(LOG_TAG, "Error refreshing selected site's content", ex);
            return false;
        }
    }

    /**
     * Runs every download on the calling thread and only updates files on disk; nothing here
     * reparses them into memory, so new content becomes visible after a later refresh.
     */
    public void syncAll() {
        ContentUpdateResult results = new ContentUpdateResult();
        UpdateResult r;

        // GlobalConfig
        r = syncGlobalConfig();
        // The global config result becomes the overall result; per-item results are added beside
        // it below.
        results.setOverallResult(r);
        // Each result is posted to the main handler as soon as it is known, so notifications
        // arrive in the same order as the downloads.
        mainHandler.post(new UpdateResultNotifier(this, r));

        // Global Contents
        for (String key : globalContent.getContentNames()) {
            r = syncGlobalContent(key);
            results.putResultByName(key, r);
            mainHandler.post(new GlobalContentNotifier(this, r, key));
        }

        // Global Files/Raw
        for (String key : globalContent.getRawNames()) {
            r = syncGlobalFile(key);
            results.putResultByName(key, r);
            mainHandler.post(new ContentUpdatedNotifier(this, r, key));
        }

        // Site Contents
        for (String key : selectedSite.getContentNames()) {
            r = syncSiteContent(key, selectedSite.getCountryCode(), selectedSite.getLanguageCode());
            results.putResultByKey(key, r);
            mainHandler.post(new ContentFailedNotifier(this, r, key));
        }

        // Site Files/Raw
        for (String key : selectedSite.getRawNames()) {
            r = syncSiteFile(key, selectedSite.getCountryCode(), selectedSite.getLanguageCode());
            results.putResultByKey(key, r);
            mainHandler.post(new UpdateFailedNotifier(this, r, key));
        }

        // Posted last, so it runs on the main thread after every per-item notification queued
        // above.
        mainHandler.post(new AllUpdatesNotifier(this, results));
    }

    public void syncInBackground() {
        // In bundle-only mode nothing is downloaded, so no task is queued.
        if (bundleOnly) {
            return;
        }
        // Hands an UpdateRunnable for this manager to the shared pool and returns at once.
        ExecutorHolder.executor.execute(new UpdateRunnable(this));
    }

    /**
     * Performs one blocking GET and returns the whole body in memory; every failure is turned into
     * a LottusseException carrying a negative code.
     */
    byte[] downloadBytes(String urlPath) throws LottusseException {
        URL url;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        HttpURLConnection urlConnection = null;

        try {
            url = new URL(urlPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            // Only the connect phase is limited, to 30 seconds.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");

            int responseCode =  urlConnection.getResponseCode();
            // HttpURLConnection returns -1 when the reply is not valid HTTP and no status code can
            // be read.
            if (responseCode == -1) {
                throw new LottusseException(-100005, "Could not retrieve response code from connection.");
            }
            // Any status other than 200, including other 2xx codes, is treated as a failure.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new LottusseException(-100005, "Request returned HTTP status code: " + responseCode);
            }

            try {
                is = urlConnection.getInputStream();
            } catch (IOException ex) {
                is = urlConnection.getErrorStream();
            }

            bos = new ByteArrayOutputStream();
            copyStream(is, bos);
            return bos.toByteArray();
        } catch (SocketTimeoutException ex) {
            throw new LottusseException(-100002, "Timeout connecting to server", ex);
        } catch (UnknownHostException ex) {
            throw new LottusseException(-100004, "There is no connectivity with server", ex);
        } catch (SocketException ex) {
            throw new LottusseException(-100004, "There is no connectivity with server", ex);
        } catch (Exception ex) {
            throw new LottusseException(-100001, "An Exception occurred", ex);
        } finally {
            // Runs on success and failure alike; each helper tolerates null, so it is fine if the
            // connection was never opened.
            closeQuietly(is);
            closeQuietly(bos);
            disconnectQuietly(urlConnection);
        }
    }

    /**
     * Bundle-only mode always checks every site's files, whatever bundleCheck was passed. The bundle check
     * runs before refreshAll so a debuggable build fails before any content is loaded. The result
     * of refreshAll is ignored.
     */
    public void initialize(Context context, String appName, String brand, String variant, Environment environment, long lastUpdate, boolean bundleOnly, ReferenceSiteMode bundleCheck, FallbackOrder fallbackMode) {
        Log.i(LOG_TAG, "Initializing Acme instance...");

        // If Bundle Only mode, we need to check all files for consistency
        if (bundleOnly) { bundleCheck = ReferenceSiteMode.ALL; }

        // Store the parameter values
        this.context = context;
        // These values build every URL and file name, so they must be stored before the bundle
        // check and the refresh below use them.
        this.appName = appName;
        this.brand = brand;
        this.variant = variant;
        this.environment = environment;
        this.lastUpdate = lastUpdate;
        this.bundleOnly = bundleOnly;
        this.fallbackMode = fallbackMode;

        // We don't have a GlobalConfig or a selected Site yet
        globalContent = null;
        // The config and site from any earlier initialize are dropped; siteActive is left as it
        // was.
        selectedSite = null;

        // Stored after the bundle-only override above, so the field holds the mode that is really
        // used.
        this.bundleCheck = bundleCheck;

        // Make sure the bundle holds every file it needs
        assertBundleContent(environment, bundleCheck);

        // Loads the config, selects a site and loads it, all on the calling thread.
        refreshAll();
    }

    /**
     * Returns null until a site has been chosen.
     */
    public StructuredContent getSelectedSiteTranslation() {
        return (null == selectedSite) ? null : selectedSite.getTranslation();
    }

    /**
     * Same steps as syncGlobalContent, but the item is fetched from the bare key URL with no
     * ".json" suffix; both share the timestamp URL and the local file name.
     */
    UpdateResult syncGlobalFile(String key) {
        JSONObject j = null;
        byte[] b = null;

        // Download the Content Timestamp
        try {
            // A download or JSON error is logged and leaves j null, which becomes
            // TIMESTAMP_DOWNLOAD_ERROR.
            j = downloadJson(getGlobalContentTimestampUrl(key));
        } catch (LottusseException ex) {
            Log.e(LOG_TAG, "Error syncing Global Content: " + key, ex);
        }
        if (null == j) {
            return UpdateResult.TIMESTAMP_DOWNLOAD_ERROR;
        }

        // If we have a new TS, download the content and write it
        long ts = j.optLong("timestamp");
        // The org.json optLong gives 0 when "timestamp" is missing or not a number, so a download
        // then happens only if the stored timestamp is below 0. Example: stored 100 and remote 150
        // downloads; stored 150 and remote 150 does not.
        if (PreferenceStore.getTimestamp(context, getGlobalContentFileName(key, environment)) < ts) {
            try {
                b = downloadBytes(getGlobalContentUrl(key));
            } catch (LottusseException ex) {
                Log.e(LOG_TAG, "Error syncing Global Config", ex);
            }
            if (null == b) {
                return UpdateResult.CONTENT_DOWNLOAD_ERROR;
            }
            // The remote timestamp is recorded only when the write succeeds, so a failed download
            // or write is retried on the next sync.
            if (!writeFile(getGlobalContentFileName(key, environment), b, true, ts)) {
                return UpdateResult.WRITE_FILE_ERROR;
            }
            return UpdateResult.UPDATED;
        }

        // If not, no need to do anything
        return UpdateResult.NO_UPDATE_NEEDED;
    }

    /**
     * Sets selectedSite without loading its content; callers such as refreshAll load it
     * afterwards.
     */
    void selectSiteFromPreferences() {
        // Select the Site. Try Brand pref, if not found use Device pref, if not found use Reference Site
        String country = PreferenceStore.getCountryPref(context, appName, brand, variant);
        String language = PreferenceStore.getLanguagePref(context, appName, brand, variant);
        // Stored preferences are used only as a pair; if either one is missing, both country and
        // language come from the device locale.
        if (null == country || null == language) {
            country = getDeviceCountry(context);
            language = getDeviceLanguage(context);
        }

        // Try to locate pref
        boolean found = false;
        Set<SiteConfig> allSites = globalContent.getSites();
        // The loop does not stop at a match, so when several sites match, the last one in the
        // set's iteration order is kept.
        for (SiteConfig s : allSites) {
            if (s.getCountryCode().equals(country) && s.getLanguageCode().equals(language)) {
                selectedSite = s;
                found = true;
            }
        }

        // If not found, look for fallback site according to fallbackMode
        if (!found) {
            // Single-criterion modes also keep the last match. In the two-step modes the second
            // loop checks !found, so it runs only if the first criterion matched nothing, and then
            // keeps the first match of the second criterion.
            switch (fallbackMode) {
                case COUNTRY :
                    for (SiteConfig s : allSites) {
                        if (s.getCountryCode().equals(country)) {
                            selectedSite = s;
                            found = true;
                        }
                    }
                    break;
                case LANGUAGE :
                    for (SiteConfig s : allSites) {
                        if (s.getLanguageCode().equals(language)) {
                            selectedSite = s;
                            found = true;
                        }
                    }
                    break;
                case COUNTRY_THEN_LANGUAGE :
                    for (SiteConfig s : allSites) {
                        if (s.getCountryCode().equals(country)) {
                            selectedSite = s;
                            found = true;
                        }
                    }
                    for (SiteConfig s : allSites) {
                        if (!found && s.getLanguageCode().equals(language)) {
                            selectedSite = s;
                            found = true;
                        }
                    }
                    break;
                case LANGUAGE_THEN_COUNTRY :
                    for (SiteConfig s : allSites) {
                        if (s.getLanguageCode().equals(language)) {
                            selectedSite = s;
                            found = true;
                        }
                    }
                    for (SiteConfig s : allSites) {
                        if (!found && s.getCountryCode().equals(country)) {
                            selectedSite = s;
                            found = true;
                        }
                    }
                    break;
                case NONE:
                default:
                    // Do nothing. Will be handled after switch
            }
        }

        // If we didn't find a Site at this point, we can go with the Ref. Site
        if (!found) {
            // With NONE, or when no fallback matched, the config's reference site is used.
            selectedSite = globalContent.getReferenceSite();
        }
    }

    String getGlobalContentTimestampUrl(String key) {
        // For key "menu" this gives base + "/app/b/v/menu_timestamp.json"; the same URL serves
        // both syncGlobalContent and syncGlobalFile.
        String url = getBaseUrl() + "/" + appName + "/" + brand + "/" + variant + "/" + key + "_timestamp.json";
        Log.i(LOG_TAG, "URL: " + url);
        return url;
    }

    /**
     * Lists the "lottusse" asset folder on every call and needs an exact name match; files in
     * subfolders are not seen.
     */
    boolean existsInAssets(String fileName) {
        String[] files;
        try {
            files = context.getResources().getAssets().list("lottusse");
            List<String> allFiles = Arrays.asList(files);
            return allFiles.contains(fileName);
        } catch (IOException ex) {
            Log.e(LOG_TAG, "Error listing files in lottusse folder of app assets", ex);
            return false;
        }
    }

    /**
     * Reads the whole asset "lottusse/<fileName>" into memory; a missing asset or read error is
     * logged and gives null.
     */
    byte[] readFromBundle(String fileName) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        ByteArrayOutputStream bos = null;

        try {
            is = am.open("lottusse/" + fileName);
            bos = new ByteArrayOutputStream();
            copyStream(is, bos);
            return bos.toByteArray();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error reading lottusse/" + fileName + " from bundle");
            return null;
        } finally {
            closeQuietly(is);
            closeQuietly(bos);
        }
    }

    /**
     * Adds JSON parsing on top of downloadBytes; download errors pass through unchanged.
     */
    JSONObject downloadJson(String urlPath) throws LottusseException {
        byte[] bytes = downloadBytes(urlPath);
        try {
            // Response bytes are decoded as UTF-8 whatever charset the server declares; a parse
            // failure becomes code -100003 without the original cause.
            String jsonString = new String(bytes, Charset.forName("UTF-8"));
            return new JSONObject(jsonString);
        } catch (Exception ex) {
            throw new LottusseException(-100003, "Error converting response to JSON");
        }
    }

    String getGlobalContentUrl(String key) {
        // The bare key URL with no suffix, used by syncGlobalFile for raw items.
        String url = getBaseUrl() + "/" + appName + "/" + brand + "/" + variant + "/" + key;
        Log.i(LOG_TAG, "URL: " + url);
        return url;
    }

    /**
     * Creates the "lottusse" folder as a side effect before checking, so the check also works on
     * first use.
     */
    boolean existsInFiles(String fileName) {
        File folder = new File(context.getFilesDir(), "lottusse");
        folder.mkdirs();
        File file = new File(folder, fileName);
        return file.exists();
    }

    String getSiteContentTimestampUrl(String key, String country, String language) {
        String url = getBaseUrl() + "/" + appName + "/" + brand + "/" + variant + "/" + country + "/" + language + "/" + key + "_timestamp.json";
        Log.i(LOG_TAG, "URL: " + url);
        return url;
    }

    /**
     * Same fallback logic with no backup name, so a file missing from both places gives null.
     */
    byte[] readFile(String fileName) {
        return readFileWithFallback(fileName, null);
    }

    String getSiteContentUrl(String key, String country, String language) {
        // For country "US" and language "en" this gives base + "/app/b/v/US/en/menu", used for raw
        // site items.
        String url = getBaseUrl() + "/" + appName + "/" + brand + "/" + variant + "/" + country + "/" + language + "/" + key;
        Log.i(LOG_TAG, "URL: " + url);
        return url;
    }

    /**
     * Adding a listener twice has no effect beyond the first time.
     */
    public void addListener(UpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Syncs the config file with the same timestamp test as the content syncs; nothing is reparsed
     * here.
     */
    UpdateResult syncGlobalConfig() {
        JSONObject j = null;
        byte[] b = null;

        // Download the GlobalConfig Timestamp
        try {
            j = downloadJson(getGlobalConfigTimestampUrl());
        } catch (LottusseException ex) {
            Log.e(LOG_TAG, "Error syncing Global Config", ex);
        }
        if (null == j) {
            return UpdateResult.TIMESTAMP_DOWNLOAD_ERROR;
        }

        // If we have a new TS, download the GlobalConfig and write it
        long ts = j.optLong("timestamp");
        // The stored timestamp is keyed by the local file name, so each environment tracks its own
        // config timestamp.
        if (PreferenceStore.getTimestamp(context, getGlobalConfigFileName(environment)) < ts) {
            try {
                b = downloadBytes(getGlobalConfigUrl());
            } catch (LottusseException ex) {
                Log.e(LOG_TAG, "Error syncing Global Config", ex);
            }
            if (null == b) {
                return UpdateResult.CONTENT_DOWNLOAD_ERROR;
            }
            if (!writeFile(getGlobalConfigFileName(environment), b, true, ts)) {
                return UpdateResult.WRITE_FILE_ERROR;
            }
            return UpdateResult.UPDATED;
        }

        // If not, no need to do anything
        return UpdateResult.NO_UPDATE_NEEDED;
    }

    /**
     * Raw site counterpart of syncSiteContent: same timestamp URL and local file, but fetched from
     * the URL without the ".json" suffix.
     */
    UpdateResult syncSiteFile(String key, String country, String language) {
        JSONObject j = null;
        byte[] b = null;

        // Download the Content Timestamp
        try {
            j = downloadJson(getSiteContentTimestampUrl(key, country, language));
        } catch (LottusseException ex) {
            Log.e(LOG_TAG, "Error syncing Site Content: " + key, ex);
        }
        if (null == j) {
            return UpdateResult.TIMESTAMP_DOWNLOAD_ERROR;
        }

        // If we have a new TS, download the content and write it
        long ts = j.optLong("timestamp");
        // Timestamps are stored per country, language and key, so two sites with the same key are
        // tracked separately.
        if (PreferenceStore.getTimestamp(context, getSiteContentFileName(key, country, language, environment)) < ts) {
            try {
                b = downloadBytes(getSiteContentUrl(key, country, language));
            } catch (LottusseException ex) {
                Log.e(LOG_TAG, "Error syncing Site Config", ex);
            }
            if (null == b) {
                return UpdateResult.CONTENT_DOWNLOAD_ERROR;
            }
            if (!writeFile(getSiteContentFileName(key, country, language, environment), b, true, ts)) {
                return UpdateResult.WRITE_FILE_ERROR;
            }
            return UpdateResult.UPDATED;
        }

        // If not, no need to do anything
        return UpdateResult.NO_UPDATE_NEEDED;
    }

    /**
     * Reads the whole stored file into memory; a missing file or read error is logged and gives
     * null, which makes readFileWithFallback move on to the bundle.
     */
    byte[] readFromFiles(String fileName) {
        File folder = new File(context.getFilesDir(), "lottusse");
        folder.mkdirs();
        File file = new File(folder, fileName);

        BufferedInputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            bos = new ByteArrayOutputStream();
            copyStream(is, bos);
            return bos.toByteArray();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error reading " + file.getAbsolutePath());
            return null;
        } finally {
            closeQuietly(is);
            closeQuietly(bos);
        }
    }

    /**
     * Fetches the structured item from key + ".json" and stores it under the same file name
     * loadGlobalContent reads.
     */
    UpdateResult syncGlobalContent(String key) {
        JSONObject j = null;
        byte[] b = null;

        // Download the Content Timestamp
        try {
            j = downloadJson(getGlobalContentTimestampUrl(key));
        } catch (LottusseException ex) {
            Log.e(LOG_TAG, "Error syncing Global Content: " + key, ex);
        }
        if (null == j) {
            return UpdateResult.TIMESTAMP_DOWNLOAD_ERROR;
        }

        // If we have a new TS, download the content and write it
        long ts = j.optLong("timestamp");
        if (PreferenceStore.getTimestamp(context, getGlobalContentFileName(key, environment)) < ts) {
            try {
                // The ".json" URL is used here, while the timestamp comes from the shared
                // "_timestamp.json" URL.
                b = downloadBytes(getGlobalContentJsonUrl(key));
            } catch (LottusseException ex) {
                Log.e(LOG_TAG, "Error syncing Global Config", ex);
            }
            if (null == b) {
                return UpdateResult.CONTENT_DOWNLOAD_ERROR;
            }
            if (!writeFile(getGlobalContentFileName(key, environment), b, true, ts)) {
                return UpdateResult.WRITE_FILE_ERROR;
            }
            return UpdateResult.UPDATED;
        }

        // If not, no need to do anything
        return UpdateResult.NO_UPDATE_NEEDED;
    }

    String getGlobalContentJsonUrl(String key) {
        // For key "menu" this gives base + "/app/b/v/menu.json".
        String url = getBaseUrl() + "/" + appName + "/" + brand + "/" + variant + "/" + key + ".json";
        Log.i(LOG_TAG, "URL: " + url);
        return url;
    }

    /**
     * Uses the same match rules as selectSiteFromPreferences but returns the first match found and
     * changes no state; the result still has to be passed to selectSite to load it.
     */
    public SiteConfig findSite(String country, String language) {
        // First, try the country-language pref site selected by the user
        Set<SiteConfig> allSites = globalContent.getSites();
        for (SiteConfig s : allSites) {
            if (s.getCountryCode().equals(country) && s.getLanguageCode().equals(language)) {
                return s;
            }
        }

        // If not found, look for fallback site according to fallbackMode
        switch (fallbackMode) {
            case COUNTRY :
                for (SiteConfig s : allSites) {
                    if (s.getCountryCode().equals(country)) {
                        return s;
                    }
                }
                break;
            case LANGUAGE :
                for (SiteConfig s : allSites) {
                    if (s.getLanguageCode().equals(language)) {
                        return s;
                    }
                }
                break;
            case COUNTRY_THEN_LANGUAGE :
                for (SiteConfig s : allSites) {
                    if (s.getCountryCode().equals(country)) {
                        return s;
                    }
                }
                // Reached only when no site matched the country, because a match would already
                // have returned.
                for (SiteConfig s : allSites) {
                    if (s.getLanguageCode().equals(language)) {
                        return s;
                    }
                }
                break;
            case LANGUAGE_THEN_COUNTRY :
                for (SiteConfig s : allSites) {
                    if (s.getLanguageCode().equals(language)) {
                        return s;
                    }
                }
                for (SiteConfig s : allSites) {
                    if (s.getCountryCode().equals(country)) {
                        return s;
                    }
                }
                break;
            case NONE:
            default:
                // Do nothing. Will be handled after switch
        }

        // If we didn't find a Site at this point, we can go with the Ref. Site
        return globalContent.getReferenceSite();
    }

    String getSiteContentJsonUrl(String key, String country, String language) {
        // For key "menu", "US", "en" this gives base + "/app/b/v/US/en/menu.json".
        String url = getBaseUrl() + "/" + appName + "/" + brand + "/" + variant + "/" + country + "/" + language + "/" + key + ".json";
        Log.i(LOG_TAG, "URL: " + url);
        return url;
    }

    /**
     * Syncs one structured item of the given site; the caller supplies country and language, so
     * any site can be synced, not only the selected one.
     */
    UpdateResult syncSiteContent(String key, String country, String language) {
        JSONObject j = null;
        byte[] b = null;

        // Download the Content Timestamp
        try {
            j = downloadJson(getSiteContentTimestampUrl(key, country, language));
        } catch (LottusseException ex) {
            Log.e(LOG_TAG, "Error syncing Site Content: " + key, ex);
        }
        if (null == j) {
            return UpdateResult.TIMESTAMP_DOWNLOAD_ERROR;
        }

        // If we have a new TS, download the content and write it
        long ts = j.optLong("timestamp");
        if (PreferenceStore.getTimestamp(context, getSiteContentFileName(key, country, language, environment)) < ts) {
            try {
                b = downloadBytes(getSiteContentJsonUrl(key, country, language));
            } catch (LottusseException ex) {
                Log.e(LOG_TAG, "Error syncing Site Config", ex);
            }
            if (null == b) {
                return UpdateResult.CONTENT_DOWNLOAD_ERROR;
            }
            if (!writeFile(getSiteContentFileName(key, country, language, environment), b, true, ts)) {
                return UpdateResult.WRITE_FILE_ERROR;
            }
            return UpdateResult.UPDATED;
        }

        // If not, no need to do anything
        return UpdateResult.NO_UPDATE_NEEDED;
    }

    /**
     * Frees memory by setting each content and raw entry of every other site to null while keeping
     * the keys, so a later loadSite can fill them again.
     */
    void clearOtherSites(SiteConfig site) {
        Set<SiteConfig> allSites = globalContent.getSites();
        for (SiteConfig s : allSites) {
            // A site is kept only when both codes equal the given site's; sharing just the country
            // or just the language still clears it.
            if (!s.getCountryCode().equals(site.getCountryCode()) || !s.getLanguageCode().equals(site.getLanguageCode())) {
                for (String key : s.getContentNames()) {
                    s.putContent(key, null);
                }
                for (String key : s.getRawNames()) {
                    s.putRaw(key, null);
                }
            }
        }
    }

    /**
     * Reads the JVM default locale, not the passed context, and cuts it to two characters; a
     * three-letter code such as "fil" becomes "fi".
     */
    public String getDeviceLanguage(Context context) {
        String language = Locale.getDefault().getLanguage();
        if (language != null) {
            return (language.length() > 2) ? language.substring(0, 2) : language;
        }
        return "";
    }

    public boolean loadSite(SiteConfig site, boolean force) throws LottusseException {
        // If the site is the same as before and parameter is not forcing us to reload, just exit
        String prevCountry = PreferenceStore.getCountryPref(context, appName, brand, variant);
        String prevLanguage = PreferenceStore.getLanguagePref(context, appName, brand, variant);
        // The shortcut needs every condition: no force, a site already loaded, and the site's
        // codes equal to the stored preferences.
        if (!force && siteActive && site.getCountryCode().equals(prevCountry) && site.getLanguageCode().equals(prevLanguage)) {
            return true;
        }

        // Read the Site's content
        boolean result = loadSiteContent(site);

        // If we read OK, set the results so user can see the website
        if (result) {
            // Eliminate al the other Sites' content to free-up RAM
            clearOtherSites(site);

            // Mark a Site as loaded
            siteActive = true;

            // We'll take this as the selected site.
            PreferenceStore.setCountryPref(context, appName, brand, variant, site.getCountryCode());
            // Preferences are written only after a successful load, so a failed load keeps the
            // previous choice for the next selectSiteFromPreferences.
            PreferenceStore.setLanguagePref(context, appName, brand, variant, site.getLanguageCode());
            // Assigned last, so on failure selectedSite still refers to the previous site.
            selectedSite = site;
        }

        return result;
    }

    /**
     * If the config file cannot be read at all, globalContent keeps its current value and no
     * content is parsed.
     */
    void loadGlobalContent() {
        // Read GlobalConfig
        byte[] fb = readFile(getGlobalConfigFileName(environment));
        if (fb != null) {
            // The parsed config replaces the previous one, so content loaded into the old object
            // is dropped.
            globalContent = GlobalConfig.parse(fb);

            // Read GlobalContent
            for (String key : globalContent.getContentNames()) {
                // Global items use no backup file; an item that cannot be read is skipped and
                // keeps whatever the config object holds for it.
                byte[] fc = readFile(getGlobalContentFileName(key, environment));
                if (fc != null) {
                    globalContent.putContent(key, StructuredContent.parse(fc));
                }
            }
            for (String key : globalContent.getRawNames()) {
                // Raw entries share the global file naming with structured content, so a raw key
                // and a content key with the same name map to the same file.
                byte[] fc = readFile(getGlobalContentFileName(key, environment));
                if (fc != null) {
                    globalContent.putRaw(key, RawContent.fromBytes(fc));
                }
            }
        }
    }

    /**
     * Fills the site's content and raw entries in place; it either returns true or throws, so a
     * false result never comes from here.
     */
    boolean loadSiteContent(SiteConfig site) throws LottusseException {
        for (String key : site.getContentNames()) {
            // The backup is the reference site's file for the same key. Example:
            // "DEV_app_b_v_FR_fr_menu" falls back to "DEV_app_b_v_US_en_menu" when the reference
            // site is US/en.
            byte[] b = readFileWithFallback(getSiteContentFileName(key, site.getCountryCode(), site.getLanguageCode(), environment), getSiteContentFileName(key, globalContent.getReferenceSite().getCountryCode(), globalContent.getReferenceSite().getLanguageCode(), environment));
            if (b == null) {
                // The first missing item aborts the load with code -100008; items already read
                // stay stored in the site.
                throw new LottusseException(-100008, "Error reading file for content named \"" + key + "\" for country " + site.getCountryCode() + " and language " + site.getLanguageCode());
            }
            site.putContent(key, StructuredContent.parse(b));
        }
        for (String key : site.getRawNames()) {
            byte[] b = readFileWithFallback(getSiteContentFileName(key, site.getCountryCode(), site.getLanguageCode(), environment), getSiteContentFileName(key, globalContent.getReferenceSite().getCountryCode(), globalContent.getReferenceSite().getLanguageCode(), environment));
            if (b == null) {
                throw new LottusseException(-100008, "Error reading file for content named \"" + key + "\" for country " + site.getCountryCode() + " and language " + site.getLanguageCode());
            }
            site.putRaw(key, RawContent.fromBytes(b));
        }
        // Reached only when every content and raw item was read.
        return true;
    }

    /**
     * Same two-character cut as getDeviceLanguage; a three-character code such as "419" becomes
     * "41".
     */
    public String getDeviceCountry(Context context) {
        String country = Locale.getDefault().getCountry();
        if (country != null) {
            return (country.length() > 2) ? country.substring(0, 2) : country;
        }
        return "";
    }

    /**
     * Runs only in debuggable builds and never when bundleCheck is NONE. A failed junit assertion throws an
     * Error, which is not caught here or in initialize. Asset names must match the local file
     * names, including the environment prefix.
     */
    void assertBundleContent(Environment environment, ReferenceSiteMode bundleCheck) {
        if (bundleCheck == ReferenceSiteMode.NONE) { return; }

        // FLAG_DEBUGGABLE is set on the application info of debuggable builds, so release builds
        // skip all checks.
        boolean isDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (!isDebuggable) { return; }

        Log.i(LOG_TAG, "Asserting bundle content...");

        String globalFile = getGlobalConfigFileName(environment);
        // Checked before reading, so a missing config fails with this message instead of a parse
        // error.
        Assert.assertTrue("Global file \"" + globalFile + "\" doesn't exist in bundle", existsInAssets(globalFile));

        // Read bundle GlobalConfig
        byte[] fb = readFromBundle(globalFile);
        // Uses the bundled config, not globalContent, so the check covers exactly what ships in
        // the assets.
        GlobalConfig gc = GlobalConfig.parse(fb);

        // Read GlobalContent
        for (String key : gc.getContentNames()) {
            String fileName = getGlobalContentFileName(key, environment);
            Assert.assertTrue("Global Content file \"" + fileName + "\" doesn't exist in bundle", existsInAssets(fileName));
        }
        for (String key : gc.getRawNames()) {
            String fileName = getGlobalContentFileName(key, environment);
            Assert.assertTrue("Global Content file \"" + fileName + "\" doesn't exist in bundle", existsInAssets(fileName));
        }

        // Check the Site Configs
        if (bundleCheck == ReferenceSiteMode.ONLY_REF_SITE) {
            // If we're only checking  the Ref. Site
            SiteConfig refSite = gc.getReferenceSite();
            // Only the reference site is checked in this mode, because it is the backup every
            // other site falls back to.
            for (String key : refSite.getContentNames()) {
                String fileName = getSiteContentFileName(key, refSite.getCountryCode(), refSite.getLanguageCode(), environment);
                Assert.assertTrue("Site Content file \"" + fileName + "\" doesn't exist in bundle", existsInAssets(fileName));
            }
            for (String key : refSite.getRawNames()) {
                String fileName = getSiteContentFileName(key, refSite.getCountryCode(), refSite.getLanguageCode(), environment);
                Assert.assertTrue("Site Content file \"" + fileName + "\" doesn't exist in bundle", existsInAssets(fileName));
            }
        } else {
            // If we're checking all the Sites
            Set<SiteConfig> allSites = gc.getSites();
            // Any mode other than NONE and ONLY_REF_SITE checks every site's files.
            for (SiteConfig s : allSites) {
                for (String key : s.getContentNames()) {
                    String fileName = getSiteContentFileName(key, s.getCountryCode(), s.getLanguageCode(), environment);
                    Assert.assertTrue("Site Content file \"" + fileName + "\" doesn't exist in bundle", existsInAssets(fileName));
                }
                for (String key : s.getRawNames()) {
                    String fileName = getSiteContentFileName(key, s.getCountryCode(), s.getLanguageCode(), environment);
                    Assert.assertTrue("Site Content file \"" + fileName + "\" doesn't exist in bundle", existsInAssets(fileName));
                }
            }
        }
    }

    /**
     * Maps the environment to a file name prefix. Example: DEV with "app", "b", "v" gives
     * "DEV_app_b_v_globalconfig"; LIVE gives "app_b_v_globalconfig".
     */
    String getGlobalConfigFileName(Environment environment) {
        String env = null;
        switch (environment) {
        case DEV:
            env = "DEV_";
            break;
        case UAT:
            env = "UAT_";
            break;
        case LIVE:
            env = "";
            break;
        }
        // The same name is used as the PreferenceStore timestamp key, so file and timestamp always
        // change together.
        return env + appName + "_" + brand + "_" + variant + "_globalconfig";
    }

    String getGlobalContentFileName(String key, Environment environment) {
        String env = null;
        switch (environment) {
            case DEV:
                env = "DEV_";
                break;
            case UAT:
                env = "UAT_";
                break;
            case LIVE:
                env = "";
                break;
        }
        // Example: UAT with key "menu" gives "UAT_app_b_v_menu".
        return env + appName + "_" + brand + "_" + variant + "_" + key;
    }

    String getSiteContentFileName(String key, String country, String language, Environment environment) {
        String env = null;
        switch (environment) {
            case DEV:
                env = "DEV_";
                break;
            case UAT:
                env = "UAT_";
                break;
            case LIVE:
                env = "";
                break;
        }
        // Example: LIVE, "US", "en", "menu" gives "app_b_v_US_en_menu"; the bundle must use the
        // same names for existsInAssets and readFromBundle to find them.
        return env + appName + "_" + brand + "_" + variant + "_" + country + "_" + language + "_" + key;
    }

    /**
     * Returns the bytes for fileName, trying the files folder and the bundle, and the backup name
     * last; bundle copies are written into the files folder, recorded with lastUpdate.
     */
    byte[] readFileWithFallback(String fileName, String backupFileName) {
        byte[] fb = null;
        // Example: lastUpdate 400 and stored timestamp 500 reads the stored file first; a stored
        // timestamp of 300 goes straight to the bundle, so a newer app bundle wins over older
        // downloads.
        long timestamp = PreferenceStore.getTimestamp(context, fileName);

        // If the stored file is at least as new as the bundle, load it from PRIOR files
        if (!bundleOnly && timestamp >= lastUpdate) {
            fb = readFromFiles(fileName);
            if (fb == null) {
                Log.e(LOG_TAG, "Error reading file " + fileName + " from documents");
                // A stored file that should exist but cannot be read is replaced by the bundled
                // copy, which the else branch below writes back.
                fb = readFromBundle(fileName);
                if (fb == null) {
                    if (backupFileName != null) {
                        // The file in the bundle doesn't exist. We have to use the backup
                        Log.e(LOG_TAG, "Error reading file " + fileName + " from bundle. Defaulting to " + backupFileName);
                        // The backup is looked up in the files folder first and only then in the
                        // bundle.
                        fb = readFromFiles(backupFileName);
                        if (fb == null) {
                            fb = readFromBundle(backupFileName);
                            if (fb != null) {
                                // The bundled backup is written under the backup's own name, not
                                // fileName, so later reads of fileName still miss and fall back
                                // again.
                                writeFile(backupFileName, fb, true, lastUpdate);
                            }
                        }
                    }
                } else {
                    // The file in the bundle exists. Write it to PRIOR files
                    writeFile(fileName, fb, true, lastUpdate);
                }
            }
        } else {
            // Reached in bundle-only mode, or when stored data is older than the bundle; stored
            // files are not read on this path.
            fb = readFromBundle(fileName);
            if (fb == null) {
                if (backupFileName != null) {
                    // The file in the bundle doesn't exist. We have to use the backup
                    Log.e(LOG_TAG, "Error reading file " + fileName + " from bundle. Defaulting to " + backupFileName);
                    // Here only the bundled backup is tried; a stored copy of the backup is not
                    // read.
                    fb = readFromBundle(backupFileName);
                    if (fb != null) {
                        writeFile(backupFileName, fb, true, lastUpdate);
                    }
                }
            } else {
                // The file in the bundle exists. Write it to PRIOR files
                writeFile(fileName, fb, true, lastUpdate);
            }
        }
        // Null only when every place tried failed.
        return fb;
    }

    /**
     * Writes into the "lottusse" files folder and records the timestamp under the file name only
     * after a complete copy.
     */
    boolean writeFile(String fileName, byte[] b, boolean overwrite, long timestamp) {
        // Null or empty data is rejected before touching the file or its timestamp, so an empty
        // download never replaces content.
        if (b == null || b.length == 0) {
            return false;
        }

        // With overwrite false and an existing file, only the timestamp is updated; every caller
        // here passes true.
        if (!overwrite && existsInFiles(fileName)) {
            PreferenceStore.setTimestamp(context, fileName, timestamp);
            return true;
        }

        File folder = new File(context.getFilesDir(), "lottusse");
        folder.mkdirs();
        File file = new File(folder, fileName);
        ByteArrayInputStream bis = null;
        FileOutputStream fos = null;

        try {
            // Opening FileOutputStream truncates any existing file, so the old content is gone
            // even if the copy below then fails.
            fos = new FileOutputStream(file);
            bis = new ByteArrayInputStream(b);
            copyStream(bis, fos);
            // Set before the streams are closed in finally; a failure earlier in the try skips
            // this and returns false.
            PreferenceStore.setTimestamp(context, fileName, timestamp);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error writing " + file.getAbsolutePath());
            return false;
        } finally {
            closeQuietly(bis);
            closeQuietly(fos);
        }
        return true;
    }

    /**
     * Any close error is swallowed, so cleanup in finally blocks cannot replace the exception or
     * result of the main work.
     */
    static void closeQuietly(Closeable c) {
        if (null == c) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignore) {}
    }

    /**
     * Swallows disconnect errors for the same reason; null means no connection was opened.
     */
    static void disconnectQuietly(HttpURLConnection c) {
        if (null == c) {
            return;
        }
        try {
            c.disconnect();
        } catch (Exception ignore) {}
    }

    /**
     * Copy {@link java.io.InputStream} to {@link java.io.OutputStream}
     *
     * @param is
     *            InputStream to copy from
     * @param os
     *            OutputStream to copy to
     * @throws java.io.IOException
     */
    static void copyStream(InputStream is, OutputStream os) throws IOException {
        if (null == is) {
            // nothing to copy
            return;
        }
        // Copies in 4096-byte chunks, so memory use does not depend on the source size; neither
        // stream is closed here.
        byte[] buffer = new byte[4096];
        int count;
        // read returns -1 only at end of stream; counts below the buffer size are written as is,
        // so partial reads lose no bytes.
        while (-1 != (count = is.read(buffer))) {
            os.write(buffer, 0, count);
        }
    }

}
