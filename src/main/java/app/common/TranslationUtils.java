/*
 * Looks up translated strings by dot-separated key in the selected site's translation JSON,
 * obtained from ContentManager. Also keeps a set of weakly referenced Refreshable listeners.
 * refreshAll calls refresh on each listener that is still alive and drops the ones already
 * collected, so registering does not hold screens strongly.
 */
package app.common;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

import com.draderen.library.lottusse.ContentManager;

public class TranslationUtils {

    // Fields ******************************

    private static Set<WeakReference<Refreshable>> listeners =
    new HashSet<>();

    // Public static methods **************************************

    public static void register(Refreshable listener) {
        listeners.add(new WeakReference<Refreshable>(listener));
    }
    public static void unregister(Refreshable listener) {
        // Listeners are matched by identity. The loop stops right after removing, so the for-each
        // iterator is never advanced over a modified set.
        for(WeakReference<Refreshable> ref: listeners) {
            if(ref.get() == listener) {
                listeners.remove(ref);
                break;
            }
        }
    }

    // Lottusse translation methods *******************************************************************************

    public static void refreshAll() {
        // An explicit iterator is used so that cleared references can be removed during the pass
        // without a ConcurrentModificationException.
        for(Iterator<WeakReference<Refreshable>> iter = listeners.iterator(); iter.hasNext();) {
            WeakReference<Refreshable> ref = iter.next();
            if(ref.get() == null) {
                iter.remove();
            } else {
                ref.get().refresh();
            }
        }
    }

    public static String translate(String key) {
        // Each part except the last selects a nested object, and the last part selects a string.
        // For example, common.ok reads json.common and then its ok value.
        String[] keyParts = key.split("\\.");
        JSONObject json = ContentManager.getInstance().getSelectedSiteTranslation().getJson();
        if (json == null) {
            throw new IllegalStateException("Lottusse translation is not loaded");
        }
        for (int i = 0; i < keyParts.length; i++) {
            String keyPart = keyParts[i];
            if (i == keyParts.length - 1) {
                String value = json.optString(keyPart, null);
                if (value == null) {
                    throw new IllegalArgumentException("Error in translation key \"" + TranslationUtils.joinKey(keyParts) + "\": missing key part: \"" + keyPart + "\"");
                }
                return value;
            } else {
                json = json.optJSONObject(keyPart);
                if (json == null) {
                    throw new IllegalArgumentException("Error in translation key \"" + TranslationUtils.joinKey(keyParts) + "\": missing key part: \"" + keyPart + "\"");
                }
            }
        }
        // This line is reached only when split yields no parts, as for the key ".", whose empty
        // pieces are all dropped.
        return null;
    }

    private static String joinKey(String... keyParts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyParts.length; i++) {
            if (i != 0) {
                sb.append('.');
            }
            sb.append(keyParts[i]);
        }
        return sb.toString();
    }
}
