package com.draderen.library.lottusse;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One country and language site from the Global Config, with the content names it needs and
 * whatever has been downloaded for them.
 */
public class SiteConfig {
	private static final String logTag = "com.draderen.library.lottusse.q";
	
	/**
	 * Creates an empty Site Config.
	 */
	public SiteConfig () {
		countryCode = null;
		countryName = null;
		languageCode = null;
		languageName = null;
		
		contentByName = new HashMap<String, StructuredContent>();
		rawByName = new HashMap<String, RawContent> ();
	}
	
	private String countryCode;
	private String countryName;
	private String languageCode;
	private String languageName;
	
	private Map<String, StructuredContent> contentByName;

	private Map<String, RawContent> rawByName;
	
	/**
	 * Creates a SiteConfig from a JSON object
	 * @param json the JSON object
	 * @return a Site Config initialized from the JSON, or null on error
	 */
	public static SiteConfig fromJson(JSONObject json) {
		try {
			SiteConfig config = new SiteConfig();

			// optString gives an empty string for a missing field, so these fields never become
			// null here.
			config.countryCode  = json.optString("cc");
			config.countryName  = json.optString("cn");
			config.languageCode = json.optString("lc");
			config.languageName = json.optString("ln");

			// all sites have a translation
			config.contentByName.put("translation", null);

			// add all other sctructured content
			JSONArray sc = json.optJSONArray("sc");
			// A "translation" entry in "sc" lands on the same key added above, so it is not listed
			// twice.
			for (int i = 0, n = sc == null ? 0 : sc.length(); i < n; ++i) {
				// Entries start as null and are filled by putContent after download.
				config.contentByName.put(sc.getString(i), null);
			}
			
			//read list of binary content
			JSONArray bc = json.optJSONArray("bc");
			for (int i = 0, n = bc == null ? 0 : bc.length(); i < n; ++i) {
				config.rawByName.put(bc.getString(i), null);
			}
			
			return config;
		} catch (JSONException e) {
			// A non-string entry in "sc" or "bc" ends here with null, and GlobalConfig then stores
			// that null under the site key.
			Log.e(logTag, "Error parsing Site file ", e);
			return null;
		}
	}
	
	/**
	 * Returns the country code for this site
	 * @return the country code
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Returns the language code for this site
	 * @return the language code
	 */
	public String getLanguageCode() {
		return languageCode;
	}

	/**
	 * Returns all the content names that will be downloaded for this site
	 * @return the list of names
	 */
	public Set<String> getContentNames() {
		// For configs built by fromJson, this view always contains "translation".
		return contentByName.keySet();
	}

	/**
	 * Returns the translation for this site
	 * @return a Structured Content holding the translation
	 */
	public StructuredContent getTranslation() {
		// Null until a translation has been recorded with putContent.
		return contentByName.get("translation");
	}
	
	/**
	 * Records a downloaded Structured Content in this site.
	 * @param name the name of the Structured Content
	 * @param content the Structured Content as downloaded from the server
	 */
	public void putContent(String name, StructuredContent content) {
		contentByName.put(name, content);
		
	}
	
	/**
	 * Records a downloaded Raw Content in this site.
	 * @param name the name of the Raw Content
	 * @param content the Raw Content as downloaded from the server
	 */
	public void putRaw(String name, RawContent content) {
		rawByName.put(name, content);
	}
	
	/**
	 * Returns all the Raw Content names defined in the site
	 * @return a set of names
	 */
	public Set<String> getRawNames() {
		return rawByName.keySet();
	}	
}
