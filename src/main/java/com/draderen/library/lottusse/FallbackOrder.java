package com.draderen.library.lottusse;

/**
 * Used to specify the fallback order for locale: Country first, Language first, etc.
 */
public enum FallbackOrder {
	/**
	 * Do not fallback
	 */
	NONE (0, "NONE"),
	
	/**
	 * Fallback country only: xx_XX will fallback to yy_XX
	 */
	COUNTRY (1, "COUNTRY"),
	
	/**
	 * Fallback language only: xx_XX will fallback to xx_YY
	 */
	LANGUAGE (2, "LANGUAGE"),
	
	/**
	 * xx_XX will fallback to yy_XX and then to xx_YY
	 */
	COUNTRY_THEN_LANGUAGE (3, "COUNTRY_THEN_LANGUAGE"),
	
	/**
	 * xx_XX will fallback to xx_YY and then to yy_XX
	 */ 
	LANGUAGE_THEN_COUNTRY (4, "COUNTRY_THEN_LANGUAGE");
	
	/**
	 * Codes run 0 to 4 in declaration order but are set by hand, so inserting a constant means
	 * renumbering the ones after it.
	 */
	private int code;
	private String label;
	
	FallbackOrder(int code, String label) {
		this.code = code;
		this.label = label;
	}
}
