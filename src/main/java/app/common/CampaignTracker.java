/*
 * Puts campaignId and mid as string entries in a new Bundle and passes it, together with the given
 * name, to sendEvent.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;

public class CampaignTracker {

    // Public static methods ********************************************************

    public static void trackCampaign(Context context, String name, String campaignId, String mid) {
        // name becomes the event name.
        Bundle params = new Bundle();
        params.putString("campaignId", campaignId);
        params.putString("mid", mid);
        sendEvent(context, name, params);
    }

    // Private static methods ********************************************************

    private static void sendEvent(Context context, String name, Bundle params) {
    }
}
