// Stand-in for the Google Sign-In library (not served as a jar by any registry): sign-in succeeds
// from a returned result intent and the account is remembered for getLastSignedInAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    private static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException("Sign-in gave no result"));
        }
        lastSignedInAccount = new GoogleSignInAccount();
        return Task.forResult(lastSignedInAccount);
    }
}
