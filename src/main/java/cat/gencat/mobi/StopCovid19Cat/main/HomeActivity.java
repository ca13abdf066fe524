/*
 * Hosts the fragment screens and links them to the content library and the messaging manager. A
 * deep link or push-chosen screen that arrives before the fragment container exists waits in
 * pending fields. onContainerReady, reached from MainActivity_ after the layout is set, opens the
 * pending screen and sets containerReady so later arrivals are handled at once. The activity
 * registers with ContentManager and MmmManager in onCreate and unregisters in onDestroy, while the
 * push receiver lives only from onResume to onPause. Each onStart syncs content and checks for a
 * forced update, and onAllUpdatesFinished refreshes cached content and translations.
 */
package cat.gencat.mobi.StopCovid19Cat.main;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.CampaignTracker;
import app.common.DialogUtils;
import app.common.TranslationUtils;
import listeners.ActorListener;
import actors.Actor;
import actors.ActorParams;
import actors.ActorResult;
import mediator.ActorMediator;
import app.storage.PrefsManager;
import app.ui.loader.LoaderDialogFragment;
import app.ui.loader.LoaderFragment;
import app.ui.navigation.FragmentNavigator;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;
import cat.gencat.mobi.StopCovid19Cat.main.push.PushNotificationReceiver;

import com.draderen.library.lottusse.ContentManager;
import com.draderen.library.lottusse.ContentUpdateResult;
import com.draderen.library.lottusse.UpdateListener;
import com.draderen.library.lottusse.UpdateResult;
import com.draderen.library.mmm.CampaignListener;
import com.draderen.library.mmm.MmmManager;
import com.draderen.library.mmm.MmmPreferences;

import java.util.List;

public class HomeActivity extends AppCompatActivity implements ActorListener, CampaignListener, UpdateListener {

    String autoLoginTag = "AutoLogin";
    String appConfigTag = "AppConfig";
    String blankTag = "";
    String autoRenewSubscriptionTag = "AutoRenewSubscription";

    /**
     * Both are assigned by MainActivity_.initActivity before this class's onCreate runs.
     */
    ActorMediator mediator;
    CovidApplication app;

    /**
     * -1 means no screen is waiting. onInboxCampaignWithCode sets it, and either onContainerReady
     * or the immediate path resets it.
     */
    private int pendingScreenId = -1;
    private String pendingScreenData = null;
    /**
     * Stays false until onContainerReady has finished, and decides whether pushes and deep links
     * are handled now or kept pending.
     */
    private boolean containerReady = false;
    /**
     * Holds a deep link for navigateToHome, which handles and clears it.
     */
    private Uri pendingUri = null;

    FrameLayout fragmentContainer;
    private BroadcastReceiver pushReceiver;

    // Keeps the intent's deep link until the fragment container is ready
    private void handleIntent(Intent intent) {
        // A null intent, or one without data, clears any link still pending, so a plain relaunch
        // drops an earlier unhandled link.
        if (intent == null) {
            pendingUri = null;
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            pendingUri = null;
            return;
        }
        this.pendingUri = data;
        // Once the container is ready, the link is handled at once and cleared; before that, it
        // waits for navigateToHome.
        if (containerReady) {
            handleDeepLink(pendingUri);
            pendingUri = null;
        }
    }

    @Override
    public void onCampaignRemoved(String campaignId) {
        // Only logs; nothing else reacts to a removed campaign.
        Log.i("COVID2019", "gcmRegistrationSuccess: " + campaignId);
    }

    @Override
    public void onErrorCode(int errorCode) {
        // The numeric code is turned into text by mmmErrorMessage before logging.
        Log.i("COVID2019", "mmmCheckinError: " + mmmErrorMessage(errorCode));
    }

