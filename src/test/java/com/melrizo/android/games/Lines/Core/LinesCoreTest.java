package com.melrizo.android.games.Lines.Core;

import static org.junit.Assert.*;
import static com.melrizo.android.games.Lines.GameScreen.*;

import android.graphics.Point;

import java.lang.reflect.Method;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules underneath the jobs, on LinesCore as MainActivity drives it. */
@RunWith(RobolectricTestRunner.class)
public class LinesCoreTest {

	private static LinesCore core(int lines, boolean bombs) {
		LinesCore core = new LinesCore(lines, 5, 4, bombs, false);
		idle(500);
		return core;
	}

	/** Selects a ball and fires at the target, as a tap on each does. */
	private static void move(LinesCore core, int fromX, int fromY, int toX, int toY) {
		core.setCursorPos(new Point(fromX, fromY));
		core.fire();
		core.setCursorPos(new Point(toX, toY));
		core.fire();
	}

	@Test
	public void pathGoesAroundWallsThroughTheirGapOnly() {
		LinesCore core = core(6, false);
		board(core, 0, 0, 1, 2, 0, 2, 2, 1, 3, 2, 2, 2, 2, 3, 3, 2, 4, 2);
		move(core, 0, 0, 4, 0);
		assertEquals(1, core.getTileValue(4, 0));
		idle(500);

		board(core, 0, 0, 1, 2, 0, 2, 2, 1, 3, 2, 2, 2, 2, 3, 3, 2, 4, 2, 2, 5, 3);
		move(core, 0, 0, 4, 0);
		assertEquals(1, core.getTileValue(0, 0));
		assertEquals(0, core.getTileValue(4, 0));
	}

	/** Sets the board, moves a ball into place and returns the points that the burst scored. */
	private static int burst(LinesCore core, int fromX, int fromY, int toX, int toY, int... balls) {
		board(core, balls);
		core.setScore(0);
		move(core, fromX, fromY, toX, toY);
		idle(100);
		int score = core.getScore();
		idle(400);
		return score;
	}

	@Test
	public void linesBurstInEveryDirectionAndScoreTheBallsRemoved() {
		LinesCore core = core(6, false);
		// column
		assertEquals(4, burst(core, 1, 3, 0, 3, 0, 0, 1, 0, 1, 1, 0, 2, 1, 1, 3, 1));
		// an emptied board gets its next balls at once
		assertEquals(3, core.getBallsCount());
		// diagonal down to the right
		assertEquals(4, burst(core, 3, 4, 3, 3, 0, 0, 2, 1, 1, 2, 2, 2, 2, 3, 4, 2));
		// diagonal down to the left
		assertEquals(4, burst(core, 1, 3, 0, 3, 3, 0, 3, 2, 1, 3, 1, 2, 3, 1, 3, 3));
		// a universal ball stands for the colour, here at the start of a run of five
		assertEquals(5, burst(core, 4, 1, 4, 0, 0, 0, 120, 1, 0, 4, 2, 0, 4, 3, 0, 4, 4, 1, 4));
		// crossing lines share one ball, which scores once
		assertEquals(7, burst(core, 4, 4, 3, 2, 0, 2, 5, 1, 2, 5, 2, 2, 5,
				3, 0, 5, 3, 1, 5, 3, 3, 5, 4, 4, 5));
		// three in a row is short of four
		queue(core, 5, 4, 2, 4, 5, 3, 4, 4, 2);
		assertEquals(0, burst(core, 5, 5, 2, 0, 0, 0, 1, 1, 0, 1, 5, 5, 1));
		assertEquals(1, core.getTileValue(2, 0));
	}

	@Test
	public void bombCountsDownThenBlastsItsAreaAndSetsOffBombsInIt() throws Exception {
		LinesCore core = core(8, true);
		board(core, 1, 1, 102, 3, 3, 1, 6, 0, 1);
		int[][] drops = { { 0, 7, 2, 1, 7, 3, 2, 7, 2 }, { 3, 7, 3, 4, 7, 2, 5, 7, 3 }, { 7, 0, 2, 7, 1, 3, 7, 2, 2 } };
		int[] stages = { 101, 100, 0 };
		for (int turn = 0; turn < 3; turn++) {
			if (turn == 2)
				core.setTileValue(2, 2, (byte) 102);
			queue(core, drops[turn]);
			move(core, 6, turn, 6, turn + 1);
			idle(500);
			assertEquals(stages[turn], core.getTileValue(1, 1));
		}
		assertEquals(0, core.getTileValue(2, 2));
		assertEquals(0, core.getTileValue(3, 3));
		assertEquals(1, core.getTileValue(6, 3));

		// the n-th bomb is rolled once the score reaches 50 * n
		Method roll = LinesCore.class.getDeclaredMethod("getRandomNextStep", boolean.class);
		roll.setAccessible(true);
		for (int score : new int[] { 99, 100 }) {
			core.setScore(score);
			assertEquals(110, ((StepInfo) roll.invoke(core, true)).mBallColor);
			assertNotEquals(110, ((StepInfo) roll.invoke(core, true)).mBallColor);
		}
	}

	@Test
	public void moveOntoQueuedTileMovesThatDropKeepingPreviewColours() {
		LinesCore core = core(6, false);
		board(core, 0, 0, 1);
		queue(core, 2, 0, 2, 5, 5, 3, 4, 5, 4);
		move(core, 0, 0, 2, 0);
		LinkedList<StepInfo> queue = core.getNextStepsQueueAll();
		assertEquals(2, queue.get(0).mBallColor);
		assertEquals(3, queue.get(1).mBallColor);
		assertEquals(4, queue.get(2).mBallColor);
		for (int i = 0; i < queue.size(); i++) {
			assertEquals(0, core.getTileValue(queue.get(i).mPosX, queue.get(i).mPosY));
			for (int j = 0; j < i; j++)
				assertFalse(queue.get(i).mPosX == queue.get(j).mPosX && queue.get(i).mPosY == queue.get(j).mPosY);
		}
	}

	@Test
	public void undoAfterBurstBringsBackBoardAndScore() {
		LinesCore core = core(6, false);
		board(core, 0, 0, 1, 1, 0, 1, 2, 0, 1, 3, 2, 1, 5, 5, 2);
		core.setScore(7);
		move(core, 3, 2, 3, 0);
		idle(100);
		assertEquals(11, core.getScore());
		assertTrue(core.undo());
		assertEquals(7, core.getScore());
		assertEquals(5, core.getBallsCount());
		assertEquals(1, core.getTileValue(3, 2));
		assertEquals(0, core.getTileValue(3, 0));
	}
}
