/*
 * Runs the Lines game screen by wiring the buttons and game-area views to a LinesCore instance and
 * handling the core's callbacks to play sounds, vibrate and refresh the score, ball count, undo
 * button and next-ball preview. Choosing a level or resetting replaces the core through
 * createGame, which registers this activity as listener again and resyncs every control. The whole
 * game state is written to the activity's private preferences in onPause and rebuilt from them in
 * onResume, so views found in onCreate must exist before restoreGame fills them. At game over the
 * code either opens the score screen and marks the save to be discarded, or restarts with the same
 * settings after a short delay through a handler.
 */
package com.melrizo.android.games.Lines;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.melrizo.android.games.Lines.Core.GameSettings;
import com.melrizo.android.games.Lines.Core.LinesCore;
import com.melrizo.android.games.Lines.Core.StepInfo;
import com.melrizo.android.games.Lines.Dialogs.AboutDialog;
import com.melrizo.android.games.Lines.Dialogs.CustomGameSettingsDialog;
import com.melrizo.android.games.Lines.Dialogs.ToastManager;
import com.melrizo.android.games.Lines.Drawing.GameAreaView;
import com.melrizo.android.games.Lines.Drawing.GraphicsBall;
import com.melrizo.android.games.Lines.Drawing.NextBallsView;
import com.melrizo.android.games.Lines.Interfaces.CustomGameSettingsListener;
import com.melrizo.android.games.Lines.Interfaces.LinesGameListener;
import com.melrizo.android.games.Lines.RestData.GameHistory;
import com.melrizo.android.games.Lines.ServiceManagers.VibratorServiceManager;
import com.melrizo.android.games.Lines.Services.BackgroundSoundService;
import com.melrizo.android.games.Lines.Sound.SoundManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for all five buttons and the preview, as the core's game listener,
 * and as the receiver of the custom settings dialog's result.
 */
