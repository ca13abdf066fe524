/*
 * Runs the shared ContentManager against its bundled content under Robolectric. Each test first
 * calls initialize with fixed app, version and timestamp arguments, then checks site lookup
 * through findSite, site choice through selectSite, and the lookups that
 * TranslationUtils.translate makes on the selected site. getInstance returns one shared object, so
 * every test initializes it again. The first-start tests also clear the saved preferences and swap
 * the default locale, so that no earlier choice steers which site is picked. The last test parses
 * a GlobalConfig directly from JSON bytes, with no initialize.
 */
package com.draderen.library.lottusse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.common.TranslationUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {
    private final ContentManager content = ContentManager.getInstance();

    /** As the app starts it (CovidApplication.initLibrary), from the bundled content only. */
    private void initialize() {
        initialize(FallbackOrder.LANGUAGE_THEN_COUNTRY);
    }

    private void initialize(FallbackOrder order) {
        content.initialize(RuntimeEnvironment.getApplication(), "gencat", "covid19", "1.0", Environment.LIVE,
                1585743938L, false, ReferenceSiteMode.ALL, order);
    }

    /**
     * Turns the found site into "country/language" so assertions compare one string; for example,
     * findSite("UK", "en") gives "EN/en" in the test below.
     */
    private String site(String country, String language) {
        SiteConfig site = content.findSite(country, language);
        return site.getCountryCode() + "/" + site.getLanguageCode();
    }

    @Test
    public void theBundleLoadsTheConfigAndEverySiteTheAppOffers() {
        initialize();
        assertTrue(content.getContent("config").getInt("minimum_build_android") <= 8);
        assertTrue(content.getContent("config").getString("url_google_play").startsWith("https://"));
        Set<String> texts = new HashSet<>();
        // Each entry is split into country (the first two chars) and language (from index 3), so
        // "ZH/zh" asks for ZH and zh.
        for (String site : new String[] {"ES/ca", "ES/es", "EN/en", "FR/fr", "ZH/zh"}) {
            assertEquals(site, site(site.substring(0, 2), site.substring(3)));
            assertTrue(content.selectSite(content.findSite(site.substring(0, 2), site.substring(3))));
            // The translation comes from the site selected just above, so the set holds five texts
            // only if no two sites give the same text for common.next.
            texts.add(TranslationUtils.translate("common.next"));
        }
        assertEquals("each site has its own translation", 5, texts.size());
    }

    @Test
    public void findSiteFallsBackOnLanguageThenCountryThenTheReferenceSite() {
        initialize();
        // UK has no site, so the language match gives EN/en. FR/de matches only by country. DE/de
        // matches neither and ends at ES/ca, the reference site.
        assertEquals("EN/en", site("UK", "en"));
        assertEquals("FR/fr", site("FR", "de"));
        assertEquals("ES/ca", site("DE", "de"));
    }

    @Test
    public void translateReadsTheSelectedSitesTranslation() {
        initialize();
        content.selectSite(content.findSite("FR", "fr"));
        assertEquals("Suivant", TranslationUtils.translate("common.next"));
        content.selectSite(content.findSite("EN", "en"));
        assertEquals("Next", TranslationUtils.translate("common.next"));
        // The AssertionError is reached only if translate returns, so getting to the catch shows
        // that a missing key throws IllegalArgumentException.
        try {
            TranslationUtils.translate("common.missing");
            throw new AssertionError("a missing key must throw");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * The first start (no site chosen yet, unlike after the app's own start) with the device set
     * to English in France: the translation that the order picks.
     */
    private String firstStartNext(FallbackOrder order) {
        // Clearing the saved preferences makes this a first start with no earlier site choice, so
        // only the order and the default locale decide.
        RuntimeEnvironment.getApplication().getSharedPreferences("LottusseSavedPreferences", 0).edit().clear().commit();
        Locale device = Locale.getDefault();
        // English in France points to two different sites, EN/en by language and FR/fr by country,
        // so the text returned shows which one the order tried first.
        Locale.setDefault(new Locale("en", "FR"));
        try {
            initialize(order);
            return TranslationUtils.translate("common.next");
        } finally {
            // Restoring the default locale in finally keeps the change out of later tests in the
            // same JVM, even if initialize or translate throws.
            Locale.setDefault(device);
        }
    }

    @Test
    public void theFirstStartPicksTheDeviceLanguageBeforeItsCountry() {
        assertEquals("Next", firstStartNext(FallbackOrder.LANGUAGE_THEN_COUNTRY));
    }

    @Test
    public void theFirstStartCanPickTheDeviceCountryBeforeItsLanguage() {
        assertEquals("Suivant", firstStartNext(FallbackOrder.COUNTRY_THEN_LANGUAGE));
    }

    @Test
    public void aConfigWithoutContentListsHasSitesWithTheirTranslationOnly() {
        // The JSON has one site and a reference site but no content lists.
        GlobalConfig config = GlobalConfig.parse(("{\"versions\": [{\"version\": \"2\"}], \"sites\": [{\"cc\": \"ES\", \"lc\": \"ca\"}],"
                + " \"refsite\": {\"cc\": \"ES\", \"lc\": \"ca\"}}").getBytes());
        assertEquals("ES", config.getReferenceSite().getCountryCode());
        // The reference site still carries the translation content name, while the config's own
        // set of content names stays empty.
        assertEquals(Collections.singleton("translation"), config.getReferenceSite().getContentNames());
        assertTrue(config.getContentNames().isEmpty());
    }
}
