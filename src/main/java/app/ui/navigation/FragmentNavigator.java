/*
 * Moves between the app's screens in one activity's fragmentContainer. Most openers share one
 * pattern: return if the activity is null, reuse a fragment found by its tag or build a new one,
 * replace the container with fade animations, then add a back stack entry named after the same
 * tag. Exceptions: the language selector clears the stack first and adds no entry, the splash is
 * shown as a non-cancelable dialog, and goBack, popLastScreen and popAllScreens remove screens
 * instead of adding them.
 */
package app.ui.navigation;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.healthid.HealthIdFragmentGenerated;
import app.questionnaire.page3.QuestionPage3Fragment;
import app.ui.alternativeid.AlternativeHealthIdFragment;
import app.ui.disclaimer.DisclaimerFragment;
import app.screens.alternativephone.AlternativePhoneFragment;
import app.ui.language.LanguageSelectorFragment;
import personaldata.PersonalDataFragment_;
import app.ui.phonenumber.PhoneNumberScreen;
import app.ui.question.Question1Fragment;
import app.screens.question2.Question2FragmentBindings;
import question4.Question4Fragment_;
import app.splash.SplashFragment;
import app.webview.WebViewFragment;
import app.ui.webcontent.WebContentScreen;
import app.ui.webcontent.RecommendationsScreen;

import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppConstants;

/**
 * Holds no state; each method reads the activity's support FragmentManager afresh, so calls for
 * different activities never interfere.
 */
public class FragmentNavigator {


    /**
     * title, description and shareApplication only reach a newly built screen. If a fragment with
     * the recommendations tag already exists, it is reused unchanged and these arguments are
     * ignored.
     */
    public static void openRecommendationsScreen(FragmentActivity parent,
                                        String title,
                                        String description,
                                        boolean shareApplication) {
        // A null activity makes the call do nothing; the other openers start with the same guard.
        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        // The lookup finds a fragment only while the manager still holds one under this tag, for
        // example one kept in the back stack.
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagRecommendations);

        if (fragment == null) {
            fragment = RecommendationsScreen.newBuilder()
                    .arg("title", title)
                    .setContent(description)
                    .setShareApplication(shareApplication)
                    .build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The four animations are enter, exit, pop-enter and pop-exit, so going forward and going
        // back both fade.
        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        // replace removes whatever is in fragmentContainer and adds this fragment under the tag,
        // so later lookups by that tag find it.
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagRecommendations);
        // Recording the transaction lets a back press reverse it and restore the screen that was
        // replaced.
        transaction.addToBackStack(AppConstants.fragmentTagRecommendations);