public class MainActivity extends Activity 
						  implements View.OnClickListener, 
						  			 LinesGameListener, 
						  			 CustomGameSettingsListener {

	/**
	 * Share of the free space the mode preview may fill: recalcControlsSize multiplies the
	 * limiting side by it, so 150 px of free height gives a 120 px preview height.
	 */
	private static final float BALLS_PREVIEW_PADDING = 0.8f;
	/**
	 * Set in the constructor; the crash handler uses it as the Context for stopping the sound
	 * service.
	 */
	private static MainActivity sMainActivity;
	private GameAreaView mGameAreaView;
	private NextBallsView mNextBallsView;
	private Button mBtnMode;
	private Button mBtnLevel;
	private Button mBtnUndo;
	private Button mBtnReset;
	private Button mBtnAbout;

	
	private TextView mTxtScoreCount;
	private TextView mTxtBallsCount;
	/**
	 * Level index as picked from the level menu (0 Novice, 1 Expert, 2 Master, 3 Custom); it is
	 * saved and restored with the game.
	 */
	private int mCurrentLevel = 1;
	/**
	 * Preview mode cycling 1, 2, 3: mode 1 hides upcoming balls, mode 2 shows the next three
	 * colours in the preview, and mode 3 also marks the next three placements on the board.
	 */
	private int mCurrentGameMode = 1;
    private Timer mExitTimer = new Timer("exitTimer");
    /**
     * True while the exit hint is showing, so that a second Back press inside that time closes the
     * activity.
     */
    private Boolean mExitTimerStarted = false; 
    private RelativeLayout mModePanel;
    private NextBallsView mBallsPreview;
    private AdView mAdMobView;

    /**
     * The message code the handler acts on; it restarts the game after a game over that opens no
     * score screen.
     */
    private static final int RESTART_GAME_AFTER_GAMEOVER_MESSAGE = 1;

    /**
     * Created in the constructor and bound to the thread that builds the activity; timer threads
     * post to it to reach that thread.
     */
    private Handler mHandler;
    /**
     * The last level or reset dialog shown; onPause dismisses it if it is still on screen.
     */
    private AlertDialog mLastShowedWindow = null;
    /**
     * Set when the score screen opens after a game over; the next onPause then saves nothing, so
     * that finished game is not restored.
     */
    private boolean mNeedReset = false;
    private Thread.UncaughtExceptionHandler mUEHandler;
    /**
     * The handler that was in place before this activity's own, kept so crashes are passed on and
     * onDestroy can put it back.
     */
    private Thread.UncaughtExceptionHandler mDefaultUEHandler;

    /**
     * Sound ids registered with SoundManager in onResume; index() is the key passed to playSound.
     */
    private enum SOUNDS {
    	STEP(1),
    	BEEP(2),
    	POP(3),
    	EXPLODE(4),
    	LAUGH(5),
    	STEPBACK(6);
    	
   	 	private final int mIndex;   

    	SOUNDS(int i) { mIndex = i; }   
   	 	public int index() { return mIndex; } 
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		initializeUncaughtExceptionHandler();
		BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");

    	// Views must be found before listeners are attached and before updateActivityControlsState
    	// or restoreGame write to them.
    	findViews();
    	
		mBtnMode.setOnClickListener(this);
		// The preview view cycles the mode exactly like the mode button (see onClick).
		mNextBallsView.setOnClickListener(this);
		mBtnLevel.setOnClickListener(this);
		mBtnUndo.setOnClickListener(this);
		mBtnReset.setOnClickListener(this);
		mBtnAbout.setOnClickListener(this);
		
		mGameAreaView.setMainActivity(this);
		// The constructor built this core without a listener; createGame registers again whenever
		// it makes a new core.
		LinesCore.setGameListener(this);
		
		// The banner is optional in the layout, so an ad is requested only when the view exists,
		// and it is made visible only after a load succeeds.
		if (mAdMobView != null)
		{
			mAdMobView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					showAdMobView();
					super.onAdLoaded();
				}			
			});
			
			mAdMobView.loadAd(new AdRequest.Builder().build());			
		}
	
		// Brings labels, counters, undo visibility and preview in line with the constructor's
		// core; restoreGame in onResume replaces that core afterwards.
		updateActivityControlsState();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Two Back presses within ToastManager.LENGTH_SHORT_DELAY close the activity; the first
	    // press only shows a hint and is consumed.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The timer object never changes, so the Back press and the timer task share this lock.
            synchronized (mExitTimer) {
            	if (!mExitTimerStarted) {
                	mExitTimerStarted = true;
                	ToastManager.showToast(this, 
                						   this.getResources().getString(R.string.main_activity_close_tip), 
                						   R.drawable.warning);
                	
                	// Clears the flag once the hint's time has passed, so a later single press
                	// shows the hint again; the timer thread lives until onDestroy cancels it.
                	mExitTimer.schedule(new TimerTask() {		
                		@Override
                			public void run() {	
                				synchronized (mExitTimer) {
                					mExitTimerStarted = false;
                				}
                			}
                		}, 
                		ToastManager.LENGTH_SHORT_DELAY 
                		);
                	return true;
            	}
            	else {
            		finish();
            	}
			}	
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Fits the mode preview into the mode panel's space below the mode button, keeping the
	 * preview's current aspect ratio and taking BALLS_PREVIEW_PADDING of the limiting side. It
	 * reads current view sizes, so it gives sensible values only after layout.
	 */
	public void recalcControlsSize()
	{
		//	calc MODE preview button size
		int nModePreviewWidth = mBallsPreview.getWidth();
		int nModePreviewHeight = mBallsPreview.getHeight();
		float fRatio = (float) nModePreviewWidth / nModePreviewHeight;
		
		int nModePreviewAvailableWidth = mModePanel.getWidth();
		int nModePreviewAvailableHeight = mModePanel.getHeight() - mBtnMode.getHeight();		
		// If the free area is relatively wider than the preview, height limits it, otherwise width
		// does. Example: a 300x100 preview (ratio 3) in a 400 px wide panel with 150 px free
		// height gives 2.67 < 3, so width = 320 and height = 106.
		if (((float) nModePreviewAvailableWidth / nModePreviewAvailableHeight) > fRatio)
		{
			nModePreviewHeight = (int) (nModePreviewAvailableHeight * BALLS_PREVIEW_PADDING);
			nModePreviewWidth = (int) (nModePreviewHeight * fRatio);
		}
		else
		{
			nModePreviewWidth = (int) (nModePreviewAvailableWidth * BALLS_PREVIEW_PADDING);
			nModePreviewHeight = (int) (nModePreviewWidth / fRatio);
		}
		
		// resize mode preview button
		ViewGroup.LayoutParams lp = mBallsPreview.getLayoutParams();
		lp.width = nModePreviewWidth;
		lp.height = nModePreviewHeight;
		mBallsPreview.setLayoutParams(lp);
  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btn_mode:
			case R.id.balls_preview_ctrl:
				// Cycles 1, 2, 3 and then back to 1.
				mCurrentGameMode++;
				if (mCurrentGameMode == 4)
					mCurrentGameMode = 1;
				onChangeGameMode();			
				break;
			case R.id.btn_level :
				// The item index picks the level: items 0 to 2 build a preset game at once, and
				// item 3 opens the custom settings dialog.
				mLastShowedWindow = 
						new AlertDialog.Builder(this)
						.setTitle(R.string.main_activity_level_menu_caption)
						.setItems(R.array.main_activity_level_menu_values, 
								new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int item) {
				                        startNewGame(item);
				                    }
				                })
				                .show();
				break;
				
			case R.id.btn_undo :
				// undo returns whether a step was taken back; the board is redrawn only in that
				// case.
				if (LinesCore.undo())
				{
					mGameAreaView.invalidate();
				}
				break;
			
			case R.id.btn_reset :
				// The game is rebuilt only after the user confirms; the negative button just
				// closes the dialog.
				mLastShowedWindow = 
						new AlertDialog.Builder(this)
						.setMessage(R.string.yes_no_dialog_message)
						.setPositiveButton(R.string.yes_no_dialog_yes,
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										resetGame();
									}
								})
								.setNegativeButton(R.string.yes_no_dialog_no, null)
								.show();
				break;
				
			case R.id.btn_about :
				AboutDialog ad = new AboutDialog(this);
				ad.show();
				break;
				
			default:;
		}
	}
	
	@Override
	public void onBeforeFireCompleted() {
		SoundManager.playSound(SOUNDS.STEP.index(), false);		
	}
	
	@Override
	public void onAfterFireCompleted() {
		mGameAreaView.invalidate();		
	}

	@Override
	public void onCantStepToCursorPos() {
		// Beep sound
		SoundManager.playSound(SOUNDS.BEEP.index(), false);	
		VibratorServiceManager.StartVibrate(this, 100);
	}
	
	@Override
	public void onBeforeStepByAICompleted() {
		// Clears the board overlay of upcoming placements while the core places its balls.
		mGameAreaView.setNextSteps(null);		
	}
	@Override
	public void onAfterStepByAICompleted() {
	}

	@Override
	public void onBallsCountChanged() {
		mTxtBallsCount.setText(Integer.toString(LinesCore.getBallsCount()));
	}

	@Override
	public void onScoreChanged() {
		mTxtScoreCount.setText(Integer.toString(LinesCore.getScore()));
	}
	
	@Override
	public void onUndoCommand() {
		// STEPBACK
		SoundManager.playSound(SOUNDS.STEPBACK.index(), false);
		VibratorServiceManager.StartVibrate(this, 100);
	}	
	
	@Override
	public void onUndoCommandStatusChanged()
	{
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		mBtnUndo.setVisibility(LinesCore.isUndoAllow() ? View.VISIBLE : View.INVISIBLE);				
	}
	
	@Override
	public void onNextStepsQueueChanged() {
		if (mCurrentGameMode == 1) {			
			mNextBallsView.setBalls(GraphicsBall.UNKNOWN_BALL_TILE_VALUE, GraphicsBall.UNKNOWN_BALL_TILE_VALUE, GraphicsBall.UNKNOWN_BALL_TILE_VALUE);
			mGameAreaView.setNextSteps(null);
		}
		else {			
			ArrayList<StepInfo> queue = LinesCore.getNextStepsQueue();
			if (mCurrentGameMode == 2) {
				// Slots beyond the end of a short queue stay 0.
				byte [] balls = new byte [3];
				for (int i = 0; i < queue.size() && i < 3; ++i) {
					StepInfo step = queue.get(i);
					balls[i] = step.mBallColor; 
				}
				
				mNextBallsView.setBalls(balls[0], balls[1], balls[2]);
				mGameAreaView.setNextSteps(null);
			}
			else if (mCurrentGameMode == 3) {
				// The first three queued steps go to the board overlay and steps 3 to 5 go to the
				// preview; a queue of four gives three board marks and one preview colour, with
				// the other two slots left at 0.
				ArrayList<StepInfo> nextSteps = new ArrayList<StepInfo>();
				for (int i = 0; i < queue.size() && i < 3; ++i) {
					StepInfo step = queue.get(i);
					nextSteps.add(step); 
				}
				
				mGameAreaView.setNextSteps(nextSteps);

				byte [] balls = new byte [3];
				for (int i = 3; i < queue.size() && i < 6; ++i) {
					StepInfo step = queue.get(i);
					balls[i - 3] = step.mBallColor; 
				}
				
				mNextBallsView.setBalls(balls[0], balls[1], balls[2]);
			}
		}
	}
	
	@Override
	public void onBombBoom() {
		// EXPLODE
		SoundManager.playSound(SOUNDS.EXPLODE.index(), false);
	}
	
	@Override
	public void onBallsBurst() {
		// POP
		SoundManager.playSound(SOUNDS.POP.index(), false);
	}
	
    /**
     * Board side, colour count and shortest scoring line for each preset; for example Novice plays
     * a 4x4 board with 4 colours, where 3 in a row score.
     */
    private static final int NOVICE_LEVEL_LINES_COUNT = 4;
    private static final int NOVICE_LEVEL_BALL_COLORS_COUNT = 4;
    private static final int NOVICE_LEVEL_WIN_LINE_MIN_BALL_COUNT = 3;

    private static final int EXPERT_LEVEL_LINES_COUNT = 6;
    private static final int EXPERT_LEVEL_BALL_COLORS_COUNT = 5;
    private static final int EXPERT_LEVEL_WIN_LINE_MIN_BALL_COUNT = 4;
    
    private static final int MASTER_LEVEL_LINES_COUNT = 8;
    private static final int MASTER_LEVEL_BALL_COLORS_COUNT = 6;
    private static final int MASTER_LEVEL_WIN_LINE_MIN_BALL_COUNT = 5;

	private GameSettings mGameSettings;
	/**
	 * Public and named like its class. By Java's rule a variable obscures a type of the same name,
	 * so every LinesCore.x call in this activity goes to this instance.
	 */
	public LinesCore LinesCore;

	@Override
	public void onGameOver(GameHistory gameHistory) {
		byte [] b = gameHistory.ToByteArray();
		// Logs the finished game's history as Base64 text at debug level.
		Log.d("GameHistory", Base64.encodeToString(b, Base64.DEFAULT));
		
		// Novice, Expert or Master levels
		if (mCurrentLevel < 3 && LinesCore.getScore() > 0) {
			Intent i = new Intent(MainActivity.this, ScoreActivity.class);
			i.putExtra(ScoreActivity.GAME_LEVEL, mCurrentLevel);
			i.putExtra(ScoreActivity.RESULT_SCORE, LinesCore.getScore());
			startActivity(i);
			mNeedReset = true;
		} else {
			ToastManager.showToast(this, 
					this.getResources().getString(R.string.main_activity_game_over), 
					R.drawable.laughing);

			SoundManager.playSound(SOUNDS.LAUGH.index(), false);
			// A new timer is made for each game over, and its task cancels it after posting.
			final Timer timer = new Timer("gameOverTimer");
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer runs on its own thread, so the restart is posted to the handler,
					// which runs it on the thread that created it. The timer's thread then ends.
					mHandler.sendEmptyMessage(RESTART_GAME_AFTER_GAMEOVER_MESSAGE);
					timer.cancel();
				}
			}, ToastManager.LENGTH_SHORT_DELAY);
		}
	}

	@Override
	public void onStartCustomGame(int nLinesCount, 
								  int nBallColorsCount, 
								  int nWinLinesLength,
								  boolean bAllowBombBall,
								  boolean bAllowUniveralBall) {
		// mCurrentLevel was already set to 3 by startNewGame when the dialog opened.
		createGame(nLinesCount, nBallColorsCount, nWinLinesLength, bAllowBombBall, bAllowUniveralBall);
	}

	/**
	 * Runs before onCreate, so no view exists yet; the first core gets Expert settings with bomb
	 * and universal balls off.
	 */
	public MainActivity() {
		super();
		sMainActivity = this;
		
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case (RESTART_GAME_AFTER_GAMEOVER_MESSAGE) :  
						resetGame();
						break;
				}
			}
		};
		
		mGameSettings = new GameSettings(EXPERT_LEVEL_LINES_COUNT, 
										 EXPERT_LEVEL_BALL_COLORS_COUNT, 
				  					     EXPERT_LEVEL_WIN_LINE_MIN_BALL_COUNT, 
				  					     false, 
				  					     false);
		LinesCore = new LinesCore(mGameSettings);		
	}

	/**
	 * Called only from the ad listener after a successful load; the game area is reinitialised
	 * once the banner is visible.
	 */
	protected void showAdMobView() {		
		mAdMobView.setVisibility(View.VISIBLE);
		mGameAreaView.reinitialize();
	}

	@Override
	protected void onStart() {		
		
		super.onStart();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Mirrors onResume: sounds are freed, the background sound service is stopped and the game is
	 * saved.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mLastShowedWindow != null && mLastShowedWindow.isShowing()) {
			mLastShowedWindow.dismiss();
			mLastShowedWindow = null;
		}
		
		SoundManager.cleanup();
		
		Intent svc = new Intent(this, BackgroundSoundService.class); 
        stopService(svc);
        
        saveGame(mNeedReset);
        // the finished game has been discarded, later games are saved again
        mNeedReset = false;
        	   
        ToastManager.closeCurrentToast();
	}	
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Sounds are loaded here and freed in onPause, so playSound calls in between find their
		// ids registered.
		SoundManager.initSounds(this);
		SoundManager.addSound(SOUNDS.STEP.index(), R.raw.step);
		SoundManager.addSound(SOUNDS.BEEP.index(), R.raw.beep);
		SoundManager.addSound(SOUNDS.POP.index(), R.raw.pop);
		SoundManager.addSound(SOUNDS.EXPLODE.index(), R.raw.explode);
		SoundManager.addSound(SOUNDS.LAUGH.index(), R.raw.laugh);
		SoundManager.addSound(SOUNDS.STEPBACK.index(), R.raw.stepback);

		Intent svc = new Intent(this, BackgroundSoundService.class); 
        startService(svc);
        
        // Rebuilds the core from preferences each time the activity comes to the front, replacing
        // the constructor's core.
        restoreGame();
	}
   	
	@Override
	protected void onDestroy() {		
		// Stops the exit timer's thread and puts back the earlier default crash handler so this
		// activity's handler no longer runs.
		mExitTimer.cancel();
		Thread.setDefaultUncaughtExceptionHandler(mDefaultUEHandler);
		super.onDestroy();
	}


    private void initializeUncaughtExceptionHandler()
    {
    	mDefaultUEHandler = Thread.getDefaultUncaughtExceptionHandler();
    	mUEHandler = new Thread.UncaughtExceptionHandler() {
    		@Override
    		public void uncaughtException(Thread t, Throwable e) 
    		{            		
        		Intent svc = new Intent(sMainActivity, BackgroundSoundService.class); 
        		stopService(svc);            		
        		// the handler found before this one still reports the crash and ends the process
        		if (mDefaultUEHandler != null)
        			mDefaultUEHandler.uncaughtException(t, e);
    		}
    	};
    	
    	// This is set for every thread in the process so the background sound service is stopped
    	// if the app crashes; onDestroy puts the previous handler back.
    	Thread.setDefaultUncaughtExceptionHandler(mUEHandler);    	        
    }
    
    private void findViews() {
		mGameAreaView = (GameAreaView) findViewById(R.id.game_area_view_ctrl);
		mNextBallsView = (NextBallsView) findViewById(R.id.balls_preview_ctrl);
		mBtnMode = (Button) findViewById(R.id.btn_mode);
		mBtnLevel = (Button) findViewById(R.id.btn_level);
		mBtnUndo = (Button) findViewById(R.id.btn_undo);
		mBtnReset = (Button) findViewById(R.id.btn_reset);
		mBtnAbout = (Button) findViewById(R.id.btn_about);
		mTxtScoreCount = (TextView) findViewById(R.id.txt_score_value);
		mTxtBallsCount = (TextView) findViewById(R.id.txt_balls_value);
		mModePanel = (RelativeLayout) findViewById(R.id.mode_panel);
		// Uses the same id as mNextBallsView, so both fields refer to one view: the preview that
		// cycles the mode and that recalcControlsSize resizes.
		mBallsPreview = (NextBallsView) findViewById(R.id.balls_preview_ctrl);
		mAdMobView = (AdView) findViewById(R.id.ad_mob_view);
    }
    
	/**
	 * Sets the mode button label, then redraws the preview and overlay for the new mode.
	 */
	private void onChangeGameMode() {
		switch (mCurrentGameMode) {
			case (1) :
				mBtnMode.setText(R.string.main_activity_mode_button_1_label);
				break;
			case (2) :
				mBtnMode.setText(R.string.main_activity_mode_button_2_label);
				break;
			case (3) :
				mBtnMode.setText(R.string.main_activity_mode_button_3_label);
				break;
		}

		onNextStepsQueueChanged();
	}
	
	private void startNewGame(int level) {
		
		// Stored before the switch, so choosing Custom sets level 3 even before the dialog returns
		// settings.
		mCurrentLevel = level;
		
		switch (level)
		{
		case 0: // Novice level
			createGame(NOVICE_LEVEL_LINES_COUNT, 
					   NOVICE_LEVEL_BALL_COLORS_COUNT, 
					   NOVICE_LEVEL_WIN_LINE_MIN_BALL_COUNT);
			break;
			
		case 1 : // Expert level
			createGame(EXPERT_LEVEL_LINES_COUNT, 
					   EXPERT_LEVEL_BALL_COLORS_COUNT, 
					   EXPERT_LEVEL_WIN_LINE_MIN_BALL_COUNT);
			break;
			
		case 2: // mastes level
			createGame(MASTER_LEVEL_LINES_COUNT, 
					   MASTER_LEVEL_BALL_COLORS_COUNT, 
					   MASTER_LEVEL_WIN_LINE_MIN_BALL_COUNT);
			break;

		case 3: // custom
			CustomGameSettingsDialog gameSettings = new CustomGameSettingsDialog(this, this);
			gameSettings.show();
			
			break;
		}
	}
		
	private void createGame(int nLinesCount, int nBallColorsCount, int nWinLineMinBallCount) {
		
		createGame(nLinesCount, nBallColorsCount, nWinLineMinBallCount, false, false);
		
	}

	/**
	 * Replaces the core with a new one built from these settings and drops the old board. The
	 * listener is set again because it belonged to the old core object.
	 */
	private void createGame(int nLinesCount, int nBallColorsCount, int nWinLineMinBallCount, boolean bAllowBombBall, boolean bAllowUniversalBall) {
		mGameSettings = new GameSettings(nLinesCount, 
										 nBallColorsCount, 
										 nWinLineMinBallCount, 
										 bAllowBombBall, 
										 bAllowUniversalBall);		
		LinesCore = new LinesCore(mGameSettings);
		LinesCore.setGameListener(this);		
		mGameAreaView.onStartNewGame();
		updateActivityControlsState();
	}

	/**
	 * Restarts with the current settings, after a game over or a confirmed reset; level and mode
	 * stay unchanged.
	 */
	private void resetGame() {
		createGame(mGameSettings.getLinesCount(), 
				   mGameSettings.getBallColorsCount(), 
				   mGameSettings.getWinLineMinBallCount(), 
				   mGameSettings.isAllowBombBall(), 
				   mGameSettings.isAllowUniversalBall());
	}
	
	/**
	 * Reads back the keys saveGame writes. If keys are missing, the result is a fresh Expert game
	 * at level 1 in mode 1 with every tile 0, and any exception falls back to resetGame.
	 */
	private void restoreGame() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		try {
			mCurrentLevel = settings.getInt("CurrentLevel", 1);
			mCurrentGameMode = settings.getInt("CurrentGameMode", 1);

			int nLinesCount = settings.getInt("LinesCount", EXPERT_LEVEL_LINES_COUNT);
			int nBallColorsCount = settings.getInt("BallColorsCount", EXPERT_LEVEL_BALL_COLORS_COUNT);
			int nWinLineMinBallCount = settings.getInt("WinLineMinBallCount", EXPERT_LEVEL_WIN_LINE_MIN_BALL_COUNT);
			boolean bAllowBombBall = settings.getBoolean("AllowBombBall", false);
			boolean bAllowUniversalBall = settings.getBoolean("AllowUniversalBall", false);
			
			createGame(nLinesCount, nBallColorsCount, nWinLineMinBallCount, bAllowBombBall, bAllowUniversalBall);
			
			// set balls
			for (int x = 0; x < nLinesCount; ++x) {
				for (int y = 0; y < nLinesCount; ++y) {
					byte tileValue = (byte)settings.getInt("TileValue_" + x + "_" + y, 0);			
					LinesCore.setTileValue(x, y, tileValue);
				}
			}

			// next steps
			LinkedList<StepInfo> queue = new LinkedList<StepInfo>();
			int queueSize = settings.getInt("NextStepsQueueSize", 0);
			for (int i = 0; i < queueSize; ++i) {
				StepInfo step = new StepInfo();
				step.mPosX = settings.getInt("Step_" + i + "X", -1);
				step.mPosY = settings.getInt("Step_" + i + "Y", -1);
				step.mBallColor = (byte)settings.getInt("Step_" + i + "Color", 0);
				
				// One step without a coordinate makes the whole saved queue unusable. Only a
				// non-empty queue is passed on, so in that case the core keeps the queue it built
				// in createGame.
				if (step.mPosX == -1 || step.mPosY == -1) {
					queue.clear();
					break;
				}
				queue.add(step);
			}
			if (queue.size() > 0)
				LinesCore.setNextStepsQueueAll(queue);
			
			// undo
			boolean isUndoAllow = settings.getBoolean("UndoAllow", false);
			byte [][] ballsPrev = new byte [nLinesCount][nLinesCount];
			for (int x = 0; x < nLinesCount; ++x) {
				for (int y = 0; y < nLinesCount; ++y) {
					ballsPrev[x][y] = (byte)settings.getInt("UndoTileValue_" + x + "_" + y, 0);	
				}
			}

			LinkedList<StepInfo> nextStepsQueuePrev = new LinkedList<StepInfo>();
			queueSize = settings.getInt("UndoNextStepsQueuePrevSize", 0);
			for (int i = 0; i < queueSize; ++i) {
				StepInfo step = new StepInfo();
				step.mPosX = settings.getInt("UndoStep_" + i + "X", -1);
				step.mPosY = settings.getInt("UndoStep_" + i + "Y", -1);
				step.mBallColor = (byte)settings.getInt("UndoStep_" + i + "Color", 0);
				// Same check for the undo queue, but here a bad entry also turns undo off.
				if (step.mPosX == -1 || step.mPosY == -1) {
					nextStepsQueuePrev.clear();
					isUndoAllow = false;
					break;
				}
				nextStepsQueuePrev.add(step);
			}
			
			int scorePrev = settings.getInt("UndoLinesScore", 0);
			
			LinesCore.setUndoInformation(isUndoAllow, ballsPrev, nextStepsQueuePrev, scorePrev);
			
			// cursor pos
			LinesCore.setCursorPos(new Point(settings.getInt("CursorPosX", 0), 
										     settings.getInt("CursorPosY", 0)));
			
			// selected ball pos
			LinesCore.setSelectedBallPos(new Point(settings.getInt("SelectedBallPosX", -1), 
										 	   	   settings.getInt("SelectedBallPosY", -1)));
			LinesCore.setScore(settings.getInt("LinesScore", 0));
			
			mTxtBallsCount.setText(Integer.toString(LinesCore.getBallsCount()));
			mTxtScoreCount.setText(Integer.toString(LinesCore.getScore()));
			
			LinesCore.RestoreGameHistory(settings);
			
		} catch (Exception ex) {
			// Uses mGameSettings, which createGame has already replaced if that call was reached;
			// otherwise it holds the previous game's settings.
			resetGame();
		}
	}
	
	private void saveGame(boolean needReset) {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Removes every key in this activity's preferences first, so with needReset true the
		// commit leaves them empty and the next restoreGame starts a default game.
		editor.clear();
		
		if (!needReset) {
			editor.putInt("BallsCount", LinesCore.getBallsCount());
			editor.putInt("LinesScore", LinesCore.getScore());
			
			// set and get rid of redundant variables
			int nLinesCount = LinesCore.getLinesCount();
			editor.putInt("LinesCount", nLinesCount);
			editor.putInt("BallColorsCount", LinesCore.getBallColorsCount());
			editor.putInt("WinLineMinBallCount", LinesCore.getWinLineMinBallCount());
			editor.putBoolean("AllowBombBall", LinesCore.isAllowBombBall());
			editor.putBoolean("AllowUniversalBall", LinesCore.isAllowUniversalBall());
	
			// balls
			for (int x = 0; x < nLinesCount; ++x) {
				for (int y = 0; y < nLinesCount; ++y) {
					editor.putInt("TileValue_" + x + "_" + y, LinesCore.getTileValue(x, y));	
				}
			}
	
			// next steps
			LinkedList<StepInfo> queue = LinesCore.getNextStepsQueueAll();
			editor.putInt("NextStepsQueueSize", queue.size());
			for (int i = 0; i < queue.size(); ++i) {
				StepInfo step = queue.get(i);			
				editor.putInt("Step_" + i + "X", step.mPosX);
				editor.putInt("Step_" + i + "Y", step.mPosY);
				editor.putInt("Step_" + i + "Color", step.mBallColor);
			} 
	
			// undo
			editor.putBoolean("UndoAllow", LinesCore.isUndoAllow());
			
			// The board as it was before the last move, saved cell by cell under
			// UndoTileValue_x_y.
			byte [][] ballsPrev = LinesCore.getBallsPrev();
			for (int x = 0; x < nLinesCount; ++x) {
				for (int y = 0; y < nLinesCount; ++y) {
					editor.putInt("UndoTileValue_" + x + "_" + y, ballsPrev[x][y]);	
				}
			}
	
			queue = LinesCore.getNextStepsQueuePrevAll();
			editor.putInt("UndoNextStepsQueuePrevSize", queue.size());
			for (int i = 0; i < queue.size(); ++i) {
				StepInfo step = queue.get(i);
				editor.putInt("UndoStep_" + i + "X", step.mPosX);
				editor.putInt("UndoStep_" + i + "Y", step.mPosY);
				editor.putInt("UndoStep_" + i + "Color", step.mBallColor);
			}
			
			editor.putInt("UndoLinesScore", LinesCore.getScorePrev());
	
			// cursor pos
			editor.putInt("CursorPosX", LinesCore.getCursorPos().x);
			editor.putInt("CursorPosY", LinesCore.getCursorPos().y);
			
			// selected ball pos
			editor.putInt("SelectedBallPosX", LinesCore.getSelectedBallPos().x);
			editor.putInt("SelectedBallPosY", LinesCore.getSelectedBallPos().y);
			
			editor.putInt("CurrentLevel", mCurrentLevel);
			editor.putInt("CurrentGameMode", mCurrentGameMode);
			
			// The core writes its own history keys into the same editor, so they are committed
			// together with the rest.
			LinesCore.SaveGameHistory(editor);
		}
				
		// commit writes synchronously before onPause returns.
		editor.commit();
	}

	/**
	 * Calls the listener methods directly to copy the current core's counts, undo state and mode
	 * label into the views; runs after every new core.
	 */
	private void updateActivityControlsState() {
		onBallsCountChanged();
		onScoreChanged();
		onUndoCommandStatusChanged();
		onChangeGameMode();		
	}
}
