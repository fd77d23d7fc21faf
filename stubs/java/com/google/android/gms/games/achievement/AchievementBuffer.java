package com.google.android.gms.games.achievement;

import java.util.List;

/** Stand-in for Play Games' achievement buffer. */
public final class AchievementBuffer {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    /**
     * Close frees nothing here, unlike Play Games' buffer.
     */
    public void close() {
    }
}
