/*
 * Holds a swappable global registry; listeners added to the current instance are called in
 * registration order by dispatch.
 */
package app.registry;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;

import java.util.LinkedHashSet;
import java.util.Set;

public class BundleRegistry {
    private static BundleRegistry instance;
    private final Set<OnViewChangedListener> listeners = new LinkedHashSet<>();

    /**
     * Returns the old instance so it can be restored; passing null makes register do nothing.
     */
    public static BundleRegistry replaceInstance(BundleRegistry instance) {
        BundleRegistry previous = BundleRegistry.instance;
        BundleRegistry.instance = instance;
        return previous;
    }

    /**
     * The listener is dropped when no instance is set; a duplicate keeps one entry.
     */
    public static void register(OnViewChangedListener listener) {
        BundleRegistry current = BundleRegistry.instance;
        if (current != null) {
            current.listeners.add(listener);
        }
    }

    public void dispatch(HasViews hasViews) {
        for (OnViewChangedListener listener : listeners) {
            listener.onViewChanged(hasViews);
        }
    }
}