    @Override
    public void onBackPressed() {
        // Visible loader fragments may consume the back press
        boolean loaderVisible = false;
        // A fragment counts only while isVisible() is true. A LoaderFragment blocking back, or a
        // LoaderDialogFragment with back dismissal enabled, consumes the press. Once set, the flag
        // stays true for the rest of the loop.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment.isVisible()) {
                    if (fragment instanceof LoaderFragment) {
                        if (loaderVisible
                                || ((LoaderFragment) fragment).isBackBlocked()) {
                            loaderVisible = true;
                        }
                    } else if (fragment instanceof LoaderDialogFragment) {
                        if (loaderVisible
                                || ((LoaderDialogFragment) fragment).isBackDismissEnabled()) {
                            loaderVisible = true;
                        }
                    }
                }
            }
        }
        // The first two listed fragments' tags are checked. A list with one of the three tags
        // there finishes the activity; any other case, including an empty list, pops the last
        // screen.
        if (!loaderVisible) {
            List<Fragment> backStackFragments = getSupportFragmentManager().getFragments();
            // If the fragments are tagged SPLASH then LANGUAGE_SELECT, the second entry matches
            // and the activity finishes. A matching tag at index 2 or later is not checked, so
            // back pops a screen instead.
            if ((backStackFragments.size() > 0 && (backStackFragments.get(0).getTag().equalsIgnoreCase(AppConstants.fragmentTagLanguageSelect)
                    || backStackFragments.get(0).getTag().equalsIgnoreCase(AppConstants.fragmentTagActionResponse)
                    || backStackFragments.get(0).getTag().equalsIgnoreCase(AppConstants.fragmentTagSavedActionResponse)))
                    ||  (backStackFragments.size() > 1 && (backStackFragments.get(1).getTag().equalsIgnoreCase(AppConstants.fragmentTagLanguageSelect)
                    || backStackFragments.get(1).getTag().equalsIgnoreCase(AppConstants.fragmentTagActionResponse)
                    || backStackFragments.get(1).getTag().equalsIgnoreCase(AppConstants.fragmentTagSavedActionResponse)))) {
                finish();
            } else {
                FragmentNavigator.popLastScreen(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks portrait only on configurations whose resource flag asks for it; others keep the
        // default orientation.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Removing before adding avoids adding this instance twice to the shared content manager.
        ContentManager.getInstance().removeListener(this);
        ContentManager.getInstance().addListener(this);

        // The same remove-then-add pattern applies to the messaging manager.
        MmmManager.getInstance().removeListener(this);

        MmmManager.getInstance().addListener(this);
        // Launch extras go to the messaging manager before the intent's data is read for a deep
        // link.
        MmmManager.getInstance().handleExtras(getIntent().getExtras());
        // When created through MainActivity_, the layout is set only after this method returns, so
        // containerReady is still false here and any link stays pending.
        handleIntent(this.getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed because both managers are shared across the app and would
        // otherwise keep calling a destroyed activity.
        releaseResources();
        MmmManager.getInstance().removeListener(this);
        ContentManager.getInstance().removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the launch one.
        setIntent(intent);
        // As in onCreate, each new intent's extras reach the messaging manager before any deep
        // link is read.
        MmmManager.getInstance().handleExtras(intent.getExtras());
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        // The receiver is rebuilt on each resume, so it is unregistered and dropped on every
        // pause, and this activity gets no push broadcasts while paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.pushReceiver);
        pushReceiver = null;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pushReceiver = new PushNotificationReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, PushNotificationReceiver.INTENT_FILTER);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MmmManager.getInstance().onActivityStarted();

        ContentManager.getInstance().refreshSelectedSite();
        ContentManager.getInstance().syncInBackground();
        // Runs each time the activity becomes visible, so the forced-update dialog can appear
        // again after returning to the app.
        checkMandatoryUpdate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MmmManager.getInstance().onActivityStopped();
        MmmManager.getInstance().stop();
    }


    @Override
    public void onSuccess(Actor actor, ActorParams params, ActorResult result) {
    }

    @Override
    public void onError(Actor actor, ActorParams params, AppError error) {
    }

    @Override
    public void onCampaignEvent(String category, String action, String label) {
    }

    @Override
    public void onCheckinError(int error) {

    }

    @Override
    public void onGeofenceCampaign(String shortMessage, int screenId, String screenData, String notificationType, boolean sendGa, int campaignId, String caption, int perspective) {

    }

    @Override
    public void onInboxError(int error) {

    }

    @Override
    public void onCheckinCompleted() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onUpdateComplete() {

    }

    /**
     * Called from MainActivity_.onViewChanged each time a layout is set.
     */
    void onContainerReady() {
        initViews();
        // A screen chosen by a push before the layout existed is opened here, then cleared so it
        // opens only once.
        if (pendingScreenId != -1) {
            openScreen(pendingScreenId, pendingScreenData);
            pendingScreenId = -1;
            pendingScreenData = null;
        }
        // The splash is shown after any pending screen has been opened.
        FragmentNavigator.showSplash(this);
        // Set last, so pushes and deep links from now on take the immediate path.
        containerReady = true;
    }

    void initViews() {
    }

    void releaseResources() {

    }

    // Forces an update when the configured minimum build is above this build
    public void checkMandatoryUpdate() {
        // With minimum_build_android at 9 the dialog appears; at 8 or below nothing happens.
        if (8 < ContentManager.getInstance().getContent("config").getInt("minimum_build_android")) {
            String message = TranslationUtils.translate("common.mandatoryUpdate");
            String button = TranslationUtils.translate("common.ok");
            DialogUtils.showDialog(this, message, button, (dialog, which) -> {
                // On confirm, opens the store link from config and then kills the process, so the
                // outdated build cannot keep running.
                String playStoreUrl = ContentManager.getInstance().getContent("config").getString("url_google_play");
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
                android.os.Process.killProcess(android.os.Process.myPid());
            });
        }
    }

    public void navigateToHome() {
        if (PrefsManager.getInstance().isResponseSaved()) {
            FragmentNavigator.openLanguageSelector(this);
        } else {
            FragmentNavigator.openLanguageSelector(this);
        }
        // A link kept from launch is handled after the language selector opens, then cleared so it
        // runs only once.
        if (pendingUri != null) {
            handleDeepLink(pendingUri);
            pendingUri = null;
        }
    }

    public void openScreen(int screenId, String screenData) {

    }

    void handleSilentPush(int screenNumber, String screenData, int campaignId) {

    }

    private void handleDeepLink(Uri data) {

    }

    @Override
    public void onGeofenceCampaignDetailed(String shortMessage, int screenId, String screenData, String notificationType, boolean sendGa, int campaignId, String caption, long decodedStartDate, long decodedEndDate, long decodedStartTs, long decodedEndTs, long decodedWeekTs, boolean wasNotificationTapped, String notificationAction, double notificationLatitude, double notificationLongitude, int notificationGeofenceType, String userDebugData) {
        // Records the campaign id as text together with the stored MID.
        CampaignTracker.trackCampaign(getApplicationContext(), "MMMGeofenceReceived",
                Integer.toString(campaignId),
                MmmPreferences.getMid(getApplicationContext()));
    }

    @Override
    public void onInboxMessage(String message) {
        Log.i("COVID2019", "gcmError: " + message);
    }

    @Override
    public void onUpdateFinished() {
        // Logs the stored MID once the messaging manager reports that its update has finished.
        Log.i("COVID2019", "mmmCheckinSuccess: MID: " + MmmPreferences.getMid(this));
    }

    @Override
    public void onInboxCampaign(String shortMessage, int screenId, String screenData, String notificationType, boolean sendGa, int campaignId, String caption) {
        // Only logs; unlike onInboxCampaignWithCode, it does not open a screen.
        Log.i("COVID2019", "mmmDuplicatedPushMessageReceived: shortMessage: \"" + shortMessage + "\" screenId: " + screenId + " screenData: " + screenData + " campaignId: " + campaignId);
    }

    @Override
    public void onContentFailed(UpdateResult updateResult, String key) {
        String statusText = updateStatusText(updateResult);
        Log.i("COVID2019", "Update content: " + statusText + ", Content name: " + key);
    }

    private String updateStatusText(UpdateResult result) {
        // Maps each known result to a log label; for example, WRITE_FILE_ERROR gives "Write file
        // error", and any value not listed yields an empty string.
        switch (result) {
            case UPDATED:
                return "Updated";
            case NO_UPDATE_NEEDED:
                return "No update needed";
            case TIMESTAMP_DOWNLOAD_ERROR:
                return "Timestamp download error";
            case CONTENT_DOWNLOAD_ERROR:
                return "Content download error";
            case WRITE_FILE_ERROR:
                return "Write file error";
            case NO_COUNTRY_LANGUAGE_SELECTED_ERROR:
                return "No country or language selected";
            case UNKNOWN_CONTENT_NAME_ERROR:
                return "Unknown content name";
            default:
                return "";
        }
    }

    @Override
    public void onInboxCampaignWithCode(String shortMessage, int screenId, String screenData, String notificationType, boolean sendGa, int campaignId, String caption, int pushCode) {
        Log.i("COVID2019", "mmmUserClickedPushNotificationFromMMM: shortMessage: \"" + shortMessage + "\" screenId: " + screenId + " screenData: " + screenData + " campaignId: " + campaignId);
        // The values are stored before the readiness check. A second push before the container is
        // ready replaces the first, so only the latest one opens.
        pendingScreenId = screenId;
        pendingScreenData = screenData;
        if (containerReady) {
            // When ready, the screen opens now and the pending fields are cleared, so
            // onContainerReady cannot open it again.
            openScreen(screenId, screenData);
            pendingScreenId = -1;
            pendingScreenData = null;
        }
    }

    @Override
    public void onTokenRegistered(String token) {
        Log.i("COVID2019", "gcmUnregistrationSuccess: " + token);
    }

    @Override
    public void onCampaignAction(int screenNumber, String screenData, int campaignId, String uid, int actionCode) {
        Log.i("COVID2019", "mmmAppReceivedSilentPushNotificationFromMMM: screenId: " + screenNumber + " screenData: " + screenData + " campaignId: " + campaignId);
        // Silent pushes skip the pending mechanism and go straight to handleSilentPush.
        handleSilentPush(screenNumber, screenData, campaignId);
    }

    @Override
    public void onInboxCampaignDetailed(String shortMessage, int screenId, String screenData, String notificationType, boolean sendGa, int campaignId, String caption, long decodedStartDate, long decodedEndDate, long decodedStartTs, long decodedEndTs, long decodedWeekTs, boolean wasNotificationTapped, String notificationAction, double notificationLatitude, double notificationLongitude, int notificationGeofenceType, String userDebugData) {
        // Same tracking call as the geofence callback, with a different event name.
        CampaignTracker.trackCampaign(getApplicationContext(), "MMMGeofenceTriggered",
                Integer.toString(campaignId),
                MmmPreferences.getMid(getApplicationContext()));
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {

    }

    @Override
    public void onAllUpdatesFinished(ContentUpdateResult contentUpdateResult) {
        // A full update or a new config (global content, kept by name) refreshes everything.
        // Otherwise the selected site is refreshed only when translation changed.
        if (contentUpdateResult.getOverallResult() == UpdateResult.UPDATED
                || contentUpdateResult.getResultByName("config") == UpdateResult.UPDATED) {
            ContentManager.getInstance().refreshAll();
        } else if (contentUpdateResult.getResultByKey("translation") == UpdateResult.UPDATED) {
            ContentManager.getInstance().refreshSelectedSite();
        }
        // Checked separately from the branch above, so translations refresh whichever content
        // refresh ran. For example, an overall update that includes new translations runs both
        // refreshAll and TranslationUtils.refreshAll.
        if (contentUpdateResult.getResultByKey("translation") == UpdateResult.UPDATED) {
            TranslationUtils.refreshAll();
        }
    }

    @Override
    public void onUpdateFinished(UpdateResult updateResult) {
        String statusText = updateStatusText(updateResult);
        // This callback carries no content name, so the log labels it GlobalConfig.
        Log.i("COVID2019", "Update content: " + statusText + ", Content name: GlobalConfig");
    }

    @Override
    public void onContentUpdated(UpdateResult updateResult, String key) {
        // Logs each named content item as it finishes updating.
        String statusText = updateStatusText(updateResult);
        Log.i("COVID2019", "Update content: " + statusText + ", Content name: " + key);
    }

    private String mmmErrorMessage(int checkinError) {
        String message = "";
        // Codes 0 to -7 have labels; for example, -5 gives "Error timeout", and any other value
        // such as -8 or 1 returns an empty string.
        if (checkinError == 0)
            message = "OK";
        else if (checkinError == -1)
            message = "Error invalid entry";
        else if (checkinError == -2)
            message = "Error invalid key";
        else if (checkinError == -3)
            message = "Error http request";
        else if (checkinError == -4)
            message = "Error parsing";
        else if (checkinError == -5)
            message = "Error timeout";
        else if (checkinError == -6)
            message = "No connectivity";
        else if (checkinError == -7)
            message = "Exception";
        return message;
    }
}
