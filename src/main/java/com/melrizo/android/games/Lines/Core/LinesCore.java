/*
 * Runs the rules of a Lines-style board game: a square byte grid where 0 is an empty tile and
 * other values are ball colors or special balls, plus a queue of upcoming ball placements,
 * scoring, bombs, one-level undo and a recorded move history. A player move goes through fire(),
 * which checks a path with a depth-first search, moves the ball and posts a delayed Handler
 * runnable. That runnable either bursts completed lines or lets stepByAI drop the next three
 * queued balls. A second delayed runnable then bursts lines those balls formed and detects a full
 * board. The two completion flags block fire() and undo() while either runnable is pending, and
 * most state changes are reported to the optional LinesGameListener, which is dropped once the
 * game ends.
 */
package com.melrizo.android.games.Lines.Core;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.melrizo.android.games.Lines.Drawing.GraphicsBall;
import com.melrizo.android.games.Lines.Interfaces.LinesGameListener;
import com.melrizo.android.games.Lines.RestData.AIStep;
import com.melrizo.android.games.Lines.RestData.BallPosition;
import com.melrizo.android.games.Lines.RestData.GameHistory;
import com.melrizo.android.games.Lines.RestData.Step;
import com.melrizo.android.games.Lines.RestData.UserStep;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;

public final class LinesCore {

	/* ***** Private properties ***** */

	private final int mLinesCount;
	private final int mBallColorsCount;
	private final int mWinLineMinBallCount;

	/**
	 * Number of queued balls stepByAI places on each computer turn.
	 */
	private final int mAppearBallCount = 3;
	private final int mNextStepCount = 3;
	/**
	 * Delays in milliseconds before the Handler runs the fire and AI runnables; the Handler is
	 * built with no arguments, so they run on the looper of the thread that created this core.
	 */
	private final int mRunableFireDelay = 100;
	private final int mRunableStepByAIDelay = 300;
	/**
	 * Explosion radius: with 1 a bomb clears the 3x3 square around it, clipped at the board edges.
	 */
	private final int mBoomBombDistance = 1;

	private byte[][] mBalls;
	/**
	 * Snapshot of the board taken before each player move, kept with mScorePrev and
	 * mNextStepsQueuePrev; undo copies it back.
	 */
	private byte[][] mBallsPrev;
	private int mScore = 0;
	private int mScorePrev;
	/**
	 * Upcoming placements, head first; stepByAI polls from the head and fillNextStepsQueue tops it
	 * up to nine entries.
	 */
	private LinkedList<StepInfo> mNextStepsQueue;
	private LinkedList<StepInfo> mNextStepsQueuePrev;
	private Point mCursorPos;
	/**
	 * (-1, -1) means no ball is selected; see hasSelectedBall.
	 */
	private Point mSelectedBallPos;
	private LinesGameListener mGameListener;
	/**
	 * Both flags must be true before fire() or undo() accepts input, so a move or an undo cannot
	 * start while a delayed fire or AI runnable is still pending.
	 */
	private boolean mStepByAICompleted = true;
	private boolean mFireCompleted = true;
	/**
	 * Only one level of undo: set by saveDataContextForUndo, cleared after one undo.
	 */
	private boolean mUndoAllow = false;

	private boolean mAllowBombBall = false;
	/**
	 * Multiplier of the next score threshold that releases a bomb; see getRandomNextStep.
	 */
	private int mNextBombNumber = 1;
	private final int mBombsAppearFrequency = 50;

	private boolean mAllowUniversalBall = false;
	private int mNextUniversalBallsNumber = 1;
	private final int mUniversalBallsAppearFrequency = 50;

	private Handler mHandler = new Handler();
	/**
	 * Runs after a player move: if the move completed no line, the computer places new balls; a
	 * burst skips that turn.
	 */
	private Runnable mRunableFire = new Runnable() {

		public void run() {
			if (!checkWinLines())
				stepByAI();
			mFireCompleted = true;
			invokeAfterFireCompletedEvent();
		}
	};

	/**
	 * Runs after each AI placement: bursts lines the new balls formed, then ends the game when no
	 * empty tile is left.
	 */
	private Runnable mRunableStepByAI = new Runnable() {

		public void run() {
			// Set first, so an AI step that checkWinLines starts keeps it false until it runs.
			mStepByAICompleted = true;
			checkWinLines();
			if(!hasEptyTileOnGameField(1)){
				invokeGameOverEvent();
			}
			invokeAfterStepByAICompletedEvent();
		}
	};

