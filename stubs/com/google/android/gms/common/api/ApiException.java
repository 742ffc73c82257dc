// Stand-in for the Google Play services base library (not served as a jar by any registry): the
// exception a failed Play services call gives.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
