package com.draderen.library.lottusse;

import org.json.JSONObject;

/**
 * Provides utility functions to read data from JSON files
 */
public class JsonPaths {
	/**
	 * Returns an integer value at a certain path
	 * @param tree JSON tree
	 * @param path path in tree
	 * @return int at path, 0 if not found 
	 */
	public static int getInt(JSONObject tree, String... path) {
		JSONObject currentTree = tree;
		int value = 0;
		
		if (tree == null)
			return 0;
		
		// An empty path never enters the loop, so 0 is returned.
		for (int i = 0; i < path.length; ++i) {
			// a missing intermediate level ends the lookup
			if (currentTree == null)
				return 0;
			if (i == path.length - 1) {
				// optInt yields 0 for a missing key or a value that cannot be read as a number.
				value = currentTree.optInt(path[i]);
			}
			else {
				// A missing or non-object level becomes null and is caught at the top of the next
				// pass.
				currentTree = currentTree.optJSONObject(path[i]);
			}
		}
		
		return value;
	}

	/**
	 * Returns a string value at a certain path
	 * @param tree JSON tree
	 * @param path path in tree
	 * @return string at path, null if an intermediate level is not found,
	 * or an empty string if the last level is not found
	 */
	public static String getString(JSONObject tree, String... path) {
		JSONObject currentTree = tree;
		String value = null;
		
		if (tree == null)
			return null;
		
		// An empty path never enters the loop, so null is returned.
		for (int i = 0; i < path.length; ++i) {
			// a missing intermediate level ends the lookup
			if (currentTree == null)
				return null;
			if (i == path.length - 1) {
				// optString yields an empty string for a missing last key, unlike the null
				// returned for a missing intermediate level.
				value = currentTree.optString(path[i]);
			}
			else {
				currentTree = currentTree.optJSONObject(path[i]);
			}
		}
		
		return value;
	}
}