	/**
	 * User and AI steps plus settings and final score; written to SharedPreferences by
	 * SaveGameHistory and handed to the listener on game over.
	 */
	private GameHistory _gameHistory = new GameHistory();

	/* ***** Public methods ***** */

	public LinesCore(GameSettings gameSettings) {

		this(gameSettings.getLinesCount(), gameSettings.getBallColorsCount(),
				gameSettings.getWinLineMinBallCount(), gameSettings
						.isAllowBombBall(), gameSettings
						.isAllowUniversalBall());
	}

	public LinesCore(int nLinesCount, int nBallColorsCount,
			int nWinLineMinBallCount, boolean bAllowBombBall,
			boolean bAllowUniversalBall) {

		// Each setting goes into its final field and is copied into the history settings narrowed
		// to a byte, so counts above 127 wrap there.
		_gameHistory.Settings.LinesCount = (byte) (mLinesCount = nLinesCount);
		_gameHistory.Settings
				.BallColorsCount = (byte) (mBallColorsCount = nBallColorsCount);
		_gameHistory.Settings
				.WinLineMinBallCount = (byte) (mWinLineMinBallCount = nWinLineMinBallCount);
		_gameHistory.Settings
		.AllowBombBall = (mAllowBombBall = bAllowBombBall);
		_gameHistory.Settings
		.AllowUniversalBall = (mAllowUniversalBall = bAllowUniversalBall);
		
		mBalls = new byte[mLinesCount][mLinesCount];
		mBallsPrev = new byte[mLinesCount][mLinesCount];

		mCursorPos = new Point(0, 0);
		mSelectedBallPos = new Point(-1, -1);
		
		mNextStepsQueue = new LinkedList<StepInfo>();
		mNextStepsQueuePrev = new LinkedList<StepInfo>();
		
		// The queue is filled before the first AI step polls three balls from it; it is topped up
		// again when the AI runnable runs checkWinLines.
		fillNextStepsQueue();

		stepByAI();
	}

	public int getLinesCount() {

		return mLinesCount;
	}

	public Point getCursorPos() {

		return new Point(mCursorPos);
	}

	/**
	 * Accepts only positions inside the board and stores a copy, so the caller's Point can change
	 * later; out-of-range input returns false and leaves the cursor as is.
	 */
	public boolean setCursorPos(Point cursorPos) {

		boolean bResult = false;
		if (cursorPos.x >= 0 && cursorPos.x <= mLinesCount - 1
				&& cursorPos.y >= 0 && cursorPos.y <= mLinesCount - 1) {

			mCursorPos = new Point(cursorPos);
			bResult = true;
		}
		return bResult;
	}

	public Point getSelectedBallPos() {

		return new Point(mSelectedBallPos);
	}

	public boolean setSelectedBallPos(Point selectedBallPos) {

		boolean bResult = false;
		if (selectedBallPos.x >= 0 && selectedBallPos.x <= mLinesCount - 1
				&& selectedBallPos.y >= 0
				&& selectedBallPos.y <= mLinesCount - 1) {
			mSelectedBallPos = new Point(selectedBallPos);
			bResult = true;
		}
		return bResult;
	}

	public void setGameListener(LinesGameListener gameListener) {

		mGameListener = gameListener;
	}

	public int getBallsCount() {

		return getBallsCount(true);
	}

	/**
	 * With calcSpecialBalls false, bomb tiles in any countdown stage are left out; universal balls
	 * still count.
	 */
	public int getBallsCount(boolean calcSpecialBalls){

		int nBallsCount = 0;
		for (int i = 0; i < mLinesCount; i++)
			for (int j = 0; j < mLinesCount; j++)
				if (mBalls[i][j] != 0)
					if(calcSpecialBalls || !isSpecialBall(i, j))
						nBallsCount++;
		return nBallsCount;
	}

	public byte getTileValue(int nX, int nY) {

		return mBalls[nX][nY];
	}

	/**
	 * Every write, including clearing a tile to 0, raises onBallsCountChanged.
	 */
	public void setTileValue(int nX, int nY, byte nValue) {

		mBalls[nX][nY] = nValue;
		invokeBallsCountChangedEvent();
	}

	public int getScore() {

		return mScore;
	}

	public void setScore(int score) {

		mScore = score;
	}
	
	public int getBallColorsCount() {

		return mBallColorsCount;
	}

	public int getWinLineMinBallCount() {
		
		return this.mWinLineMinBallCount;
	}

	public boolean isAllowBombBall() {
		
		return mAllowBombBall;
	}
	
	public boolean isAllowUniversalBall() {
		
		return mAllowUniversalBall;
	}
	
