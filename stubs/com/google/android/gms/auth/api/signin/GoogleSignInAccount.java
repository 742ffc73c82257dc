// Stand-in for the Google Sign-In library (not served as a jar by any registry): a signed-in
// account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    GoogleSignInAccount() {
    }
}
