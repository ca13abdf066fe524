package com.draderen.library.lottusse;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class describing a Global Config file
 */
public class GlobalConfig {
	private static final String logTag = "com.draderen.library.lottusse.n";

	/**
	 * Creates an empty Global Config.
	 */
	public GlobalConfig () {
		// Fields start empty, and the name maps are filled only by fromJson or the put methods.
		version = null;
		referenceSite = null;
		sitesByKey = new HashMap<String, SiteConfig>();
		contentByName = new HashMap<String, StructuredContent>();
		rawByName  = new HashMap<String, RawContent> ();
		versionsArray = null;
	}
	
	private String version;
	private SiteConfig referenceSite;
	private Map<String, SiteConfig> sitesByKey;
	private Map<String, StructuredContent> contentByName;
	private Map<String, RawContent> rawByName;
	private JSONArray versionsArray;
	
	/**
	 * Creates a Global Config from a byte array
	 * @param data the byte array containing the JSON source for the Global Config
	 * @return a Global Config initialized from the JSON, or null on error
	 */
	public static GlobalConfig parse(byte[] data) {
		JSONObject json = null;
		
		try {
			// Input is decoded as UTF-8 before JSON parsing; malformed JSON is logged and yields
			// null.
			String dataString = new String(data, Charset.forName("UTF-8"));
			json = new JSONObject(dataString);
		}
		catch (JSONException e) {
			Log.e(logTag, "Error parsing structured content data", e);
		}
		
		if (json != null) {
			return fromJson(json);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns the reference site for this global config, or null if none was set
	 * @return the reference site
	 */
	public SiteConfig getReferenceSite() {
		return referenceSite;
	}

	/**
	 * Returns all the Sites defined in the Global Config
	 */
	public Set<SiteConfig> getSites() {
		// Copies the values into a new set, so changes to the returned set do not touch the site
		// map.
		return new HashSet<SiteConfig>(sitesByKey.values());
	}

	/**
	 * Returns all the content names that will be downloaded for this Global Config
	 * @return the list of names
	 */
	public Set<String> getContentNames() {
		// Live key view: the names listed in "sc", plus any added later by putContent.
		return contentByName.keySet();
	}
	
	
	/**
	 * Creates a Global Config from a JSON object
	 * @param json the JSON object
	 * @return a Global Config initialized from the JSON, or null on error
	 */
	public static GlobalConfig fromJson(JSONObject json) {
		try {
			GlobalConfig config = new GlobalConfig();
			// store version and the whole array of available global configuration versions
			config.versionsArray = json.getJSONArray("versions");
			// Only the first entry's version is taken as current; it is an empty string if that
			// entry has none. An empty array throws.
			config.version = config.versionsArray.getJSONObject(0).optString("version");

			//read list of global structured content
			JSONArray sc = json.optJSONArray("sc");
			for (int i = 0, n = sc == null ? 0 : sc.length(); i < n; ++i) {
				// Names are registered with null content until putContent records a download.
				// Duplicate names collapse to one key.
				config.contentByName.put(sc.getString(i), null);
			}

			//read list of global binary content
			JSONArray bc = json.optJSONArray("bc");
			for (int i = 0, n = bc == null ? 0 : bc.length(); i < n; ++i) {
				config.rawByName.put(bc.getString(i), null);
			}
			
			//read sites
			JSONArray sites = json.optJSONArray("sites");
			for (int i = 0, n = sites == null ? 0 : sites.length(); i < n; ++i) {
				JSONObject site = sites.getJSONObject(i);
				String country  = site.getString("cc");
				String language = site.getString("lc");
				// Country comes first, so cc "XX" and lc "yy" give "XX_yy". A later site with the
				// same key replaces an earlier one.
				String localeKey = country + "_" + language;
				config.sitesByKey.put(localeKey, SiteConfig.fromJson(site));
				
			}
			
			//read reference site
			config.referenceSite = config.findSite(json.getJSONObject("refsite").getString("cc"), json.getJSONObject("refsite").getString("lc"));
			
			return config;
		} catch (JSONException e) {
			// Any missing required key makes the whole config null rather than partly filled.
			Log.e(logTag, "Error parsing Globalconfig file", e);
			return null;
		}
	}

	/**
	 * Finds a site from this Global Config corresponding to a certain country and language
	 * @param country the country
	 * @param language the language
	 * @return a Site Config, or null if the Site is not found
	 */
	public SiteConfig findSite(String country, String language) {
		// The key must be built exactly as in fromJson: country, underscore, language.
		return sitesByKey.get(country + "_" + language);  
	}

	/**
	 * Returns the structured content corresponding to a certain name, or null if not found.
	 * @param name the content name
	 * @return the Structured Content corresponding to that name, or null if not found
	 */
	public StructuredContent findContent(String name) {
		// Returns null both for unknown names and for listed names not yet downloaded.
		return contentByName.get(name);
	}
	
	/**
	 * Records a downloaded Structured Content in this Global Config.
	 * @param name the name of the Structured Content
	 * @param content the Structured Content as downloaded from the server
	 */
	public void putContent(String name, StructuredContent content) {
		contentByName.put(name, content);
		
	}
	
	/**
	 * Records a downloaded Raw Content in this Global Config.
	 * @param name the name of the Raw Content
	 * @param content the Raw Content as downloaded from the server
	 */
	public void putRaw(String name, RawContent content) {
		rawByName.put(name, content);

	}
	
	/**
	 * Returns all the Raw Content names defined in the Global Config
	 */
	public Set<String> getRawNames() {
		// Live key view that includes names whose content is still null.
		return rawByName.keySet();
	}
}
