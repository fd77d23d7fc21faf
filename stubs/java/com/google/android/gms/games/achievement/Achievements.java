/*
 * Play Games also offers reveal and setSteps calls, absent here.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Stand-in for the Play Games achievements API. */
public interface Achievements {
    Intent getAchievementsIntent(GoogleApiClient client);

    void increment(GoogleApiClient client, String id, int numSteps);

    void unlock(GoogleApiClient client, String id);

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    interface LoadAchievementsResult {
        Status getStatus();

        AchievementBuffer getAchievements();

        void release();
    }
}
