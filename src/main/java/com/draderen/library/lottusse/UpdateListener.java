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
	 * @param filePath path to the newly downloaded file 
	 */
	void onContentUpdated(UpdateResult result, String filePath);

	/**
	 * Called when a content file has failed downloading.
	 * 
	 * @param result update result
	 * @param remoteUrl URL of the remote file that failed downloading 
	 */
	void onContentFailed(UpdateResult result, String remoteUrl);

	/**
	 * Called at the end of the update with the results of the individual contents.
	 * 
	 * @param status update result 
	 */
	void onAllUpdatesFinished(ContentUpdateResult status);

}
