/*
 * Receives a custom game's board size, color count, win length and special-ball switches.
 */
package com.melrizo.android.games.Lines.Interfaces;

public interface CustomGameSettingsListener {
    public void onStartCustomGame(int rowCount, int ballColors, int ballsForWin,
                                  boolean allowBombBall, boolean allowUniversalBall);
}
