package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' Task (play-services-tasks): the stand-ins' tasks finish at once
 * with their result; listeners are called on the main looper, as the real ones are.
 */
public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        // Always true here; a Play services task can also fail or be cancelled.
        return true;
    }

    public TResult getResult() {
        return result;
    }
}
