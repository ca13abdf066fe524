package com.draderen.library.lottusse;

/**
 * Raw binary content
 */
public class RawContent {
	private byte[] data;
	
	/**
	 * Returns a RawContent object containing raw data
	 * @param data the raw data
	 * @return raw content object containing the input data
	 */
	public static RawContent fromBytes(byte[] data) {
		RawContent content = new RawContent();
		// The array is kept by reference, so later changes to it by the caller show through here.
		content.data = data;
		return content;
	}
}
