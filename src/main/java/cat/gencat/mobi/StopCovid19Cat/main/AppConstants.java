/*
 * Holds fixed settings and fragment tags for the app. The first three values are passed to
 * ContentManager.initialize in CovidApplication.initLibrary, where they pick the environment, the
 * site filter and the locale fallback order. The tag strings name fragment screens.
 * HomeActivity.onBackPressed compares three of them, ignoring case, against the first two
 * fragments to decide whether back closes the activity.
 */
package cat.gencat.mobi.StopCovid19Cat.main;

import com.draderen.library.lottusse.Environment;
import com.draderen.library.lottusse.FallbackOrder;
import com.draderen.library.lottusse.ReferenceSiteMode;

public class AppConstants {

    /**
     * These are read when CovidApplication.initLibrary runs at application start, and being final
     * they stay fixed for the whole process.
     */
    public static final Environment environment = Environment.LIVE;
    public static final ReferenceSiteMode contentFilter = ReferenceSiteMode.ALL;
    public static final FallbackOrder localePolicy = FallbackOrder.LANGUAGE_THEN_COUNTRY;

    /**
     * Unlike the settings above, the tags are not final, so reassigning one changes which screens
     * onBackPressed matches.
     */
    public static String fragmentTagExample = "FRAGMENT_TAG_EXAMPLE";
    public static String fragmentTagExamplePopup = "FRAGMENT_TAG_EXAMPLE_POPUP";
    public static String fragmentTagSplash = "FRAGMENT_TAG_SPLASH";
    public static String fragmentTagLanguageSelect = "FRAGMENT_TAG_LANGUAGE_SELECT";
    public static String fragmentTagEnterHealthId = "FRAGMENT_TAG_ENTER_HEALTH_ID";
    public static String fragmentTagAgreement = "FRAGMENT_TAG_AGREEMENT";
    public static String fragmentTagEnterAlternativeId = "FRAGMENT_TAG_ENTER_ALTERNATIVE_ID";
    public static String fragmentTagPage1 = "FRAGMENT_TAG_PAGE1";
    public static String fragmentTagPage2 = "FRAGMENT_TAG_PAGE2";
    public static String fragmentTagPage3 = "FRAGMENT_TAG_PAGE3";
    public static String fragmentTagPage4 = "FRAGMENT_TAG_PAGE4";
    public static String fragmentTagPersonalData = "FRAGMENT_TAG_PERSONAL_DATA";
    public static String fragmentTagPhoneNumber = "FRAGMENT_TAG_PHONE_NUMBER";
    public static String fragmentTagWebview  = "FRAGMENT_TAG_WEBVIEW";
    public static String fragmentTagRecommendations = "FRAGMENT_TAG_RECOMMENDATIONS";
    public static String fragmentTagRecommendationsCritical = "FRAGMENT_TAG_RECOMMENDATIONS_CRITICAL";
    public static String fragmentTagAlternativePhone = "FRAGMENT_TAG_ALTERNATIVE_PHONE";
    public static String fragmentTagActionResponse = "FRAGMENT_TAG_ACTION_RESPONSE";
    public static String fragmentTagSavedActionResponse = "FRAGMENT_TAG_SAVED_ACTION_RESPONSE";

    public static int orientationCode = 1;
}