	/**
	 * Returns true whenever input is accepted, even if it only selects a ball or the move is
	 * refused; false only while a completion flag is false. A tile with a ball, bomb included,
	 * becomes the selection; an empty tile is a move target for the selected ball.
	 */
	public synchronized boolean fire() {

		boolean bResult = false;

		if (mStepByAICompleted && mFireCompleted) {

			bResult = true;
			if (tailHasBall(mCursorPos)) {
				mSelectedBallPos.x = mCursorPos.x;
				mSelectedBallPos.y = mCursorPos.y;

			} else {

				if (hasSelectedBall()) {
					if (canStepToCursorPos()) {
						mFireCompleted = false;
						invokeBeforeFireCompletedEvent();

						// save data context for undo
						saveDataContextForUndo();
						// The user step is recorded before the board changes; undo later trims
						// history back to and including the last such step.
						UserStep step = new UserStep(mSelectedBallPos.x,mSelectedBallPos.y,mCursorPos.x,mCursorPos.y);
						_gameHistory.Steps.add(step);

						// The color is copied to the target before the source is cleared, since
						// the source value is read in this call.
						setTileValue(mCursorPos.x, mCursorPos.y,
								mBalls[mSelectedBallPos.x][mSelectedBallPos.y]);
						setTileValue(mSelectedBallPos.x, mSelectedBallPos.y,
								(byte)0);
						mSelectedBallPos.x = -1;
						mSelectedBallPos.y = -1;
						// The moved ball may now sit on a queued placement, so that entry is
						// replaced.
						normalizeNextStepsQueue();
						// Removing pending callbacks first leaves at most one fire runnable
						// queued.
						mHandler.removeCallbacks(mRunableFire);

						mHandler.postDelayed(mRunableFire, mRunableFireDelay);
					} else {

						invokeCantStepToCursorPosEvent();
					}
				}
			}
		}
		return bResult;
	}

	public boolean isUndoAllow() {

		return mUndoAllow;
	}

	public boolean undo() {

		boolean bResult = false;

		// restoreDataContextForUndo runs last, only after the other checks pass, because it
		// changes state.
		if (mUndoAllow && mStepByAICompleted && mFireCompleted && restoreDataContextForUndo()) {

			bResult = true;
			invokeBallsCountChangedEvent();
			invokeScoreChangedEvent();
			invokeUndoCommandEvent();
		}

		return bResult;
	}

	/**
	 * Returns up to the first seven entries, indices 0 to 6, as the same StepInfo objects held in
	 * the queue, not copies.
	 */
	public ArrayList<StepInfo> getNextStepsQueue() {

		ArrayList<StepInfo> result = new ArrayList<StepInfo>();
		StepInfo queueStep;

		for (int i = 0; i < mNextStepsQueue.size(); i++) {

			queueStep = mNextStepsQueue.get(i);
			result.add(queueStep);

			if (i == 6) {

				break;
			}
		}

		return result;
	}

	/**
	 * Unlike getNextStepsQueue, returns every entry, each rebuilt through the StepInfo copy
	 * constructor.
	 */
	public LinkedList<StepInfo> getNextStepsQueueAll() {

		LinkedList<StepInfo> result = new LinkedList<StepInfo>();
		fillNextStepsQueue(result, mNextStepsQueue);

		return result;
	}

	/**
	 * Replaces the queue contents with copies of the given entries.
	 */
	public void setNextStepsQueueAll(LinkedList<StepInfo> nextStepsQueueAll) {

		fillNextStepsQueue(mNextStepsQueue, nextStepsQueueAll);

		invokeNextStepsQueueChangedEvent();
	}

	/**
	 * clone on a two-dimensional array copies only the outer array, so the returned rows are the
	 * snapshot's own rows.
	 */
	public byte[][] getBallsPrev() {

		return mBallsPrev.clone();
	}

	public LinkedList<StepInfo> getNextStepsQueuePrevAll() {

		LinkedList<StepInfo> result = new LinkedList<StepInfo>();
		fillNextStepsQueue(result, mNextStepsQueuePrev);

		return result;
	}

	public int getScorePrev() {

		return mScorePrev;
	}

	/**
	 * Restores undo state from outside; ballsPrev must have no more rows than the board, since
	 * fillBalls writes one row per source row.
	 */
	public void setUndoInformation(boolean undoAllow, byte[][] ballsPrev,
			LinkedList<StepInfo> nextStepsQueuePrev, int scorePrev) {
		
		mUndoAllow = undoAllow;
		fillBalls(mBallsPrev, ballsPrev);
		fillNextStepsQueue(mNextStepsQueuePrev, nextStepsQueuePrev);
		mScorePrev = scorePrev;
		
		invokeUndoCommandStatusChangedEvent();
	}
	
