/*
 * Drives MainActivity_ through UserDriver, clicking and typing as a user would, and checks which
 * screen tag shows, which alert text key appears, and what FormStore, PrefsManager and
 * MmmPreferences keep afterwards. The FormApi and LocationApi reached through the driver show what
 * the server received. Each test gets a new driver, closed after it.
 */
package app.ui;

import static app.ui.UserDriver.KNOWN_HEALTH_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.RadioButton;

import app.common.TranslationUtils;
import app.storage.FormStore;
import app.storage.PrefsManager;
import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppConstants;

import com.draderen.library.mmm.MmmPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agreement, the health-id and the alternative-id screens, from MainActivity_ against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class IdentificationTest {
    private final UserDriver user = new UserDriver().start();

    /**
     * Java lets field initializers throw checked exceptions only when every constructor declares
     * them, which this throws clause does for the user field's start().
     */
    public IdentificationTest() throws Exception {
    }

    @After
    public void closeTheApp() {
        user.close();
    }

    @Test
    public void theAcceptedAgreementIsKeptAndTheNextLanguageChoiceSkipsIt() {
        user.click(R.id.tv_language_catalan);
        user.click(R.id.tv_accept_button);
        assertTrue(PrefsManager.getInstance().isAgreementAccepted());
        assertEquals(AppConstants.fragmentTagEnterHealthId, user.screen());

        // Back from the health-id screen returns to language choice; a second choice goes straight
        // on because acceptance is stored.
        user.back();
        assertEquals(AppConstants.fragmentTagLanguageSelect, user.screen());
        user.click(R.id.tv_language_spanish);
        assertEquals(AppConstants.fragmentTagEnterHealthId, user.screen());
    }

    @Test
    public void theLegalConditionsShowTheirHtmlAndDeclineGoesBack() {
        user.click(R.id.tv_language_catalan);
        user.click(R.id.tv_legal_conditions);
        assertEquals(AppConstants.fragmentTagWebview, user.screen());
        // Only the end of the loaded page is compared, against the translated legalHtml value.
        assertTrue(user.webPage().endsWith(TranslationUtils.translate("legalConditions.legalHtml")));

        user.back();
        user.click(R.id.tv_decline_button);
        assertEquals(AppConstants.fragmentTagLanguageSelect, user.screen());
        assertFalse(PrefsManager.getInstance().isAgreementAccepted());
    }

    @Test
    public void theHealthIdMustHaveFourteenCharactersAndBeKnownToTheFormApi() throws Exception {
        user.toHealthId();
        // An empty field gives mustFillID before any length check.
        user.click(R.id.tv_button_go_test);
        user.expectAlert("alerts.mustFillID");
        // Thirteen characters, one fewer than the fourteen required, give incorrectCIP.
        user.type(R.id.et_input_health_id, "GARC123456789");
        user.click(R.id.tv_button_go_test);
        user.expectAlert("enterHealthId.incorrectCIP");
        // Fourteen characters but refused by the FormApi, which yields the same incorrectCIP
        // alert.
        user.checkId(R.id.et_input_health_id, "GARC0000000000", R.id.tv_button_go_test);
        user.expectAlert("enterHealthId.incorrectCIP");

        // With a changed secret the known id fails as a connection error and the screen stays on
        // health-id; the finally restores the secret before the alert is checked.
        user.formApi.secret = "ANOTHER_SECRET";
        try {
            user.checkId(R.id.et_input_health_id, KNOWN_HEALTH_ID, R.id.tv_button_go_test);
        } finally {
            user.formApi.secret = "YOUR_API_SECRET";
        }
        user.expectAlert("alerts.conectionError");
        assertEquals(AppConstants.fragmentTagEnterHealthId, user.screen());
    }

    @Test
    public void aKnownHealthIdIsKeptAndLocatedThenThePhoneIsAsked() throws Exception {
        // Positions already sent are counted first, so the new one is found at index sent.
        int sent = user.locationApi.positions().size();
        // Allowed after the start: the messaging library tracks no positions, only this screen sends its fix.
        user.grantLocation();
        user.toHealthId();
        // Lower case with a trailing space, yet expected stored as KNOWN_HEALTH_ID; document type
        // 0 marks a health id.
        user.checkId(R.id.et_input_health_id, "garc1234567890 ", R.id.tv_button_go_test);
        assertEquals(KNOWN_HEALTH_ID, FormStore.getInstance().getUserId());
        assertEquals(0, FormStore.getInstance().getSavedForm(KNOWN_HEALTH_ID).getDocumentType());

        // The fix moves on to the phone-number screen, is kept in MmmPreferences, and is sent with
        // the device id as mid.
        user.fix(41.39, 2.17);
        assertEquals(AppConstants.fragmentTagPhoneNumber, user.screen());
        assertEquals(41.39, MmmPreferences.getLocationLatitude(user.app), 1e-5);
        assertEquals(2.17, MmmPreferences.getLocationLongitude(user.app), 1e-5);
        user.await(() -> user.locationApi.positions().size() > sent);
        JSONObject position = user.locationApi.positions().get(sent);
        assertEquals(MmmPreferences.getDeviceId(user.app), position.getString("mid"));
        assertEquals(41.39, position.getDouble("lat"), 0);
        assertEquals(2.17, position.getDouble("lon"), 0);
    }

    @Test
    public void withoutLocationPermissionItsReasonComesFirstThenAndroidAsks() throws Exception {
        user.toHealthId();
        user.checkId(R.id.et_input_health_id, KNOWN_HEALTH_ID, R.id.tv_button_go_test);
        // No grantLocation here, so the explanation alert is shown first; answering yes and giving
        // a fix reaches the phone screen.
        user.expectAlert("alerts.explainSourceLegal");
        user.answerPermissionRequest(true);
        user.fix(41.39, 2.17);
        assertEquals(AppConstants.fragmentTagPhoneNumber, user.screen());
    }

    @Test
    public void aRefusedPermissionOrLocationSwitchedOffNeedsLocation() throws Exception {
        user.toHealthId();
        user.checkId(R.id.et_input_health_id, KNOWN_HEALTH_ID, R.id.tv_button_go_test);
        user.expectAlert("alerts.explainSourceLegal");
        // Refusing the permission leads to needAccessLocation.
        user.answerPermissionRequest(false);
        user.expectAlert("alerts.needAccessLocation");

        user.grantLocation();
        // Permission granted but location switched off: the same explanation appears, then after
        // idling needAccessLocation, and the screen stays on health-id.
        shadowOf((LocationManager) user.app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        user.checkId(R.id.et_input_health_id, KNOWN_HEALTH_ID, R.id.tv_button_go_test);
        user.expectAlert("alerts.explainSourceLegal");
        user.idle(300);
        user.expectAlert("alerts.needAccessLocation");
        assertEquals(AppConstants.fragmentTagEnterHealthId, user.screen());
    }

    @Test
    public void theHealthIdLinksOpenTheLegalHtmlTheSecurityPageAndTheOtherIds() {
        user.toHealthId();
        user.click(R.id.tv_legal);
        assertTrue(user.webPage().endsWith(TranslationUtils.translate("legalConditions.legalHtml")));
        user.back();
        user.click(R.id.tv_security_link);
        // The security link opens the translated URL itself, compared whole, unlike the legal
        // page.
        assertEquals(TranslationUtils.translate("securityLinks.url"), user.webPage());
        user.back();
        user.click(R.id.tv_alternative_id_text);
        assertEquals(AppConstants.fragmentTagEnterAlternativeId, user.screen());
    }

    @Test
    public void aDniOrNieNeedsItsControlLetterThenGoesThroughTheLocationStep() throws Exception {
        user.toHealthId();
        user.click(R.id.tv_alternative_id_text);
        user.click(R.id.tv_button_next);
        user.expectAlert("alerts.mustFillAll");
        // Nine characters in DNI mode with a refused control letter; then NIE mode, again with a
        // refused letter.
        user.type(R.id.et_input_alternative_id, "12345678A");
        user.click(R.id.tv_button_next);
        user.expectAlert("alternativeHealthId.incorrectDNI");
        user.click(R.id.rb_nie);
        user.type(R.id.et_input_alternative_id, "X1234567A");
        user.click(R.id.tv_button_next);
        user.expectAlert("alternativeHealthId.incorrectNIE");

        // Lower-case input that passes is stored upper-cased as the user id, with document type 2
        // for a NIE.
        user.type(R.id.et_input_alternative_id, "x1234567l");
        user.click(R.id.tv_button_next);
        user.expectAlert("alerts.explainSourceLegal");
        user.answerPermissionRequest(true);
        user.fix(41.39, 2.17);
        assertEquals(AppConstants.fragmentTagPhoneNumber, user.screen());
        assertEquals("X1234567L", FormStore.getInstance().getUserId());
        assertEquals(2, FormStore.getInstance().getSavedForm("X1234567L").getDocumentType());

        // Restarting shows an empty health-id field but refills the alternative id and re-checks
        // the NIE button from what was saved.
        user.start().toHealthId();
        assertEquals("", user.text(R.id.et_input_health_id));
        user.click(R.id.tv_alternative_id_text);
        assertEquals("X1234567L", user.text(R.id.et_input_alternative_id));
        assertTrue(((RadioButton) user.activity.findViewById(R.id.rb_nie)).isChecked());
    }
}
