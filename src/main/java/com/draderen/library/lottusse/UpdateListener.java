package com.draderen.library.lottusse;

/**
 * Listener interface which you must implement to receive update callbacks.
 */
public interface UpdateListener {
	/**
	 * Called at the end of the update, whether the update has succeeded or failed.
	 * 
	 * @param result update result
	 */
	void onUpdateFinished(UpdateResult result);
	
	/**
	 * Called when a content file has finished downloading.
	 * 
	 * @param result update result
	 * @param contentName name of the content
	 */
	void onContentUpdated(UpdateResult result, String contentName);

	/**
	 * Called when a content file has failed downloading.
	 * 
	 * @param result update result
	 * @param contentName name of the content
	 */
	void onContentFailed(UpdateResult result, String contentName);

	/**
	 * Called at the end of the update with the results of the individual contents.
	 * 
	 * @param status update result 
	 */
	void onAllUpdatesFinished(ContentUpdateResult status);

}