	/**
	 * Only puts the value into the editor; the caller must commit or apply it. The whole encoded
	 * history is also logged at debug level.
	 */
	public void SaveGameHistory(SharedPreferences.Editor ed){
	    
		_gameHistory.PlayerScore.Score = mScore;

 		String base64 = Base64.encodeToString(_gameHistory.ToByteArray(), Base64.DEFAULT);
 		Log.d("SaveGameHistory", base64);
 		
 		ed.putString("GameHistory", base64);
	}
	
	/**
	 * Replaces only the history object; board, score and queue are left as they are. Without the
	 * key the current history is kept.
	 */
	public void RestoreGameHistory(SharedPreferences sh){
		
 		if (sh.contains("GameHistory")){
        
         	String base64 = sh.getString("GameHistory", "");
         	Log.d("RestoreGameHistory", base64);
         	
            _gameHistory = GameHistory.FromByteArray(Base64.decode(base64, Base64.DEFAULT));
	    }
	}

	/* ***** Private methods ***** */

	private boolean stepByAI() {

		boolean bResult = false;
		
		invokeBeforeStepByAICompletedEvent();

		mStepByAICompleted = false;

		findAndExecuteBombTile();
		AIStep aiStep = new AIStep();
		_gameHistory.Steps.add(aiStep);

		for (int i = 0; i < mAppearBallCount; i++) {
			StepInfo step = pollBallFromNextStepsQueue();

			if (step == null) {

				invokeGameOverEvent();
				return bResult;
			}

			BallPosition position = new BallPosition(step);
			aiStep.Balls.add(position);
			
			// A newly placed bomb starts its countdown at BOMB_TILE_VALUE_2.
			if(step.mBallColor == GraphicsBall.BOMB_TILE_VALUE){
				
				step.mBallColor = GraphicsBall.BOMB_TILE_VALUE_2;
			}

			setTileValue(step.mPosX, step.mPosY, step.mBallColor);
		}

		mHandler.removeCallbacks(mRunableStepByAI);
		mHandler.postDelayed(mRunableStepByAI, mRunableStepByAIDelay);
		bResult = true;

		return bResult;
	}

	/**
	 * Ages each bomb one stage per AI step: _2 becomes _1, _1 becomes _0, and a tile that was _0
	 * when read explodes. The explosion test uses the value read before the change, so a bomb
	 * reaching _0 waits one more step; a bomb placed on turn k explodes at the start of turn k+3.
	 */
	private void findAndExecuteBombTile() {

		for (int i = 0; i < mLinesCount; i++) {
			for (int j = 0; j < mLinesCount; j++) {

				byte tileValue = mBalls[i][j];

				if (tileValue == GraphicsBall.BOMB_TILE_VALUE_2) {

					mBalls[i][j] = GraphicsBall.BOMB_TILE_VALUE_1;
				} else if (tileValue == GraphicsBall.BOMB_TILE_VALUE_1) {

					mBalls[i][j] = GraphicsBall.BOMB_TILE_VALUE_0;
				}
				if (tileValue == GraphicsBall.BOMB_TILE_VALUE_0) {

					boomBomb(i, j);
					invokeBombBoomEvent();
					
					// The explosion frees tiles, so the queue is topped up.
					fillNextStepsQueue();
				}
			}
		}
	}

	private void boomBomb(int nX, int nY) {

		boomBomb(nX, nY, mBoomBombDistance);
	}

	/**
	 * Clears the centre first so a neighbouring bomb that recurses back sees an empty tile and
	 * stops; each bomb in reach clears its own square with the same distance, so explosions chain.
	 * Writes go to mBalls directly and raise no ball-count event.
	 */
	private void boomBomb(int nX, int nY, int nDistance) {

		int i;
		int j;

		mBalls[nX][nY] = 0;
		for (i = nX - nDistance; i <= nX + nDistance; i++) {
			for (j = nY - nDistance; j <= nY + nDistance; j++) {
				if (i >= 0 && i <= mLinesCount - 1 && j >= 0
						&& j <= mLinesCount - 1) {

					if(isBombBall(i, j)){
						
						boomBomb(i, j, nDistance);
					}
					else{
					
						mBalls[i][j] = 0;
					}
				}
			}
		}
	}

