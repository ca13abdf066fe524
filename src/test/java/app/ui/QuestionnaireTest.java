/*
 * Robolectric tests that walk the questionnaire screens through a UserDriver and check each
 * screen, each refusing alert and the form JSON that the FormApi holds after sending. Every test
 * begins on question 1 or on the phone screen by way of the driver's helpers. It answers pages
 * with answerUpToQuestion4 or by hand, then waits with awaitScreen, because a screen only follows
 * once the reply comes back through the main looper. It then reads the submitted form by the
 * current FormSession id. The driver is built per test instance and closed after each test, so no
 * fragments carry over.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import app.common.TranslationUtils;
import app.storage.FormSession;
import app.storage.FormStore;
import app.ui.navigation.FragmentNavigator;
import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone number and the questionnaire's pages, from MainActivity_ against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
    /**
     * JUnit builds a new instance for each test method, so this initializer gives every test its
     * own freshly launched MainActivity_.
     */
    private final UserDriver user = new UserDriver().start();

    /**
     * The constructor declares Exception only because the field initializer runs inside it and
     * UserDriver's constructor throws Exception.
     */
    public QuestionnaireTest() throws Exception {
    }

    /** From question 1 with fever to question 4 (a woman of 34), checking what each page requires on the way. */
    private void answerUpToQuestion4(boolean pregnant, int temperature) {
        // With fever ticked, tapping next shows the followToQ2 alert, and dismissing it lands on
        // the personal-data screen.
        user.click(R.id.sw_symptom_fever);
        user.click(R.id.tv_button_next);
        user.expectAlert("alerts.followToQ2");
        assertEquals(AppConstants.fragmentTagPersonalData, user.screen());
        // An age without a gender is refused with the same mustFillQ1 alert that the other pages
        // use.
        user.type(R.id.et_input_age_id, "34");
        user.click(R.id.tv_button_next);
        user.expectAlert("alerts.mustFillQ1");
        // Picking woman here is what the second pass of theNextPassFillsInWhatWasEnteredBefore
        // finds kept, sent as genero 2.
        user.click(R.id.woman_zone);
        user.click(R.id.tv_button_next);

        assertEquals(AppConstants.fragmentTagPage2, user.screen());
        assertEquals(TranslationUtils.translate("question02.situationPregnant"), user.text(R.id.tv_situation_embarazo));
        // The pregnancy switch is toggled only when asked, so the critical path sends
        // situacion_embarazada true and the mild path leaves it untouched.
        if (pregnant) {
            user.click(R.id.sw_situation_embarazo);
        }
        user.click(R.id.tv_button_next);

        assertEquals(AppConstants.fragmentTagPage3, user.screen());
        // The temperature argument is a radio button's view id, such as R.id.rb_temperature_38,
        // not a number of degrees.
        user.click(temperature);
        user.click(R.id.iv_malaise_smile_2);
        user.click(R.id.tv_button_next);
        // Malaise alone leaves page 3 incomplete, so a breathing answer is needed before next
        // moves on.
        user.expectAlert("alerts.mustFillQ1");
        user.click(R.id.iv_breathing_smile_1);
        user.click(R.id.tv_button_next);

        assertEquals(AppConstants.fragmentTagPage4, user.screen());
        user.click(R.id.tv_button_finish);
        user.expectAlert("alerts.mustFillQ1");
        // The method stops after answering yes without finishing, so each caller taps finish and
        // waits for the screen its answers lead to.
        user.click(R.id.rb_response_yes);
    }

    /** The form the form API holds for this session. */
    private JSONObject sentForm() {
        // The lookup uses the id of the session's current form, so it only makes sense after
        // awaitScreen has seen the server's reply.
        return user.formApi.form(FormSession.getInstance().getForm().getId());
    }

    @After
    public void closeTheApp() {
        // Destroying the activity after each test keeps its fragments from being registered for
        // the next test.
        user.close();
    }

    @Test
    public void thePhoneNumberMustBeValidAndIsKept() throws Exception {
        user.toPhoneNumber();
        // Five digits are refused with fillPhone. The spaced nine-digit number is accepted and
        // saved as "612345678", spaces removed, under the known health id.
        user.type(R.id.et_input_phone_number_id, "12345");
        user.click(R.id.tv_button_next);
        user.expectAlert("alerts.fillPhone");
        user.type(R.id.et_input_phone_number_id, "612 345 678");
        user.click(R.id.tv_button_next);
        assertEquals(AppConstants.fragmentTagPage1, user.screen());
        assertEquals("612345678", FormStore.getInstance().getSavedForm(UserDriver.KNOWN_HEALTH_ID).getMainPhone());
    }

    @Test
    public void noSymptomCreatesTheFormAndShowsItsAdviceThenTheLanguages() throws Exception {
        user.toQuestion1();
        // Tapping next with no symptom skips the later pages, and the form is created through the
        // FormApi before the recommendations appear.
        user.click(R.id.tv_button_next);
        user.awaitScreen(AppConstants.fragmentTagRecommendations);
        JSONObject form = sentForm();
        assertEquals(UserDriver.KNOWN_HEALTH_ID, form.getString("document_id"));
        assertEquals("612345678", form.getString("phone"));
        // 41.39 is the latitude of the fix that toPhoneNumber gives; a delta of 0 demands it
        // unchanged.
        assertEquals(41.39, form.getDouble("location_latitude"), 0);
        assertFalse(form.getJSONObject("form").getJSONObject("page1").getBoolean("fiebre"));
        assertTrue(user.webPage().endsWith(TranslationUtils.translate("question01.noSymptomHtml")));

        // Repeating the test from this advice returns to the languages with no dialog, unlike the
        // mild path, which offers sharing there.
        user.click(R.id.tv_repeat_test);
        assertEquals(AppConstants.fragmentTagLanguageSelect, user.screen());
        assertNull(user.dialog());
    }

    @Test
    public void aCriticalAnswerAsksForContactDataThenOffersSharing() throws Exception {
        user.toQuestion1();
        // Pregnant with 38 is expected to be classified as 2 and to get the critical screen with
        // case02's advice.
        answerUpToQuestion4(true, R.id.rb_temperature_38);
        user.click(R.id.tv_button_finish);
        user.awaitScreen(AppConstants.fragmentTagRecommendationsCritical);
        assertEquals(2, sentForm().getInt("classification"));
        assertTrue(sentForm().getJSONObject("form").getJSONObject("page2").getBoolean("situacion_embarazada"));
        assertTrue(user.webPage().endsWith(TranslationUtils.translate("recomendations.case02")));

        user.click(R.id.tv_accept_button);
        assertEquals(AppConstants.fragmentTagAlternativePhone, user.screen());
        // A name alone is refused with fillNameAndAddress, so the address and phone must be filled
        // before confirming.
        user.type(R.id.et_input_name_surname, "Anna Puig");
        user.click(R.id.tv_button_confirm);
        user.expectAlert("alternativePhone.fillNameAndAddress");
        user.type(R.id.et_input_address, "Carrer Major 1");
        user.type(R.id.et_input_phone_number_id, "933000000");
        user.click(R.id.tv_button_confirm);
        // Confirming sends the contact data to the FormApi, and the languages appear only after
        // its reply.
        user.awaitScreen(AppConstants.fragmentTagLanguageSelect);
        assertEquals("Anna Puig", sentForm().getString("full_name"));
        assertEquals("Carrer Major 1", sentForm().getString("address"));
        assertEquals("933000000", sentForm().getString("alternative_phone"));

        // Accepting the share dialog starts an ACTION_SEND intent whose text is the translated
        // share.text.
        user.expectDialog("share.title", DialogInterface.BUTTON_POSITIVE);
        Intent share = shadowOf(user.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(TranslationUtils.translate("share.text"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aMildAnswerShowsItsAdviceThenOffersSharing() throws Exception {
        user.toQuestion1();
        // Not pregnant with 37 is expected to be classified as 3, with the ordinary
        // recommendations screen and case03's advice.
        answerUpToQuestion4(false, R.id.rb_temperature_37);
        user.click(R.id.tv_button_finish);
        user.awaitScreen(AppConstants.fragmentTagRecommendations);
        assertEquals(3, sentForm().getInt("classification"));
        assertTrue(user.webPage().endsWith(TranslationUtils.translate("recomendations.case03")));
        user.click(R.id.tv_repeat_test);
        assertEquals(AppConstants.fragmentTagLanguageSelect, user.screen());
        user.expectDialog("share.title", DialogInterface.BUTTON_NEGATIVE);
        // Declining the share dialog starts no activity.
        assertNull(shadowOf(user.app).getNextStartedActivity());
    }

    @Test
    public void theNextPassFillsInWhatWasEnteredBefore() throws Exception {
        // A first critical pass stores the contact data. The second pass, with different symptoms,
        // checks that each screen comes back filled in.
        user.toQuestion1();
        answerUpToQuestion4(true, R.id.rb_temperature_38);
        user.click(R.id.tv_button_finish);
        user.awaitScreen(AppConstants.fragmentTagRecommendationsCritical);
        user.click(R.id.tv_accept_button);
        user.type(R.id.et_input_phone_number_id, "933000000");
        user.type(R.id.et_input_name_surname, "Anna Puig");
        user.type(R.id.et_input_address, "Carrer Major 1");
        user.click(R.id.tv_button_confirm);
        user.awaitScreen(AppConstants.fragmentTagLanguageSelect);
        user.expectDialog("share.title", DialogInterface.BUTTON_NEGATIVE);

        // The health-id field is already filled with the known id, and the same id check and
        // position fix lead to the phone screen as in toPhoneNumber.
        user.click(R.id.tv_language_catalan);
        assertEquals(UserDriver.KNOWN_HEALTH_ID, user.text(R.id.et_input_health_id));
        user.checkId(R.id.et_input_health_id, UserDriver.KNOWN_HEALTH_ID, R.id.tv_button_go_test);
        user.fix(41.39, 2.17);
        assertEquals("612345678", user.text(R.id.et_input_phone_number_id));
        user.click(R.id.tv_button_next);
        // Cough replaces fever, and the followToQ2 alert appears just the same.
        user.click(R.id.sw_symptom_cough);
        user.click(R.id.tv_button_next);
        user.expectAlert("alerts.followToQ2");
        assertEquals("34", user.text(R.id.et_input_age_id));
        // The two taps pass the personal data and page 2 with their kept answers; age 34 and the
        // woman choice are not entered again.
        user.click(R.id.tv_button_next);
        user.click(R.id.tv_button_next);
        // 39 degrees with the other answers at their first options, and no on page 4, still leads
        // to the critical screen.
        user.click(R.id.rb_temperature_39);
        user.click(R.id.iv_malaise_smile_1);
        user.click(R.id.iv_breathing_smile_1);
        user.click(R.id.tv_button_next);
        user.click(R.id.rb_response_no);
        user.click(R.id.tv_button_finish);
        user.awaitScreen(AppConstants.fragmentTagRecommendationsCritical);
        assertEquals(2, sentForm().getJSONObject("form").getJSONObject("page2").getInt("genero"));
        user.click(R.id.tv_accept_button);
        // The alternative-phone screen shows the phone, name and address from the first pass.
        assertEquals("933000000", user.text(R.id.et_input_phone_number_id));
        assertEquals("Anna Puig", user.text(R.id.et_input_name_surname));
        assertEquals("Carrer Major 1", user.text(R.id.et_input_address));
    }

    @Test
    public void anAdviceOrLegalPageWithPercentAndHashShowsWhole() {
        String html = "<p style=\"color:#333\">Fever in 80% of cases</p>";
        // The screens are opened directly through FragmentNavigator, and idle lets each fragment
        // transaction commit before the WebView is read.
        FragmentNavigator.openRecommendationsScreen(user.activity, "", html, false);
        user.idle();
        assertTrue(user.webPage().endsWith(html));
        FragmentNavigator.openCriticalRecommendationsScreen(user.activity, "", html);
        user.idle();
        assertTrue(user.webPage().endsWith(html));
        FragmentNavigator.openWebViewScreen(user.activity, null, html);
        user.idle();
        assertTrue(user.webPage().endsWith(html));
    }

    @Test
    public void backGoesBackOneScreen() throws Exception {
        user.toQuestion1();
        // Malaise with age 70 and man reaches page 3 after two taps, page 2 needing no answer.
        user.click(R.id.sw_symptom_malaise);
        user.click(R.id.tv_button_next);
        user.expectAlert("alerts.followToQ2");
        user.type(R.id.et_input_age_id, "70");
        user.click(R.id.man_zone);
        user.click(R.id.tv_button_next);
        user.click(R.id.tv_button_next);
        assertEquals(AppConstants.fragmentTagPage3, user.screen());

        // The top bar's icon and the system back both pop one screen; the system back needs an
        // explicit idle for the pop to run.
        user.back();
        assertEquals(AppConstants.fragmentTagPage2, user.screen());
        user.activity.onBackPressed();
        user.idle();
        assertEquals(AppConstants.fragmentTagPersonalData, user.screen());
        user.back();
        assertEquals(AppConstants.fragmentTagPage1, user.screen());
    }
}
