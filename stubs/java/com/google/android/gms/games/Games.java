/*
 * Unlike Play Games, nothing reaches a server: achievement state lives in static maps in this
 * process, keyed by player id and achievement id.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Play Games (a game service, not served by Maven Central) and its server: the
 * game's achievements are achievements.properties beside this class (id = standard, or
 * incremental:total steps); increments and unlocks change each player's state, and a load,
 * answered after a moment as a server would, returns it; submitted scores are kept per
 * leaderboard. The overlays are plain intents.
 */
public final class Games {
    /** What the server was sent, in order: "increment id n", "unlock id", "score board n". */
    static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Steps done (1 for an unlocked standard achievement) per player and achievement. */
    static final Map<String, Integer> steps = Collections.synchronizedMap(new HashMap<String, Integer>());
    /** How many achievement loads the server answered. */
    static final AtomicInteger loads = new AtomicInteger();
    private static final long ANSWER_DELAY_MS = 100;

    public static final Achievements Achievements = new AchievementsServer();
    public static final Leaderboards Leaderboards = new LeaderboardsServer();

    private static Properties definitions() {
        Properties definitions = new Properties();
        try (InputStream in = Games.class.getResourceAsStream("achievements.properties")) {
            definitions.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return definitions;
    }

    private static String key(GoogleApiClient client, String id) {
        return client.getPlayerId() + "/" + id;
    }

    private static final class AchievementsServer implements Achievements {
        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        @Override
        public void increment(GoogleApiClient client, String id, int numSteps) {
            received.add("increment " + id + " " + numSteps);
            String definition = definitions().getProperty(id, "");
            if (definition.startsWith("incremental:")) {
                int total = Integer.parseInt(definition.substring("incremental:".length()));
                Integer done = steps.get(key(client, id));
                steps.put(key(client, id), Math.min(total, (done == null ? 0 : done) + numSteps));
            }
        }

        @Override
        public void unlock(GoogleApiClient client, String id) {
            received.add("unlock " + id);
            if ("standard".equals(definitions().getProperty(id))) {
                steps.put(key(client, id), 1);
            }
        }

        @Override
        public PendingResult<LoadAchievementsResult> load(final GoogleApiClient client, boolean forceReload) {
            return new PendingResult<LoadAchievementsResult>() {
                @Override
                public LoadAchievementsResult await() {
                    try {
                        Thread.sleep(ANSWER_DELAY_MS);
                    } catch (InterruptedException e) {
                        return loaded(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, new ArrayList<Achievement>());
                    }
                    loads.incrementAndGet();
                    List<Achievement> achievements = new ArrayList<Achievement>();
                    Properties definitions = definitions();
                    for (String id : definitions.stringPropertyNames()) {
                        String definition = definitions.getProperty(id);
                        Integer done = steps.get(key(client, id));
                        achievements.add(new Loaded(id, definition, done == null ? 0 : done));
                    }
                    return loaded(GamesStatusCodes.STATUS_OK, achievements);
                }
            };
        }

        private LoadAchievementsResult loaded(final int status, final List<Achievement> achievements) {
            return new LoadAchievementsResult() {
                @Override
                public Status getStatus() {
                    return new Status(status);
                }

                @Override
                public AchievementBuffer getAchievements() {
                    return new AchievementBuffer(achievements);
                }

                @Override
                public void release() {
                }
            };
        }
    }

    private static final class Loaded implements Achievement {
        private final String id;
        private final boolean incremental;
        private final int total;
        private final int done;

        Loaded(String id, String definition, int done) {
            this.id = id;
            this.incremental = definition.startsWith("incremental:");
            this.total = incremental ? Integer.parseInt(definition.substring("incremental:".length())) : 1;
            this.done = done;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public int getType() {
            return incremental ? TYPE_INCREMENTAL : TYPE_STANDARD;
        }

        @Override
        public int getCurrentSteps() {
            return done;
        }

        @Override
        public int getTotalSteps() {
            return total;
        }

        @Override
        public int getState() {
            // Only unlocked or revealed is reported here; a hidden state never comes back, unlike
            // Play Games.
            return done >= total ? STATE_UNLOCKED : STATE_REVEALED;
        }
    }

    private static final class LeaderboardsServer implements Leaderboards {
        @Override
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }

        /**
         * The score only joins received; unlike Play Games, no ranking or best score is kept.
         */
        @Override
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            received.add("score " + leaderboardId + " " + score);
        }
    }
}