	/**
	 * True when at least nStepsCount tiles are empty; counting stops as soon as that many are
	 * found.
	 */
	private boolean hasEptyTileOnGameField(int nStepsCount){

		int nEmptyTileCount = 0;
		for (int i = 0; i < mLinesCount; i++)
			for (int j = 0; j < mLinesCount; j++)
				if (mBalls[i][j] == 0)
					if (++nEmptyTileCount >= nStepsCount)
						return true;
		
		return false;
	}
	
	/**
	 * Handles at most one queued entry whose tile is now occupied. It is removed, the queue
	 * refilled, and if it was at index 0 to 5 the entry at index 6 takes its color and index.
	 * Example with nine entries and index 2 occupied: the refill appends one, the entry now at
	 * index 6 gets the old color and moves to index 2, so indices 0 to 6 keep their colors. Always
	 * returns true.
	 */
	private boolean normalizeNextStepsQueue() {

		boolean bQueueChanged = false;

		StepInfo queueStep;
		int i = 0;
		boolean bReplaceBall;

		while (i < mNextStepsQueue.size()) {

			queueStep = mNextStepsQueue.get(i);

			if (mBalls[queueStep.mPosX][queueStep.mPosY] != 0) {

				mNextStepsQueue.remove(queueStep);
				fillNextStepsQueue();
				bReplaceBall = i < 6;
				if (bReplaceBall) {

					StepInfo alternateBall;
					if (6 < mNextStepsQueue.size())
						alternateBall = mNextStepsQueue.get(6);
					else
						alternateBall = mNextStepsQueue.getLast();

					alternateBall.mBallColor = queueStep.mBallColor;
					mNextStepsQueue.remove(alternateBall);
					mNextStepsQueue.add(i, alternateBall);
				}
				bQueueChanged = true;
				break;
			} else {

				i++;
			}
		}

		if (bQueueChanged) {

			invokeNextStepsQueueChangedEvent();
		}

		return true;
	}

	/**
	 * Picks random coordinates until it hits an empty tile not already queued, relying on
	 * hasEptyTileForNextStep to guarantee one exists; returns null when none does. Ordinary colors
	 * are 1 to mBallColorsCount.
	 */
	private StepInfo getRandomNextStep(boolean bAllowSpecialBalls) {

		StepInfo stepResult = null;

		boolean bFoundInQueue;
		if (hasEptyTileForNextStep()) {

			Random r = new Random();
			int nX;
			int nY;
			StepInfo queueStep;

			do {

				bFoundInQueue = false;
				nX = r.nextInt(mLinesCount);
				nY = r.nextInt(mLinesCount);

				for (int i = 0; i < mNextStepsQueue.size(); i++) {

					queueStep = mNextStepsQueue.get(i);

					if (nX == queueStep.mPosX && nY == queueStep.mPosY) {

						bFoundInQueue = true;
						break;
					}
				}

			} while (mBalls[nX][nY] != 0 || bFoundInQueue);

			stepResult = new StepInfo();

			stepResult.mPosX = nX;
			stepResult.mPosY = nY;
			stepResult.mBallColor = (byte) (r.nextInt(mBallColorsCount) + 1);

			// A bomb replaces the color once the score reaches 50 times mNextBombNumber, which
			// then grows by one; at score 120 the next two calls give bombs (120/50 and 120/100
			// are above 0) and the third does not (120/150 is 0). Universal balls follow the same
			// rule with their own counter, only when no bomb was chosen.
			if (bAllowSpecialBalls && mAllowBombBall
					&& mScore / (mBombsAppearFrequency * mNextBombNumber) > 0
					) {

				stepResult.mBallColor = GraphicsBall.BOMB_TILE_VALUE;
				mNextBombNumber++;
			}
			else{
				if(bAllowSpecialBalls && mAllowUniversalBall
						&& mScore / (mUniversalBallsAppearFrequency * mNextUniversalBallsNumber) > 0
						){
					
					stepResult.mBallColor = GraphicsBall.UNIVERSAL_BALL_TILE_VALUE;
					mNextUniversalBallsNumber++;
				}
					
			}
		}

		return stepResult;
	}

	/**
	 * Looks for an empty tile with no queued entry on it; this bounds both the queue refill and
	 * the random sampling.
	 */
	private boolean hasEptyTileForNextStep() {

		boolean bFoundInQueue;
		StepInfo queueStep;

		for (int i = 0; i < mLinesCount; i++) {

			for (int j = 0; j < mLinesCount; j++) {

				if (mBalls[i][j] == 0) {

					bFoundInQueue = false;

					for (int z = 0; z < mNextStepsQueue.size(); z++) {

						queueStep = mNextStepsQueue.get(z);
						if (queueStep.mPosX == i && queueStep.mPosY == j) {

							bFoundInQueue = true;
						}
					}
					if (!bFoundInQueue) {

						return true;
					}
				}
			}
		}
		return false;
	}

