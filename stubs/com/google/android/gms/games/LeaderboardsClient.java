// Stand-in for the Google Play Games library (not served as a jar by any registry): submitted
// scores are kept here in place of the games service; the leaderboards intent only carries a
// view action.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    // Scores by leaderboard id.
    public static final Map<String, Long> scores = new HashMap<>();

    LeaderboardsClient() {
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.forResult(new Intent(ACTION_VIEW_LEADERBOARDS));
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (scores) {
            scores.put(leaderboardId, score);
        }
    }
}
