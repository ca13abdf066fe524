/*
 * Checks under Robolectric that clicking the TopBar's icon view passes the bar itself to the
 * callback, which is set through a WeakReference.
 */
package cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cat.gencat.mobi.StopCovid19Cat.R;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class TopBarTest {

    @Test
    public void tappingTheIconCallsTheCallback() {
        TopBar topBar = new TopBar(RuntimeEnvironment.getApplication(), null);
        // A one-element array lets the lambda record the tapped bar, because a lambda can only
        // capture effectively final locals.
        TopBar[] tapped = new TopBar[1];
        TopBar.TopBarCallback callback = bar -> tapped[0] = bar;
        // The callback stays in a local until the assertion, so the weak reference's target stays
        // strongly reachable while the click runs.
        topBar.setCallback(new WeakReference<>(callback));
        topBar.setIconAndTitle(R.drawable.ico_back_purple3x, "title");

        topBar.findViewById(R.id.topBarIcon).performClick();

        assertSame(topBar, tapped[0]);
    }
}
