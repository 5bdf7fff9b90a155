/*
 * Drives the score screen under Robolectric, using the intent that a game screen starts as
 * ScoreActivity's launch intent. While signed out, saving and high scores show explanatory alerts.
 * After sign-in, the save button is hidden and the leaderboard opens. Sign-out restores the
 * sign-in bar.
 */
package com.melrizo.android.games.Lines;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreActivityTest {

	@Test
	public void showsScoreAndSavesOrOpensLeaderboardOnlyWhenSignedIn() {
		GameScreen game = new GameScreen();
		game.fillBoard(42);
		// The score shown later comes only through this intent, so the "42" expected below depends
		// on what fillBoard(42) puts into it.
		Intent sent = shadowOf(game.activity).getNextStartedActivity();

		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, sent).setup().get();
		assertEquals("42", ((TextView) score.findViewById(R.id.txt_result_value)).getText().toString());
		score.findViewById(R.id.btn_save_score).performClick();
		assertEquals(score.getString(R.string.score_saving_not_available),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		score.findViewById(R.id.btn_high_scores).performClick();
		assertEquals(score.getString(R.string.score_leaderboards_not_available),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, score.findViewById(R.id.container_save_button).getVisibility());

		// No callback pumping happens before the asserts, so the sign-in bars must swap within the
		// click itself.
		score.findViewById(R.id.btn_sign_in).performClick();
		assertEquals(View.GONE, score.findViewById(R.id.sign_in_bar).getVisibility());
		assertEquals(View.VISIBLE, score.findViewById(R.id.sign_out_bar).getVisibility());
		score.findViewById(R.id.btn_save_score).performClick();
		assertEquals(View.GONE, score.findViewById(R.id.container_save_button).getVisibility());
		score.findViewById(R.id.btn_high_scores).performClick();
		// High scores start an activity for a result, so it is read from the for-result queue
		// rather than the plain started-activity queue.
		ShadowActivity.IntentForResult board = shadowOf(score).getNextStartedActivityForResult();
		assertEquals(score.getString(R.string.leaderboard_expert), board.intent.getStringExtra("leaderboard_id"));

		// The save and leaderboard checks above rely on being signed in, so sign-out has to stay
		// last.
		score.findViewById(R.id.btn_sign_out).performClick();
		assertEquals(View.VISIBLE, score.findViewById(R.id.sign_in_bar).getVisibility());
		assertEquals(View.GONE, score.findViewById(R.id.sign_out_bar).getVisibility());
	}
}
