/*
 * Callback that TranslationUtils.refreshAll invokes on each registered listener that is still
 * reachable.
 */
package app.common;

public interface Refreshable {

    void refresh();
}
