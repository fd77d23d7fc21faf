package com.google.android.gms.games.achievement;

/** Stand-in for a Play Games achievement as loaded. */
public interface Achievement {
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;

    String getAchievementId();

    int getType();

    int getCurrentSteps();

    int getTotalSteps();

    int getState();
}
