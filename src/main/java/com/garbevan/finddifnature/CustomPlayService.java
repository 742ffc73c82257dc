/*
 * Shows the games leaderboard, signing the player in first when needed. showLeaderboard either
 * starts the sign-in activity with RC_SIGN_IN or, when already signed in, fetches the
 * all-leaderboards intent, submits the count from the database and opens the board. The hosting
 * activity must forward its results to activityResult, which calls showLeaderboard again after a
 * successful sign-in while isRating is true. A failed sign-in clears isRating, so later sign-ins
 * no longer open the board until it is set again.
 */
package com.garbevan.finddifnature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class CustomPlayService {

    /**
     * Request codes keep sign-in results apart from leaderboard results; activityResult handles
     * only RC_SIGN_IN.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    public Boolean isRating = true;


    public void activityResult(int requestCode, int resultCode, Intent intent, final Context context) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (isRating)
                    showLeaderboard(context);

            } catch (ApiException apiException) {
                isRating = false;

            }
        }
    }

    private boolean isSignedIn(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    private void startSignInIntent(Context context) {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        Intent intent = signInClient.getSignInIntent();
        // Sign-in needs an Activity to receive the result; with any other Context nothing happens.
        if (context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, RC_SIGN_IN);
    }

    public void showLeaderboard(final Context context) {
        if (!isSignedIn(context)) {
            startSignInIntent(context);
        } else {
            Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // Checked again because the intent arrives asynchronously; the score
                            // is submitted each time the board opens, using whatever the database
                            // holds at that moment.
                            if (isSignedIn(context)) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.levelRating), GetFindedCount(context));
                                if (context instanceof Activity)
                                    ((Activity) context).startActivityForResult(intent, RC_LEADERBOARD_UI);
                            }
                        }
                    });
        }
    }

    /**
     * Opens a database connection for each call and closes it after reading the count.
     */
    private int GetFindedCount(Context context) {

        DbAdapter mDb = new DbAdapter(context);
        mDb.open();
        int f = mDb.GetFindedCount();
        mDb.close();
        return f;
    }

}
