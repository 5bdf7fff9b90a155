/*
 * Read-only holder for the rules of one game: the board side in tiles, the number of ball colours,
 * the shortest run that counts as a line, and whether bomb and universal balls may appear. Fields
 * are set only in the constructor.
 */
package com.melrizo.android.games.Lines.Core;

public class GameSettings {
	private int mLinesCount;
	private int mBallColorsCount;
	private int mWinLineMinBallCount;
	private boolean mAllowBombBall;
	private boolean mAllowUniversalBall;
	
	/**
	 * Stores the arguments as given with no range checks, so callers must pass values the game can
	 * use.
	 */
	public GameSettings(int linesCount, int ballColorsCount,
			int winLineMinBallCount, boolean allowBombBall,
			boolean allowUniversalBall) {
		super();
		mLinesCount = linesCount;
		mBallColorsCount = ballColorsCount;
		mWinLineMinBallCount = winLineMinBallCount;
		mAllowBombBall = allowBombBall;
		mAllowUniversalBall = allowUniversalBall;
	}

	public int getLinesCount() {
		return mLinesCount;
	}

	public int getBallColorsCount() {
		return mBallColorsCount;
	}

	public int getWinLineMinBallCount() {
		return mWinLineMinBallCount;
	}

	public boolean isAllowBombBall() {
		return mAllowBombBall;
	}

	public boolean isAllowUniversalBall() {
		return mAllowUniversalBall;
	}
}
