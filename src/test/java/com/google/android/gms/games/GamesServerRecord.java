/*
 * Lets tests read and reset what Games recorded. takeReceived copies and clears the received list
 * under that list's lock, loads returns a counter, and steps looks up progress by a key made of
 * the player id, a slash and the achievement id, giving 0 when nothing is stored.
 */
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

/** Test helper: what the Play Games stand-in's server was sent and holds. */
public final class GamesServerRecord {
    public static List<String> takeReceived() {
        synchronized (Games.received) {
            List<String> received = new ArrayList<String>(Games.received);
            Games.received.clear();
            return received;
        }
    }

    public static int loads() {
        return Games.loads.get();
    }

    public static int steps(String playerId, String achievementId) {
        Integer done = Games.steps.get(playerId + "/" + achievementId);
        return done == null ? 0 : done;
    }
}
