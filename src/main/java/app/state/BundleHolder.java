package app.state;

import android.os.Bundle;

public abstract class BundleHolder<I extends BundleHolder<I, F>, F> extends StateBase {
    /**
     * Every holder starts with its own empty Bundle, never shared.
     */
    protected Bundle bundle = new Bundle();
}
