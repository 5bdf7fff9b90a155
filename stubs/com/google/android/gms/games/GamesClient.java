/*
 * Stand-in for the games service client, which no registry serves here. Nothing leaves the device:
 * a submitted score is only logged, and the leaderboard intent only names the leaderboard.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

public class GamesClient {

	public void submitScore(String leaderboardId, long score) {
		Log.i("GamesClient", "score " + score + " for leaderboard " + leaderboardId);
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent(Intent.ACTION_VIEW).putExtra("leaderboard_id", leaderboardId);
	}
}