        // commit runs the transaction later on the main thread, and it throws
        // IllegalStateException if the activity has already saved its state.
        transaction.commit();
    }

    public static void goBack(FragmentActivity parent) {
        if (parent == null) return;
        parent.onBackPressed();
    }

    public static void openAgreementScreen(FragmentActivity parent) {
        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagAgreement);

        if (fragment == null) {
            // Built with no arguments, so a fresh instance and a reused one start from the same
            // inputs.
            fragment = DisclaimerFragment.newBuilder().build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagAgreement);
        transaction.addToBackStack(AppConstants.fragmentTagAgreement);

        transaction.commit();
    }

    public static void openAlternativeIdScreen(FragmentActivity parent) {
        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagEnterAlternativeId);

        if (fragment == null) {
            fragment = AlternativeHealthIdFragment
                    .newBuilder()
                    .build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        // Tag, back stack name and lookup key are the same constant, which keeps the reuse check
        // and the back stack consistent.
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagEnterAlternativeId);
        transaction.addToBackStack(AppConstants.fragmentTagEnterAlternativeId);

        transaction.commit();
    }


    public static void openAlternativePhoneScreen(FragmentActivity parent) {
        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagAlternativePhone);

        if (fragment == null) {
            // Each screen has its own builder entry point, builder(), newBuilder() or
            // newInstance(), but none of these no-argument screens gets arguments.
            fragment = AlternativePhoneFragment.builder().build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagAlternativePhone);
        transaction.addToBackStack(AppConstants.fragmentTagAlternativePhone);

        transaction.commit();
    }

    public static void openHealthIdScreen(FragmentActivity parent) {
        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagEnterHealthId);

        if (fragment == null) {
            // Only built when no fragment with the health id tag exists; otherwise the existing
            // instance, with its state, is shown again.
            fragment = HealthIdFragmentGenerated.builder().build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagEnterHealthId);
        transaction.addToBackStack(AppConstants.fragmentTagEnterHealthId);

        transaction.commit();
    }

    /**
     * Unlike the other screens, this one is not given a back stack entry. popAllScreens runs first,
     * before the language selector is looked up.
     */
    public static void openLanguageSelector(FragmentActivity parent) {
        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();

        // popBackStack is queued, not run at once; the queue keeps order, so the pop runs before
        // the commit below even though the tag lookup comes first.
        popAllScreens(parent);

        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagLanguageSelect);

        if (fragment == null) {
            // A new selector is built only when none is found under its tag.
            fragment = LanguageSelectorFragment.builder().build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        // No addToBackStack follows, and the stack has just been emptied, so no fragment
        // transaction is left for a back press to reverse.
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagLanguageSelect);

        transaction.commit();
    }

    public static void openPersonalDataScreen(FragmentActivity parent) {
        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagPersonalData);

        if (fragment == null) {
            // Same reuse rule as the other screens: found by tag, else built with no arguments.
            fragment = PersonalDataFragment_.builder().build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagPersonalData);
        transaction.addToBackStack(AppConstants.fragmentTagPersonalData);

        transaction.commit();
    }

    public static void openPhoneNumberScreen(FragmentActivity parent) {

        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagPhoneNumber);

        if (fragment == null) {
            // A new phone number screen is built only if none with its tag is held by the manager.
            fragment = PhoneNumberScreen.newBuilder()
                    .build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagPhoneNumber);
        transaction.addToBackStack(AppConstants.fragmentTagPhoneNumber);

        transaction.commit();

    }

    public static void showSplash(FragmentActivity parent) {

        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagSplash);

        // An existing splash is removed first so the show below does not leave two fragments under
        // the splash tag.
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.remove(fragment);
            transaction.commit();
        }

        // Unlike the screens above, the splash is always a new instance, never reused.
        DialogFragment dialogFragment = SplashFragment.newBuilder().build();

        // With cancelable false, back presses and outside taps cannot dismiss the splash; only
        // code can.
        dialogFragment.setCancelable(false);
        // show commits its own transaction without a back stack entry, so back navigation never
        // returns to the splash.
        dialogFragment.show(fragmentManager, AppConstants.fragmentTagSplash);
    }

    public static void openQuestionPage1(FragmentActivity parent) {

        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagPage1);

        if (fragment == null) {
            // Page one follows the shared pattern; pages two to four differ only in builder and
            // tag.
            fragment = Question1Fragment.builder()
                    .build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagPage1);
        transaction.addToBackStack(AppConstants.fragmentTagPage1);

        transaction.commit();
    }

    public static void openQuestionPage2(FragmentActivity parent) {
        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagPage2);

        if (fragment == null) {
            // Question page two is built through newInstance() and then build().
            fragment = Question2FragmentBindings.newInstance()
                    .build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagPage2);
        transaction.addToBackStack(AppConstants.fragmentTagPage2);

        transaction.commit();
    }

    public static void openQuestionPage3(FragmentActivity parent) {
        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagPage3);

        if (fragment == null) {
            // Builds page three only when the page three tag finds nothing.
            fragment = QuestionPage3Fragment.builder()
                    .build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagPage3);
        transaction.addToBackStack(AppConstants.fragmentTagPage3);

        transaction.commit();
    }

    public static void openQuestionPage4(FragmentActivity parent) {
        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagPage4);

        if (fragment == null) {
            // Page four is created the same way, with no arguments.
            fragment = Question4Fragment_.builder().build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagPage4);
        transaction.addToBackStack(AppConstants.fragmentTagPage4);


        transaction.commit();
    }

    public static void popLastScreen(FragmentActivity parent) {
        if (parent == null) return;
        FragmentManager fragmentManager = parent.getSupportFragmentManager();

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.getBackStackEntryAt(i);
        }

        // Pops the top entry synchronously, undoing its replace at once; on an empty stack it
        // returns false and changes nothing.
        fragmentManager.popBackStackImmediate();
    }

    /**
     * url and content only reach a newly built WebViewFragment; an existing one under the webview
     * tag is reused as is.
     */
    public static void openWebViewScreen(FragmentActivity parent,
                                         String url,
                                         String content
    ) {

        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagWebview);

        if (fragment == null) {
            // url and content are set on the builder together, so a new web view gets both or
            // neither of the caller's values.
            fragment = WebViewFragment.newBuilder()
                    .withUrl(url)
                    .withContent(content)
                    .build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagWebview);
        transaction.addToBackStack(AppConstants.fragmentTagWebview);

        transaction.commit();
    }


    public static void openCriticalRecommendationsScreen(FragmentActivity parent,
                                         String title,
                                         String text
    ) {

        if (parent == null) return;

        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        // Critical recommendations use their own tag, separate from the recommendations tag, so
        // the two screens are looked up and stacked independently.
        Fragment fragment = fragmentManager.findFragmentByTag(AppConstants.fragmentTagRecommendationsCritical);

        if (fragment == null) {
            // title and text reach only a newly built WebContentScreen; a fragment already under
            // the critical tag is reused and they are ignored.
            fragment = WebContentScreen.newBuilder()
                    .arg("title", title)
                    .setContent(text)
                    .build();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out);
        transaction.replace(R.id.fragmentContainer, fragment, AppConstants.fragmentTagRecommendationsCritical);
        transaction.addToBackStack(AppConstants.fragmentTagRecommendationsCritical);

        transaction.commit();

    }

    /**
     * Empties the fragment back stack in one queued pop, reversing every recorded transaction.
     */
    public static void popAllScreens(FragmentActivity parent) {
        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Popping to the first entry's id, inclusive, removes it and all above it; for
            // example, entries agreement, health id, page one all go, leaving an empty stack.
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // With no entries there is nothing to pop, so this queued pop has no effect on the
            // screens.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

}
