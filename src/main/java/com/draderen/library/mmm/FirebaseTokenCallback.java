/*
 * Handles the finished Firebase instance-ID token task. If a token arrives, it posts a received
 * notifier to the main thread and registers the token with the manager; if the token is null, it
 * posts a failure notifier. A failed task returns silently.
 */
package com.draderen.library.mmm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

class FirebaseTokenCallback implements OnCompleteListener<InstanceIdResult> {

	final MmmManager manager;

	FirebaseTokenCallback(MmmManager manager) {
		this.manager = manager;
	}

	@Override
	public void onComplete(Task<InstanceIdResult> task) {
		// Returns without notifying any listener when task.isSuccessful() is false.
		if (!task.isSuccessful()) {
			return;
		}

		// Get new Instance ID token
		InstanceIdResult result = task.getResult();
		String token = result.getToken();
		if (token != null) {
			Log.d("MMM_LIBRARY", "Registration to Firebase done");
			// The notifier is posted before registerToken is called, but it only runs later on the
			// main looper, so the two are not ordered relative to each other.
			new Handler(Looper.getMainLooper()).post(new TokenReceivedNotifier(this, token));
			manager.registerToken(token,true);
		} else {
			Log.e("MMM_LIBRARY", "Could not get token. Received token is null");
			new Handler(Looper.getMainLooper()).post(new TokenFailureNotifier(this));
		}
	}
}
