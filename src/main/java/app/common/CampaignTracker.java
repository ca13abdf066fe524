package app.common;

import android.content.Context;
import android.os.Bundle;

public class CampaignTracker {

    // Public static methods ********************************************************

    public static void trackCampaign(Context context, String name, String name2, String name3) {
        // name becomes the event name. name2 and name3 are sent as campaignId and mid.
        Bundle params = new Bundle();
        params.putString("campaignId", name2);
        params.putString("mid", name3);
        sendEvent(context, name, params);
    }

    // Private static methods ********************************************************

    private static void sendEvent(Context context, String name, Bundle params) {
    }
}
