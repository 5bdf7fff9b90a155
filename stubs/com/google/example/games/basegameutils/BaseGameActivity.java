/*
 * Stand-in for the games sign-in helper activity, whose sign-in service no registry serves here.
 * Signing in happens locally, with no account and no server, and always succeeds.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.games.GamesClient;

public abstract class BaseGameActivity extends Activity {

	private final GamesClient mGamesClient = new GamesClient();
	private boolean mSignedIn = false;

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();

	public void beginUserInitiatedSignIn() {
		mSignedIn = true;
		onSignInSucceeded();
	}

	public void signOut() {
		mSignedIn = false;
	}

	public boolean isSignedIn() {
		return mSignedIn;
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public void showAlert(String message) {
		new AlertDialog.Builder(this).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}
}
