/*
 * Shows the score of a finished game and lets the player submit it to a Google Play Games
 * leaderboard or open that leaderboard. Both actions need a signed-in user. onCreate inflates the
 * layout, binds views, attaches this activity as the click listener and reads the level and score
 * from the launching intent. The sign-in callbacks and the sign-out button switch between the
 * sign-in and sign-out bars. The game level picks which leaderboard is used.
 */
package com.melrizo.android.games.Lines;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.SignInButton;
import com.google.example.games.basegameutils.BaseGameActivity;

public class ScoreActivity extends BaseGameActivity implements
        View.OnClickListener {
    /**
     * Request code for the leaderboard activity; its result is not used.
     */
    private static final int RC_UNUSED = 5001;

    /**
     * Bound by findViews; these stay null until onCreate has run.
     */
    TextView txtResult;

    Button btnSaveScore;
    Button btnHighScores;
    ViewGroup barSignIn;
    ViewGroup barSignOut;
    ViewGroup containerSaveButton;
    SignInButton btnSignIn;
    Button btnSignOut;

    /**
     * Intent extra keys. Both values are read as ints.
     */
    public final static String GAME_LEVEL = "GameLevel";
    public final static String RESULT_SCORE = "ResultScore";

    /**
     * Indexed by game level, so the order must match the level numbering: 0 is novice, 1 expert, 2
     * master.
     */
    private static final int[] Leaderboards = {
            R.string.leaderboard_novice,
            R.string.leaderboard_expert,
            R.string.leaderboard_master,
            };

    /**
     * Stays -1 when the intent carries no level.
     */
    private int mGameLevel = -1;
    private long mScore = 0;

    /**
     * All four buttons share this listener, and the view id picks the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_save_score:
            saveScore();
            break;
        case R.id.btn_high_scores:
            showLeaderboard();
            break;
        case R.id.btn_sign_in:
            beginUserInitiatedSignIn();
            break;
        // The bars are switched right after signOut, so the sign-in button shows again at once.
        case R.id.btn_sign_out:
            // sign out.
            signOut();

            // show sign-in button, hide the sign-out button
            setShowSignInButton(true);

            break;
        }
    }

    @Override
    public void onSignInSucceeded() {
        setShowSignInButton(false);
    }

    @Override
    public void onSignInFailed() {
        // show the sign-in button again
        setShowSignInButton(true);
    }

    /**
     * setContentView must come before findViews, or findViewById returns null. findViews must come
     * before the listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score);

        findViews();

        btnSaveScore.setOnClickListener(this);
        btnHighScores.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);

        mGameLevel = getIntent().getIntExtra(GAME_LEVEL, -1);
        // The score arrives as an int, defaults to 0 and is widened to long.
        mScore = getIntent().getIntExtra(RESULT_SCORE, 0);

        txtResult.setText(String.valueOf(mScore));
    }

    private void findViews() {
        // Views
        this.txtResult = (TextView) findViewById(R.id.txt_result_value);
        this.btnSaveScore = (Button) findViewById(R.id.btn_save_score);
        this.btnHighScores = (Button) findViewById(R.id.btn_high_scores);

        this.barSignIn = (ViewGroup) findViewById(R.id.sign_in_bar);
        this.barSignOut = (ViewGroup) findViewById(R.id.sign_out_bar);

        this.containerSaveButton = (ViewGroup) findViewById(R.id.container_save_button);

        this.btnSignIn = (SignInButton) findViewById(R.id.btn_sign_in);
        this.btnSignOut = (Button) findViewById(R.id.btn_sign_out);
    }

    /**
     * Exactly one of the two bars is visible at a time. GONE also removes the hidden bar from the
     * layout.
     */
    private void setShowSignInButton(boolean bValue) {
        this.barSignIn.setVisibility(bValue ? View.VISIBLE : View.GONE);
        this.barSignOut.setVisibility(bValue ? View.GONE : View.VISIBLE);
    }

    /**
     * After a submit, the save button's container is hidden, so the score cannot be sent again
     * from this screen.
     */
    private void saveScore() {
        // Sign-in required
        if (isSignedIn()) {
            Toast.makeText(this, R.string.score_saving_performed, Toast.LENGTH_SHORT).show();
            getGamesClient().submitScore(getLeaderboard(), mScore);
            containerSaveButton.setVisibility(View.GONE);
        } else {
            showAlert(getString(R.string.score_saving_not_available));
        }
    }

    private void showLeaderboard() {
        // Sign-in required
        if (isSignedIn()) {
            startActivityForResult(getGamesClient().getLeaderboardIntent(getLeaderboard()), RC_UNUSED);
        } else {
            showAlert(getString(R.string.score_leaderboards_not_available));
        }
    }

    /**
     * Turns the level into the leaderboard's id string. For example, mGameLevel 1 selects
     * R.string.leaderboard_expert and returns that resource's text.
     */
    private String getLeaderboard() {
        return getString(Leaderboards[mGameLevel]);
    }
}
