/*
 * Sets up process-wide services when the application starts and keeps a static handle to itself.
 * onCreate runs its steps in a fixed order: content library and site choice, messaging manager,
 * first-launch clearing of stored forms, mediator repository, push token request, and crash and
 * analytics reporting. initMmm depends on initLibrary having initialized ContentManager, because
 * it hands that instance to MmmManager. Of the CampaignListener callbacks, only onLocationUpdated
 * acts, sending the position to the API client. The low-memory and trim callbacks discard the
 * in-memory FormSession.
 */
package cat.gencat.mobi.StopCovid19Cat.main;

import android.app.Application;
import android.os.Handler;

import app.api.AppApiClient;
import mediator.SingletonMediator;
import app.storage.FormSession;
import app.storage.FormStore;
import app.storage.PrefsManager;
import cat.gencat.mobi.StopCovid19Cat.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.draderen.library.lottusse.ContentManager;
import com.draderen.library.mmm.CampaignListener;
import com.draderen.library.mmm.MmmManager;
import com.draderen.library.mmm.MmmPreferences;

public class CovidApplication extends Application implements CampaignListener {

    /**
     * Set in onCreate after super.onCreate, so getInstance returns null before that.
     */
    private static CovidApplication instance;
    private    Handler              mainHandler;

    private boolean isTablet;
    private boolean is7Tablet;
    private boolean is10Tablet;
    private boolean ready = true;

    public static CovidApplication getInstance() {
        return instance;
    }

    private void startAppCenter() {
        // Starts crash and analytics reporting. onCreate calls it last, so it is not yet active
        // while the earlier startup steps run.
        AppCenter.start(this, "APP_CENTER_APP_SECRET", Analytics.class, Crashes.class);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    void initMediator() {
        // Gives the shared mediator the API client as its repository; Application.onCreate runs
        // before any activity is created.
        SingletonMediator.getInstance(this).setRepository(AppApiClient.getInstance(this));
    }

    // Clears stored form data on the first launch only
    void initLoginSession() {
        if (!PrefsManager.getInstance().isAppInitialized()) {
            FormStore.getInstance().clearAll();
            // The flag is set only after clearing, so if the process dies between the two steps,
            // the store is cleared again on the next launch.
            PrefsManager.getInstance().setAppInitialized(true);
        }
    }

    void initLibrary() {
        // Must run before the site lookup below and before initMmm, which passes this
        // ContentManager to MmmManager.
        ContentManager.getInstance().initialize(this, "gencat", "covid19", "1.0", AppConstants.environment, 1585743938L, false, AppConstants.contentFilter, AppConstants.localePolicy);
        // Country falls back to "UK" when the messaging manager reports none and is cut to two
        // letters; for example, "ESP" becomes "ES".
        String country = MmmManager.getCountryCode() != null?MmmManager.getCountryCode():"UK";
        if (country.length() > 2) {
            country = country.substring(0, 2);
        }
        // Language follows the same rule: null gives "en", and "cat" becomes "ca".
        String language = MmmManager.getLanguageCode() != null?MmmManager.getLanguageCode():"en";
        if (language.length() > 2) {
            language = language.substring(0, 2);
        }
        ContentManager.getInstance().selectSite(ContentManager.getInstance().findSite(country, language));
    }

    void initMmm() {
        // Registers MainActivity_ as the notification activity, with the icon, API key and app
        // name taken from resources; the options below are applied before start is called.
        MmmManager.getInstance().initialize(this, R.drawable.ic_stat_name, MainActivity_.class, getString(R.string.mmm_api_key), getString(R.string.app_name));
        MmmManager.getInstance().setNotificationOptions(true, true, true, getResources().getColor(android.R.color.white));
        MmmPreferences.setNotificationsEnabled(this, true);
        MmmManager.getInstance().setContentManager(ContentManager.getInstance());
        // This application then receives campaign callbacks alongside any HomeActivity that
        // registers itself later.
        MmmManager.getInstance().addListener(this);
        MmmManager.getInstance().start();
        MmmPreferences.saveMid(this, MmmPreferences.getMid(this));
    }

    void registerFirebaseToken() {
        // The token arrives asynchronously, and PushTokenListener saves it to FormStore only when
        // the task succeeds.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new PushTokenListener(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bound to the main looper, so runnables posted through getMainHandler run on the UI
        // thread.
        mainHandler = new Handler(getApplicationContext().getMainLooper());
        isTablet = getResources().getBoolean(R.bool.isTablet);
        is7Tablet = getResources().getBoolean(R.bool.is7Tablet);
        is10Tablet = getResources().getBoolean(R.bool.is10Tablet);
        initOptional();
        initLibrary();
        initMmm();
        initLoginSession();
        initMediator();
        registerFirebaseToken();
        startAppCenter();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the in-memory FormSession is dropped; data held in FormStore stays.
        FormSession.getInstance().clear();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Runs at every trim level, so the session is cleared even under mild pressure such as the
        // UI being hidden.
        FormSession.getInstance().clear();
    }

    void initOptional() {
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {
        // Sends the saved MID with the coordinates; start() launches the request that
        // enterLocation builds.
        AppApiClient.getInstance(this).enterLocation(MmmPreferences.getMid(this), latitude, longitude).start();
    }

    @Override
    public void onInboxMessage(String shortMessage) {

    }

    @Override
    public void onInboxCampaign(String shortMessage, int screenId, String screenData, String title, boolean release, int campaignId, String uid) {

    }

    @Override
    public void onInboxCampaignWithCode(String shortMessage, int screenId, String screenData, String title, boolean release, int campaignId, String uid, int senderId) {

    }

    @Override
    public void onCheckinCompleted() {

    }

    @Override
    public void onInboxCampaignDetailed(String shortMessage, int screenId, String screenData, String title, boolean release, int campaignId, String uid, long startDate, long endDate, long finalDate, long startDateWeek, long endDateWeek, boolean fromCache, String optParams, double latitude, double longitude, int typeCode, String imageURL) {

    }

    @Override
    public void onUpdateComplete() {

    }

    @Override
    public void onUpdateFinished() {

    }

    @Override
    public void onErrorCode(int error) {

    }

    @Override
    public void onGeofenceCampaign(String shortMessage, int screenId, String screenData, String title, boolean release, int campaignId, String uid, int actionCode) {

    }

    @Override
    public void onCampaignAction(int screenId, String screenData, int campaignId, String uid, int actionCode) {

    }

    @Override
    public void onCampaignEvent(String category, String action, String label) {

    }

    @Override
    public void onTokenRegistered(String token) {

    }

    @Override
    public void onCampaignRemoved(String campaignId) {

    }

    @Override
    public void onCheckinError(int error) {

    }

    @Override
    public void onGeofenceCampaignDetailed(String shortMessage, int screenId, String screenData, String title, boolean release, int campaignId, String uid, long startDate, long endDate, long finalDate, long startDateWeek, long endDateWeek, boolean fromCache, String optParams, double latitude, double longitude, int typeCode, String imageURL) {

    }

    @Override
    public void onInboxError(int error) {

    }

    @Override
    public void onMessage(String shortMessage) {

    }
}