	private void fillNextStepsQueue() {

		StepInfo nextStep;

		// Caps the queue at nine entries and stops early when every empty tile is already queued.
		while (mNextStepsQueue.size() < 9
				&& (hasEptyTileForNextStep())) {

			nextStep = getRandomNextStep(true);

			if (nextStep != null) {

				mNextStepsQueue.addLast(nextStep);

				invokeNextStepsQueueChangedEvent();
			}
		}
	}

	/**
	 * Returns null when the queue is empty; the change event fires either way.
	 */
	private StepInfo pollBallFromNextStepsQueue() {

		StepInfo step = mNextStepsQueue.poll();

		invokeNextStepsQueueChangedEvent();

		return step;
	}

	/**
	 * False for positions off the board as well as for empty tiles.
	 */
	private boolean tailHasBall(Point pos) {

		return pos.x >= 0 && pos.x <= mLinesCount - 1 && pos.y >= 0
				&& pos.y <= mLinesCount - 1 && mBalls[pos.x][pos.y] != 0;
	}

	private boolean hasSelectedBall() {

		return mSelectedBallPos.x != -1 && mSelectedBallPos.y != -1;
	}

	/**
	 * Bomb tiles can be selected but never moved.
	 */
	private boolean canStepToCursorPos() {

		boolean bResult = false;
		
		// если шар спец
		if(isSpecialBall(mSelectedBallPos)){
			
			bResult = false;
		}
		else{
		
			ArrayList<Point> prevPath = new ArrayList<Point>();
	
			bResult = checkCanStepToCursorPos(mSelectedBallPos, mCursorPos,
					prevPath);
		}
		return bResult;
	}

	private boolean isBombBall(int x, int y){

		byte tileValue = mBalls[x][y];
		return (tileValue == GraphicsBall.BOMB_TILE_VALUE) 
				|| tileValue == GraphicsBall.BOMB_TILE_VALUE_0
				|| tileValue == GraphicsBall.BOMB_TILE_VALUE_1
				|| tileValue == GraphicsBall.BOMB_TILE_VALUE_2;
	}
	
	private boolean isSpecialBall(Point point){

		return isBombBall(point.x, point.y);
	}

	private boolean isSpecialBall(int x, int y){

		return isBombBall(x, y);
	}

	/**
	 * Depth-first search over empty tiles in four directions. prevPath is never trimmed, so it
	 * acts as a visited set and each tile is entered once; the first path reaching dstPoint ends
	 * the search. Recursion depth can reach the number of empty tiles.
	 */
	private boolean checkCanStepToCursorPos(Point curPoint, Point dstPoint,
			ArrayList<Point> prevPath) {

		boolean bResult = false;

		if (curPoint.equals(dstPoint)) {

			bResult = true;
		} else {

			Point nextPoint;
			prevPath.add(curPoint);

			// Left
			if (curPoint.x > 0) {

				nextPoint = new Point(curPoint.x - 1, curPoint.y);

				if (mBalls[curPoint.x - 1][curPoint.y] == 0
						&& !prevPath.contains(nextPoint)) {

					bResult = checkCanStepToCursorPos(nextPoint, dstPoint,
							prevPath);

					if (bResult) {

						return true;
					}
				}
			}

			// Right
			if (curPoint.x < mLinesCount - 1) {

				nextPoint = new Point(curPoint.x + 1, curPoint.y);

				if (mBalls[curPoint.x + 1][curPoint.y] == 0
						&& !prevPath.contains(nextPoint)) {

					bResult = checkCanStepToCursorPos(nextPoint, dstPoint,
							prevPath);

					if (bResult) {

						return true;
					}
				}
			}

			// Bottom
			if (curPoint.y > 0) {

				nextPoint = new Point(curPoint.x, curPoint.y - 1);

				if (mBalls[curPoint.x][curPoint.y - 1] == 0
						&& !prevPath.contains(nextPoint)) {

					bResult = checkCanStepToCursorPos(nextPoint, dstPoint,
							prevPath);

					if (bResult) {

						return true;
					}
				}
			}

			// Top
			if (curPoint.y < mLinesCount - 1) {

				nextPoint = new Point(curPoint.x, curPoint.y + 1);

				if (mBalls[curPoint.x][curPoint.y + 1] == 0
						&& !prevPath.contains(nextPoint)) {

					bResult = checkCanStepToCursorPos(nextPoint, dstPoint,
							prevPath);

					if (bResult) {

						return true;
					}
				}
			}
		}

		return bResult;
	}

