package com.draderen.library.lottusse;

/**
 * Results of a content update
 */
public enum UpdateResult {
	/**
	 * Content was successfully updated
	 */
	UPDATED (0, "UPDATED"),
	
	/**
	 * No content update was needed
	 */
	NO_UPDATE_NEEDED (1, "NO_UPDATE_NEEDED"),

	/**
	 * Error downloading the timestamp file
	 */
	TIMESTAMP_DOWNLOAD_ERROR (2, "TIMESTAMP_DOWNLOAD_ERROR"),

	/**
	 * Error downloading content
	 */
	CONTENT_DOWNLOAD_ERROR (3, "CONTENT_DOWNLOAD_ERROR"),

	/**
	 * Error writing content to disk
	 */
	WRITE_FILE_ERROR (4, "WRITE_FILE_ERROR"),
	
	/**
	 * No valid country/language selected
	 */
	NO_COUNTRY_LANGUAGE_SELECTED_ERROR (5, "NO_COUNTRY_LANGUAGE_SELECTED_ERROR"),
	
	/**
	 * Attempted to read an unknown content name
	 */
	UNKNOWN_CONTENT_NAME_ERROR (6, "UNKNOWN_CONTENT_NAME_ERROR");
	
	/**
	 * Codes 0 to 6 follow declaration order. UPDATED and NO_UPDATE_NEEDED are the non-error
	 * outcomes; the rest describe failures.
	 */
	private int code;
	private String label;
	
	private UpdateResult(int code, String label){
		this.code = code;
		this.label = label;
	}
}
