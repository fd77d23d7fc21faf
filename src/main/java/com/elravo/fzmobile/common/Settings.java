package com.elravo.fzmobile.common;

import java.io.Serializable;

/** What FzService needs to log the game in to the portal: the game's keys, app id and values. */
public class Settings implements Serializable {
	private final String appId;
	private final GameValuesProvider gameValuesProvider;

	public Settings(String consumerKey, String consumerSecret, String appId, Serializable gameVersion,
			Serializable playerLevel, boolean gcmEnabled) {
		this.appId = appId;
		this.gameValuesProvider = new GameValuesProvider(consumerKey, consumerSecret, gameVersion, playerLevel, gcmEnabled);
	}

	public String getAppId() {
		return appId;
	}

	public GameValuesProvider getGameValuesProvider() {
		return gameValuesProvider;
	}

	public static class GameValuesProvider implements Serializable {
		private final String consumerKey;
		private final String consumerSecret;
		private final Serializable gameVersion;
		private final Serializable playerLevel;
		private final boolean gcmEnabled;

		GameValuesProvider(String consumerKey, String consumerSecret, Serializable gameVersion,
				Serializable playerLevel, boolean gcmEnabled) {
			this.consumerKey = consumerKey;
			this.consumerSecret = consumerSecret;
			this.gameVersion = gameVersion;
			this.playerLevel = playerLevel;
			this.gcmEnabled = gcmEnabled;
		}

		public String getConsumerKey() {
			return consumerKey;
		}

		public String getConsumerSecret() {
			return consumerSecret;
		}

		public Serializable getGameVersion() {
			return gameVersion;
		}

		public Serializable getPlayerLevel() {
			return playerLevel;
		}

		public boolean isGcmEnabled() {
			return gcmEnabled;
		}
	}
}
