/*
 * Abstract Builder base that gives each holder its own new Bundle.
 */
package app.state;

import android.os.Bundle;

import org.androidannotations.api.builder.Builder;

public abstract class BundleHolder<I extends BundleHolder<I, F>, F> extends Builder {
    protected Bundle bundle = new Bundle();
}
