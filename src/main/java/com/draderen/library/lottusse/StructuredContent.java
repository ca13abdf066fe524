package com.draderen.library.lottusse;

import android.util.Log;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class describing a Structured Content Block. A Structured Content Block
 * usually contains a hierarchy of data.
 */
public class StructuredContent {
	private static final String logTag = "com.draderen.library.lottusse.r";
	/**
	 * Creates an empty Structured Content.
	 */
	public StructuredContent () {
		// Content built this way has no JSON, so getString returns null and getInt returns 0.
		json = null;
	}
	
	private JSONObject json;

	/**
	 * Parses data and returns a structured content object
	 * @param data the data representing a structured content object 
	 * @return the structured content object parsed from its source, or null if errors occurred
	 * while parsing
	 */
	public static StructuredContent parse(byte[] data) {
		JSONObject json = null;
		
		try {
			// Bytes are decoded as UTF-8, and the top level must be a JSON object, not an array.
			json = new JSONObject(new String(data, Charset.forName("UTF-8")));
		}
		catch (JSONException e) {
			Log.e(logTag, "Error parsing structured content data", e);
		}
		
		// Parse errors are logged and reported as null, never as an empty content.
		if (json != null) {
			StructuredContent parsedContent = new StructuredContent();
			parsedContent.json = json;
			return parsedContent;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns the string corresponding to a path expression.
	 * A path expression is a list of hierarchy levels (from top to bottom).
	 * If any of the intermediate hierarchy levels is missing, the method will return null.
	 * 
	 * As an example, if the structured content contains a hierarchy
	 * like the following:
	 * 
	 * <pre>
	 * 		a
	 *    |
	 *    -- b
	 *       |
	 *       -- c
	 * </pre>
	 * 
	 * a call to getString("a", "b", "c") will return the string corresponding to
	 * the element <b>c</b>
	 * @param pathExpression the path expression to the desired string value
	 * @return the string value, or an empty string if the last level is not found
	 */
	public String getString(String... pathExpression) {
		// Returns null when there is no JSON or no path at all, as well as when an intermediate
		// level is missing.
		return JsonPaths.getString(json, pathExpression);
	}

	/**
	 * Returns the number corresponding to a path expression.
	 * A path expression is a list of hierarchy levels (from top to bottom).
	 * If any of the hierarchy levels is missing, the method will return 0.
	 * 
	 * As an example, if the structured content contains a hierarchy
	 * like the following:
	 * 
	 * <pre>
	 * 		a
	 *    |
	 *    -- b
	 *       |
	 *       -- c
	 * </pre>
	 * 
	 * a call to getInt("a", "b", "c") will return the num value corresponding to
	 * the element <b>c</b>
	 * @param pathExpression the path expression to the desired numeric value
	 * @return the numeric value, or 0 if not found
	 */
	public int getInt(String... pathExpression) {
		// Returns 0 both for a missing value and a stored zero, so the two cannot be told apart.
		return JsonPaths.getInt(json, pathExpression);
	}
	
	/**
	 * Returns the JSON Object representing the structured content
	 * @return a JSON Object 
	 */
	public JSONObject getJson() {
		// Returns the internal object itself, so changes made through it affect this content.
		return json;
	}
}
