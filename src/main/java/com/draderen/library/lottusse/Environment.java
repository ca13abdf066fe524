/*
 * Defines three environments, each carrying an integer code and a matching text label.
 */
package com.draderen.library.lottusse;

public enum Environment {
	/**
	 * Codes run 0 to 2 in declaration order, equal to each constant's ordinal().
	 */
	DEV (0, "DEV"),
	UAT (1, "UAT"),
	LIVE (2, "LIVE");
	
	private int code;
	private String label;
	
	Environment(int code, String label) {
		this.code = code;
		this.label = label;
	}
}
