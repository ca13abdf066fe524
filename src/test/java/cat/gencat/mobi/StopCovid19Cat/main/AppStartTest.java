/*
 * Robolectric tests of the app's start. Each test instance launches MainActivity_ and destroys it
 * afterwards. passTheSplash advances 4 s of main-looper time and checks that the splash fragment
 * gives way to the language screen. The tests then tap languages and press back, checking through
 * the FragmentManager which fragment is visible and, at the end, that the activity finishes.
 */
package cat.gencat.mobi.StopCovid19Cat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cat.gencat.mobi.StopCovid19Cat.R;

/** The app as Android starts it: AppContext_, then the launcher MainActivity_ behind its splash. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * setup() takes the activity through create, start and resume, so the splash is already
     * showing when a test begins.
     */
    private final ActivityController<MainActivity_> launch = Robolectric.buildActivity(MainActivity_.class).setup();
    private final MainActivity_ activity = launch.get();
    private final FragmentManager fragments = activity.getSupportFragmentManager();

    /** Closes the app, so that none of its screens stays registered for later tests. */
    @After
    public void close() {
        launch.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void passTheSplash() {
        // The splash must be visible before the wait and its fragment gone by tag after it, so a
        // shorter splash or a longer one both fail.
        assertTrue(fragments.findFragmentByTag(AppConstants.fragmentTagSplash).isVisible());
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertNull(fragments.findFragmentByTag(AppConstants.fragmentTagSplash));
    }

    @Test
    public void theSplashGivesWayToTheLanguagesAndCatalanOpensTheAgreement() {
        passTheSplash();
        // Each language is labelled in its own language, whatever the language in use.
        assertEquals("Català", text(R.id.tv_language_catalan));
        assertEquals("Español", text(R.id.tv_language_spanish));
        assertEquals("English", text(R.id.tv_language_english));
        assertEquals("Français", text(R.id.tv_language_french));
        assertEquals("中文", text(R.id.tv_language_chinese));

        activity.findViewById(R.id.tv_language_catalan).performClick();
        // performClick only queues the fragment change; idling the main looper commits it.
        ShadowLooper.idleMainLooper();

        assertTrue(fragments.findFragmentByTag(AppConstants.fragmentTagAgreement).isVisible());
        // Catalan shows the agreement with its title in Catalan.
        assertEquals("Avís", text(R.id.tv_title));
    }

    @Test
    public void backFromTheAgreementReturnsToTheLanguagesAndBackAgainLeaves() {
        passTheSplash();
        // English also opens the agreement, so the first back below starts from there.
        activity.findViewById(R.id.tv_language_english).performClick();
        ShadowLooper.idleMainLooper();

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(fragments.findFragmentByTag(AppConstants.fragmentTagLanguageSelect).isVisible());
        // The first back only pops the agreement and leaves the activity running.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The second back, from the languages, finishes the activity, and isFinishing shows it
        // without idling the looper.
        assertTrue(activity.isFinishing());
    }
}
