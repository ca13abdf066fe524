package com.draderen.library.lottusse;

/**
 * Sets how the reference site is used when updating content
 */
public enum ReferenceSiteMode {
	/**
	 * Do not use reference sites to fallback missing content
	 */
	NONE (0, "NONE"),
	
	/**
	 * Use reference site to fallback content only, but not translation
	 */
	ONLY_REF_SITE (1, "ONLY_REF_SITE"),
	
	/**
	 * Use reference site to fallback both content and translation
	 */
	ALL (2, "ALL");
	
	/**
	 * The numeric code follows declaration order (0 to 2), and the label repeats the constant
	 * name.
	 */
	private int code;
	private String label;
	
	ReferenceSiteMode(int code, String label) {
		this.code = code;
		this.label = label;
	}
}
