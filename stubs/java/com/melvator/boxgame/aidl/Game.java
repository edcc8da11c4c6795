package com.melvator.boxgame.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stands for the box app's (com.melvator.boxgame) Game: the game an order is for, with the
 * box user it is played by.
 */
public class Game implements Parcelable {

	private final String gameKey;

	private String userId;

	private String userToken;

	public Game(String gameKey) {
		this.gameKey = gameKey;
	}

	public String getGameKey() {
		return gameKey;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gameKey);
		dest.writeString(userId);
		dest.writeString(userToken);
	}

	public static final Creator<Game> CREATOR = new Creator<Game>() {
		@Override
		public Game createFromParcel(Parcel in) {
			Game game = new Game(in.readString());
			game.userId = in.readString();
			game.userToken = in.readString();
			return game;
		}

		@Override
		public Game[] newArray(int size) {
			return new Game[size];
		}
	};
}
