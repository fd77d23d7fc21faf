package com.google.android.gms.common.api;

/** Stand-in for Google Play services' API client: the signed-in player's connection. */
public class GoogleApiClient {
    private final String playerId;

    public GoogleApiClient(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
