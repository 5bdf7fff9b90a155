/*
 * Callback for game events: queue, ball count, score and undo changes, bursts and bomb blasts,
 * before and after hooks around fire and the AI step, a refused move, and game over with its
 * GameHistory.
 */
package com.melrizo.android.games.Lines.Interfaces;

import com.melrizo.android.games.Lines.RestData.GameHistory;

public interface LinesGameListener {
    public void onNextStepsQueueChanged();
    public void onBallsCountChanged();
    public void onUndoCommandStatusChanged();
    public void onBallsBurst();
    public void onBombBoom();
    public void onScoreChanged();
    public void onUndoCommand();
    public void onGameOver(GameHistory gameHistory);
    public void onBeforeFireCompleted();
    public void onAfterFireCompleted();
    public void onBeforeStepByAICompleted();
    public void onAfterStepByAICompleted();
    public void onCantStepToCursorPos();
}
