/*
 * Unlike Play Games, scores cannot be loaded.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for the Play Games leaderboards API. */
public interface Leaderboards {
    Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);

    void submitScore(GoogleApiClient client, String leaderboardId, long score);
}
