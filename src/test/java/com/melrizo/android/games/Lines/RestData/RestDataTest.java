/*
 * Round-trip and rejection tests for the RestData byte formats, run as plain JUnit. Each type's
 * ToByteArray output passed to its FromByteArray must give the same fields back, including
 * GameHistory and GameScore, which nest GameSettings, Score and step records. Short or malformed
 * arrays must give null, not a half-read object.
 */
package com.melrizo.android.games.Lines.RestData;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class RestDataTest {

	private static GameSettings settings() {
		GameSettings settings = new GameSettings();
		settings.LinesCount = 15;
		settings.BallColorsCount = 6;
		settings.WinLineMinBallCount = 9;
		settings.AllowBombBall = true;
		return settings;
	}

	private static Score score(String name, int points) {
		Score score = new Score();
		score.Name = name;
		score.CountryID = 200;
		score.OSID = 3;
		score.Score = points;
		return score;
	}

	private static AIStep aiStep(BallColor... colours) {
		AIStep step = new AIStep();
		for (int i = 0; i < colours.length; i++) {
			BallPosition ball = new BallPosition();
			ball.Color = colours[i];
			// DstX falls and DstY rises with the index, so each ball has its own position: ball 1
			// reads back as (14, 1).
			ball.DstX = 15 - i;
			ball.DstY = i;
			step.Balls.add(ball);
		}
		return step;
	}

	private static void assertSameSettings(GameSettings expected, GameSettings actual) {
		// Bytes and fields are both compared; AllowUniversalBall is never set, so it must come
		// back false.
		assertArrayEquals(expected.ToByteArray(), actual.ToByteArray());
		assertEquals(15, actual.LinesCount);
		assertEquals(6, actual.BallColorsCount);
		assertEquals(9, actual.WinLineMinBallCount);
		assertTrue(actual.AllowBombBall);
		assertFalse(actual.AllowUniversalBall);
	}

	@Test
	public void everyFormatReadsBackWhatItWrote() {
		assertSameSettings(settings(), GameSettings.FromByteArray(settings().ToByteArray()));

		Score score = Score.FromByteArray(score("ann", 123456).ToByteArray());
		assertEquals("ann", score.Name);
		assertEquals(200, score.CountryID);
		assertEquals(3, score.OSID);
		assertEquals(123456, score.Score);

		// The four arguments come back as source x, source y, target x, target y.
		UserStep user = UserStep.FromByteArray(new UserStep(1, 2, 15, 4).ToByteArray());
		assertEquals(Arrays.asList(1, 2, 15, 4), Arrays.asList(user.SrcX, user.SrcY, user.DstX, user.DstY));

		AIStep ai = AIStep.FromByteArray(aiStep(BallColor.BOMB, BallColor.UNIVERSAL, BallColor.YELLOW).ToByteArray());
		assertEquals(3, ai.Balls.size());
		assertEquals(BallColor.UNIVERSAL, ai.Balls.get(1).Color);
		assertEquals(14, ai.Balls.get(1).DstX);
		assertEquals(1, ai.Balls.get(1).DstY);

		GameHistory history = new GameHistory();
		history.Settings = settings();
		history.PlayerScore = score("", 77);
		history.Steps.add(aiStep(BallColor.RED, BallColor.BLUE, BallColor.GREEN));
		history.Steps.add(new UserStep(0, 0, 3, 5));
		history.Steps.add(aiStep(BallColor.BROWN));
		GameHistory back = GameHistory.FromByteArray(history.ToByteArray());
		assertSameSettings(settings(), back.Settings);
		assertEquals(77, back.PlayerScore.Score);
		assertEquals(3, back.Steps.size());
		// The history keeps step order and kind, so the UserStep between two AIStep records reads
		// back as a UserStep.
		assertTrue(back.Steps.get(1) instanceof UserStep);
		assertEquals(5, ((UserStep) back.Steps.get(1)).DstY);
		assertEquals(BallColor.BROWN, ((AIStep) back.Steps.get(2)).Balls.get(0).Color);

		GameScore scores = new GameScore();
		scores.Settings = settings();
		scores.ScoreList.add(score("a", 1));
		scores.ScoreList.add(score("bob", 2));
		GameScore scoresBack = GameScore.FromByteArray(scores.ToByteArray());
		assertSameSettings(settings(), scoresBack.Settings);
		assertEquals(2, scoresBack.ScoreList.size());
		assertEquals("bob", scoresBack.ScoreList.get(1).Name);
		assertEquals(2, scoresBack.ScoreList.get(1).Score);
	}

	/**
	 * Drops the last less bytes to make a truncated array.
	 */
	private static byte[] cut(byte[] data, int less) {
		return Arrays.copyOf(data, data.length - less);
	}

	@Test
	public void shortOrMalformedInputGivesNull() {
		// A null array and a one-byte array both give null.
		assertNull(GameSettings.FromByteArray(null));
		assertNull(GameSettings.FromByteArray(new byte[] { 0x65 }));

		// A score missing its last byte is rejected, as is a seven-byte array starting 0x80.
		assertNull(Score.FromByteArray(cut(score("ann", 5).ToByteArray(), 1)));
		assertNull(Score.FromByteArray(new byte[] { (byte) 0x80, 0, 0, 0, 0, 0, 0 }));

		assertNull(UserStep.FromByteArray(new byte[] { 0x12, 0, 0 }));
		assertNull(UserStep.FromByteArray(new byte[] { 0x11, 0 }));

		assertNull(AIStep.FromByteArray(new byte[] { 0, 1, 0 }));
		assertNull(AIStep.FromByteArray(cut(aiStep(BallColor.RED, BallColor.BLUE).ToByteArray(), 1)));

		GameHistory history = new GameHistory();
		history.Steps.add(new UserStep(1, 1, 2, 2));
		byte[] data = history.ToByteArray();
		assertNull(GameHistory.FromByteArray(cut(data, 1)));
		// Overwriting the byte three from the end with 0x13 also makes the history unreadable.
		data[data.length - 3] = 0x13;
		assertNull(GameHistory.FromByteArray(data));

		GameScore scores = new GameScore();
		scores.ScoreList.add(score("a", 1));
		// A score list two bytes short gives null.
		assertNull(GameScore.FromByteArray(cut(scores.ToByteArray(), 2)));
	}
}