	/**
	 * For each color, a tile of that color or a universal ball starts a run in a direction only
	 * when the tile before it is not exactly that color. Runs of at least mWinLineMinBallCount are
	 * scored and cleared before the next color, so a universal ball used by one color is gone for
	 * later colors. Returns true if anything burst.
	 */
	private boolean checkWinLines() {

		boolean bResult = false;
		ArrayList<Point> winLines = new ArrayList<Point>();
		ArrayList<Point> winLine = new ArrayList<Point>();

		for (int nColor = 1; nColor <= mBallColorsCount; nColor++) {

			winLines.clear();

			for (int nX = 0; nX < mLinesCount; nX++) {

				for (int nY = 0; nY < mLinesCount; nY++) {

					if((mBalls[nX][nY] == nColor) || (mBalls[nX][nY] == GraphicsBall.UNIVERSAL_BALL_TILE_VALUE)){
						
						// Vertical
						if (nY == 0 || (mBalls[nX][nY - 1] != nColor)) {
	
							int nLength = getLinesLength(nX, nY, nColor, 0, 1, winLine);
	
							if (nLength >= mWinLineMinBallCount) {
	
								// Overlapping lines can add the same tile twice; it scores once.
								winLines.addAll(winLine);
							}
						}
	
						// Horizontal
						if (nX == 0 || (mBalls[nX - 1][nY] != nColor)) {
	
							int nLength = getLinesLength(nX, nY, nColor, 1, 0, winLine);
	
							if (nLength >= mWinLineMinBallCount) {
	
								winLines.addAll(winLine);
							}
						}
	
						// Diagonal (Top right - bottom left)
						if (nX == 0
								|| nY == 0
								|| (mBalls[nX - 1][nY - 1] != nColor)) {
	
							int nLength = getLinesLength(nX, nY, nColor, 1, 1, winLine);
	
							if (nLength >= mWinLineMinBallCount) {
	
								winLines.addAll(winLine);
							}
						}
	
						// Diagonal (Top left - Bottom right)
						if (nX == mLinesCount - 1
								|| nY == 0
								|| (mBalls[nX + 1][nY - 1] != nColor)) {
	
							int nLength = getLinesLength(nX, nY, nColor, -1, 1, winLine);
	
							if (nLength >= mWinLineMinBallCount) {
	
								winLines.addAll(winLine);
							}
						}
					}
				}
			}

			if (winLines.size() != 0) {

				bResult = true;

				invokeBallsBurstEvent();
				// Score equals the number of balls removed, so a tile shared by crossing
				// lines counts once.
				addScoreValue(new HashSet<Point>(winLines).size());

				// remove(Object) drops the first equal Point, so duplicates go one at a time;
				// clearing the same tile twice is harmless.
				while (winLines.size() != 0) {

					Point ballPos = winLines.get(0);
					setTileValue(ballPos.x, ballPos.y, (byte) 0);
					winLines.remove(ballPos);
				}
			}
		}

		// If only bomb tiles or nothing remain, the computer places new balls at once.
		if(getBallsCount(false) == 0)
			stepByAI();
		
		// Freed tiles can be queued again.
		fillNextStepsQueue();

		return bResult;
	}

	/**
	 * Walks from (nX, nY) in steps of (nDX, nDY) while tiles stay on the board and match nColor or
	 * the universal ball, collecting points into completeLine, which is cleared first. Example:
	 * start (2, 3), direction (1, 0), matches at (3, 3) and (4, 3) but not (5, 3): returns 3. The
	 * start tile counts without being checked here.
	 */
	private int getLinesLength(int nX, int nY, int nColor, int nDX, int nDY,
			ArrayList<Point> completeLine) {

		int nLength = 1;

		completeLine.clear();

		Point currPoint = new Point(nX, nY);
		completeLine.add(new Point(currPoint));

		if (nDX != 0 || nDY != 0) {

			while (currPoint.x + nDX >= 0 && currPoint.x + nDX <= mLinesCount - 1
					&& currPoint.y + nDY >= 0 && currPoint.y + nDY <= mLinesCount - 1) {

				currPoint.x += nDX;
				currPoint.y += nDY;

				if ((mBalls[currPoint.x][ currPoint.y] == nColor)
						|| (mBalls[currPoint.x][ currPoint.y] == GraphicsBall.UNIVERSAL_BALL_TILE_VALUE)) {

					completeLine.add(new Point(currPoint));
					nLength++;
				} else {

					break;
				}
			}
		}

		return nLength;
	}

