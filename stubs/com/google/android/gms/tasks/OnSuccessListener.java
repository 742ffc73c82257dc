// Stand-in for the Google Play services tasks library (not served as a jar by any registry): called
// with the result of a successful Task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
