package com.google.android.gms.tasks;

/** Stand-in for Google Play services' com.google.android.gms.tasks.Continuation. */
public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