	private void addScoreValue(int nBallsCount) {

		mScore += nBallsCount;
		invokeScoreChangedEvent();
	}

	private void saveDataContextForUndo() {

		fillBalls(mBallsPrev, mBalls);
		fillNextStepsQueue(mNextStepsQueuePrev, mNextStepsQueue);
		mScorePrev = mScore;
		mUndoAllow = true;
		
		invokeUndoCommandStatusChangedEvent();
	}

	/**
	 * Drops history entries from the end up to and including the last UserStep, so the move and
	 * the AI step it caused are forgotten, then copies the snapshot back and clears the selection.
	 */
	private boolean restoreDataContextForUndo() {

		boolean bResult = false;

		if (mUndoAllow && mBalls != null && mNextStepsQueue != null) {
			
			Step step;
			ListIterator<Step> iterator = _gameHistory.Steps.listIterator(_gameHistory.Steps.size());
			
			while(iterator.hasPrevious()){
				
				step = iterator.previous();
				iterator.remove();
				if(step.getClass().equals(UserStep.class))
					break;
			}

			fillBalls(mBalls, mBallsPrev);
			fillNextStepsQueue(mNextStepsQueue, mNextStepsQueuePrev);
			mScore = mScorePrev;
			mSelectedBallPos.x = -1;
			mSelectedBallPos.y = -1;
			mUndoAllow = false;
			bResult = true;

			invokeUndoCommandStatusChangedEvent();
			invokeNextStepsQueueChangedEvent();
		}

		return bResult;
	}

	/**
	 * Copies row by row with clones, so the two grids share no rows afterwards.
	 */
	private void fillBalls(byte[][] dstBalls, byte[][] srcBalls) {

		for (int i = 0; i < srcBalls.length; i++) {

			dstBalls[i] = srcBalls[i].clone();
		}
	}

	private void fillNextStepsQueue(LinkedList<StepInfo> dstQueue,
			LinkedList<StepInfo> srcQueue) {

		dstQueue.clear();
		StepInfo queueStep;

		for (int i = 0; i < srcQueue.size(); i++) {

			queueStep = srcQueue.get(i);
			dstQueue.add(new StepInfo(queueStep));
		}
	}
	
	/* ***** Private methods - Game listener events ***** */

	private void invokeBeforeFireCompletedEvent() {

		if (mGameListener != null)
			mGameListener.onBeforeFireCompleted();
	}

	private void invokeAfterFireCompletedEvent() {

		if (mGameListener != null)
			mGameListener.onAfterFireCompleted();
	}

	private void invokeCantStepToCursorPosEvent() {

		if (mGameListener != null)
			mGameListener.onCantStepToCursorPos();
	}

	private void invokeBeforeStepByAICompletedEvent(){
		
		if (mGameListener != null)
			mGameListener.onBeforeStepByAICompleted();		
	}

	private void invokeAfterStepByAICompletedEvent(){
		
		if (mGameListener != null)
			mGameListener.onAfterStepByAICompleted();		
	}

	private void invokeBallsCountChangedEvent() {

		if (mGameListener != null)
			mGameListener.onBallsCountChanged();
	}

	private void invokeScoreChangedEvent() {

		if (mGameListener != null)
			mGameListener.onScoreChanged();
	}

	private void invokeUndoCommandEvent() {

		if (mGameListener != null)
			mGameListener.onUndoCommand();
	}

	private void invokeUndoCommandStatusChangedEvent() {
		
		if (mGameListener != null)
			mGameListener.onUndoCommandStatusChanged();
	}

	private void invokeNextStepsQueueChangedEvent() {

		if (mGameListener != null)
			mGameListener.onNextStepsQueueChanged();
	}

	private void invokeBombBoomEvent() {

		if (mGameListener != null)
			mGameListener.onBombBoom();
	}

	private void invokeBallsBurstEvent() {
		
		if (mGameListener != null)
			mGameListener.onBallsBurst();
	}

	/**
	 * Stores the final score, notifies, then drops the listener, so later events, a second game
	 * over included, reach no one until setGameListener is called again.
	 */
	private void invokeGameOverEvent() {
		
		_gameHistory.PlayerScore.Score = mScore;
		
		if (mGameListener != null)
			mGameListener.onGameOver(_gameHistory);
		
		mGameListener = null;
	}
}
