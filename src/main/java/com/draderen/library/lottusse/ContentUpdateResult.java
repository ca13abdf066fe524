package com.draderen.library.lottusse;

import java.util.HashMap;
import java.util.Map;

/**
 * Class describing the final result of the editorial content update operation
 */
public class ContentUpdateResult {
	// overall operation result
	private UpdateResult overallResult;
	
	// map holding individual content names and results
	private Map<String, UpdateResult> resultsByName;
	/**
	 * A separate map from resultsByName: results written by key are only visible through
	 * getResultByKey.
	 */
	private Map<String, UpdateResult> resultsByKey;
	
	public ContentUpdateResult() {
		resultsByName = new HashMap<String, UpdateResult>();
		resultsByKey = new HashMap<String, UpdateResult>();
	}
	
	/**
	 * Returns the overall result of the content update operation
	 * To grab individual file errors, use <code>getResultByName()</code>
	 * @return an {@link UpdateResult}
	 */
	public UpdateResult getOverallResult() {
		// Null until setOverallResult has been called.
		return overallResult;
	}
	
	/**
	 * Returns the result of an individual content download
	 * @param key resource key
	 * @return an {@link UpdateResult}. If an invalid key is passed, <code>UNKNOWN_CONTENT_NAME_ERROR</code> is returned
	 */
	public UpdateResult getResultByKey(String key) {
		UpdateResult result = resultsByKey.get(key);
		
		// A missing key and a key stored with null both report UNKNOWN_CONTENT_NAME_ERROR.
		return (result != null) ? result : UpdateResult.UNKNOWN_CONTENT_NAME_ERROR;  
	}

	/**
	 * Returns the result of an individual content download
	 * @param name content name
	 * @return an {@link UpdateResult}. If an invalid name is passed, <code>UNKNOWN_CONTENT_NAME_ERROR</code> is returned
	 */
	public UpdateResult getResultByName(String name) {
		UpdateResult result = resultsByName.get(name);
		
		return (result != null) ? result : UpdateResult.UNKNOWN_CONTENT_NAME_ERROR;
	}	
	
	/**
	 * Internal-use function used to write a download result
	 * @param key the key used to identify a download
	 * @param value the download result
	 */
	void putResultByKey(String key, UpdateResult value) {
		// A second result for the same key replaces the first.
		resultsByKey.put(key, value);
	}	
	
	/**
	 * Internal-use function used to write the overall update result
	 * @param value the overall result
	 */
	void setOverallResult(UpdateResult value) {
		overallResult = value;
	}

	/**
	 * Internal-use function used to write a download result
	 * @param name the name used to identify a download
	 * @param value the download result
	 */
	void putResultByName(String name, UpdateResult value) {
		resultsByName.put(name, value);
	}
}
