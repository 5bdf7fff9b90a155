/*
 * Drives MainActivity end to end under Robolectric through GameScreen, which starts the activity,
 * advances the main looper and taps, clicks or keys the real views. Each test sets the board and
 * drop queue straight on the LinesCore, acts as a player would, then checks the core's state, the
 * on-screen text, drawn pixels, sounds played through SoundManager's pool, vibration, dialogs,
 * toasts and started activities or services. Drops, bursts and blasts only finish once idle
 * advances the looper clock, so checks before and after an idle see different stages of one move.
 * Board arguments are x, y, value triples; 102 and 100 are bomb stages, 110 a queued bomb and 120
 * a universal ball.
 */
package com.melrizo.android.games.Lines;

import static com.melrizo.android.games.Lines.GameScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrizo.android.games.Lines.Core.LinesCore;
import com.melrizo.android.games.Lines.Core.StepInfo;
import com.melrizo.android.games.Lines.Dialogs.AboutDialog;
import com.melrizo.android.games.Lines.Dialogs.CustomGameSettingsDialog;
import com.melrizo.android.games.Lines.RestData.GameHistory;
import com.melrizo.android.games.Lines.Services.BackgroundSoundService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes draw() paint real pixels, which the preview and tile colour checks
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * The length in milliseconds that the shadow Vibrator last recorded, so 100 means one 100 ms
	 * buzz.
	 */
	private long vibration(GameScreen s) {
		return shadowOf((Vibrator) s.activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private String string(GameScreen s, int id) {
		return s.activity.getString(id);
	}

	/**
	 * 6 lines, 5 colours and 4 in a row are the settings that level menu item 1 starts, so a first
	 * launch starts that level.
	 */
	@Test
	public void firstLaunchShowsExpertGameWithThreeBalls() {
		GameScreen s = new GameScreen();
		LinesCore core = s.core();
		assertEquals(6, core.getLinesCount());
		assertEquals(5, core.getBallColorsCount());
		assertEquals(4, core.getWinLineMinBallCount());
		assertEquals(3, core.getBallsCount());
		assertEquals(new Point(-1, -1), core.getSelectedBallPos());
		assertEquals("3", s.text(R.id.txt_balls_value));
		assertEquals("0", s.text(R.id.txt_score_value));
		assertEquals(string(s, R.string.main_activity_mode_button_1_label), s.text(R.id.btn_mode));
		// In the first mode the preview draws its balls in the UNKNOWN grey, not in their colours.
		assertEquals(UNKNOWN, s.preview(0));
		// Undo stays hidden until a move has been made.
		assertEquals(View.INVISIBLE, s.view(R.id.btn_undo).getVisibility());
		assertEquals(View.VISIBLE, s.view(R.id.ad_mob_view).getVisibility());
	}

	@Test
	public void tapSelectsThenMovesAndThreeBallsDrop() throws Exception {
		GameScreen s = new GameScreen();
		s.board(0, 0, 1);
		s.queue(5, 5, 2, 5, 4, 3, 4, 5, 4);
		// A touch halfway into the margin left of the board, at row 0's height, must not select
		// the ball at (0,0).
		s.touch(s.boardLeft() / 2, s.tileCentre(0, 0).y);
		assertEquals(new Point(-1, -1), s.core().getSelectedBallPos());

		s.tap(0, 0);
		assertEquals(new Point(0, 0), s.core().getSelectedBallPos());
		// The move lands at once, so right after it only the moved ball is on the board and the
		// count reads 1.
		s.tap(3, 3);
		assertEquals(1, s.core().getTileValue(3, 3));
		assertEquals(0, s.core().getTileValue(0, 0));
		assertTrue(played(R.raw.step));
		assertEquals(1, s.core().getBallsCount());

		// After 100 ms the three queued drops have landed, 1 + 3 = 4, and (5,5) holds colour 2
		// from the first queue triple.
		idle(100);
		assertEquals(4, s.core().getBallsCount());
		assertEquals(2, s.core().getTileValue(5, 5));
		assertEquals("4", s.text(R.id.txt_balls_value));
		assertEquals(View.VISIBLE, s.view(R.id.btn_undo).getVisibility());
	}

	@Test
	public void dpadMovesCursorAndCentreActsAsTap() {
		GameScreen s = new GameScreen();
		s.board(0, 0, 1);
		s.queue(5, 5, 2, 5, 4, 3, 4, 5, 4);
		// The board view needs focus for the dispatched key events to reach it.
		s.view(R.id.game_area_view_ctrl).requestFocusFromTouch();
		// The cursor starts on (0,0), so the centre key selects the ball there as a tap would.
		s.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(new Point(0, 0), s.core().getSelectedBallPos());
		s.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		s.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		s.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Two steps right and one down from (0,0) put the cursor on (2,1), where the next centre
		// press moves the ball.
		assertEquals(new Point(2, 1), s.core().getCursorPos());
		s.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, s.core().getTileValue(2, 1));
	}

	@Test
	public void blockedMoveAndBombBeepAndVibrate() throws Exception {
		GameScreen s = new GameScreen();
		// The ball at (0,0) is walled in by (1,0) and (0,1), so no path reaches (3,3); (5,5) holds
		// a bomb.
		s.board(0, 0, 1, 1, 0, 2, 0, 1, 3, 5, 5, 102);
		s.move(0, 0, 3, 3);
		assertEquals(1, s.core().getTileValue(0, 0));
		assertEquals(0, s.core().getTileValue(3, 3));
		assertTrue(played(R.raw.beep));
		// A blocked move both beeps and buzzes for 100 ms.
		assertEquals(100, vibration(s));

		shadowOf(soundPool()).clearPlayed();
		// A bomb can't be moved either: it stays on (5,5), beeps, and no drops follow, so the four
		// balls set are still all there.
		s.move(5, 5, 5, 4);
		assertEquals(102, s.core().getTileValue(5, 5));
		assertEquals(0, s.core().getTileValue(5, 4));
		assertTrue(played(R.raw.beep));
		assertEquals(4, s.core().getBallsCount());
	}

	@Test
	public void lineBurstsScoresAndNoBallsDrop() throws Exception {
		GameScreen s = new GameScreen();
		// Row 0 holds colour 1 at x 0 to 2, and moving the colour 1 ball from (3,2) to (3,0) makes
		// four in a row, the win length.
		s.board(0, 0, 1, 1, 0, 1, 2, 0, 1, 3, 2, 1, 5, 5, 2);
		s.move(3, 2, 3, 0);
		idle(100);
		// The four balls burst and score 4, and no balls drop after a burst, so only the (5,5)
		// ball is left.
		assertEquals(1, s.core().getBallsCount());
		assertEquals(4, s.core().getScore());
		assertEquals("4", s.text(R.id.txt_score_value));
		assertTrue(played(R.raw.pop));

		// a line that the dropped balls complete bursts too
		s.board(0, 0, 1, 1, 0, 1, 2, 0, 1, 5, 5, 2);
		// The first queued drop puts colour 1 on (3,0) and completes the row. That is 4 set balls
		// plus 3 drops, less 4 burst, so 3 remain, and the score goes from 4 to 8 because board()
		// leaves the score alone.
		s.queue(3, 0, 1, 5, 3, 3, 4, 5, 4);
		s.move(5, 5, 4, 4);
		idle(500);
		assertEquals(3, s.core().getBallsCount());
		assertEquals(0, s.core().getTileValue(3, 0));
		assertEquals(8, s.core().getScore());
	}

	@Test
	public void undoBringsBackBoardQueueAndScoreOnce() throws Exception {
		GameScreen s = new GameScreen();
		s.board(0, 0, 1, 2, 2, 3);
		s.core().setScore(7);
		// Four steps are queued but one move drops only three, so 2 + 3 = 5 balls and the fourth
		// step (0,5) stays queued.
		s.queue(5, 5, 2, 5, 4, 3, 4, 5, 4, 0, 5, 5);
		s.move(0, 0, 3, 0);
		idle(500);
		assertEquals(5, s.core().getBallsCount());

		s.click(R.id.btn_undo);
		assertEquals(1, s.core().getTileValue(0, 0));
		assertEquals(0, s.core().getTileValue(3, 0));
		// Undo brings back the two balls, the score of 7 and all four queue steps, with (5,5)
		// first again.
		assertEquals(2, s.core().getBallsCount());
		assertEquals(7, s.core().getScore());
		assertEquals(4, s.core().getNextStepsQueueAll().size());
		assertEquals(5, s.core().getNextStepsQueueAll().get(0).mPosX);
		assertTrue(played(R.raw.stepback));
		assertEquals(100, vibration(s));
		// Only one move can be undone: the button hides and a second core undo returns false.
		assertEquals(View.INVISIBLE, s.view(R.id.btn_undo).getVisibility());
		assertFalse(s.core().undo());
	}

	@Test
	public void modeCyclesThroughThreePreviews() {
		GameScreen s = new GameScreen();
		s.board(0, 0, 1);
		// Six queued steps: the first three have colours 1, 5 and 3, the next three 6, 2 and 4,
		// and the first lands on (2,2).
		s.queue(2, 2, 1, 3, 3, 5, 4, 4, 3, 1, 4, 6, 2, 4, 2, 3, 4, 4);
		Point tile = s.tileCentre(2, 2);

		s.click(R.id.btn_mode);
		assertEquals(string(s, R.string.main_activity_mode_button_2_label), s.text(R.id.btn_mode));
		// The second mode draws the first three queued colours in the preview but leaves board
		// tile (2,2) plain.
		assertEquals(COLOURS[1], s.preview(0));
		assertEquals(COLOURS[3], s.preview(2));
		assertEquals(TILE, s.pixel(R.id.game_area_view_ctrl, tile.x, tile.y));

		// A click on the preview also steps the mode on. The third mode draws the first queued
		// ball on its tile and moves the preview on to steps four to six, colours 6 and 4 at its
		// ends.
		s.click(R.id.balls_preview_ctrl);
		assertEquals(string(s, R.string.main_activity_mode_button_3_label), s.text(R.id.btn_mode));
		assertEquals(COLOURS[1], s.pixel(R.id.game_area_view_ctrl, tile.x, tile.y));
		assertEquals(COLOURS[6], s.preview(0));
		assertEquals(COLOURS[4], s.preview(2));

		// A third click wraps round to the first mode, where colours are hidden again.
		s.click(R.id.btn_mode);
		assertEquals(string(s, R.string.main_activity_mode_button_1_label), s.text(R.id.btn_mode));
		assertEquals(UNKNOWN, s.preview(0));
		assertEquals(TILE, s.pixel(R.id.game_area_view_ctrl, tile.x, tile.y));
	}

	/**
	 * Picks an item from the level menu; the draw lays the views out so later taps and pixels land
	 * where expected.
	 */
	private void chooseLevel(GameScreen s, int item) {
		s.click(R.id.btn_level);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, shadowOf(menu).getItems().length);
		shadowOf(menu).clickOnItem(item);
		s.draw();
	}

	@Test
	public void levelMenuStartsNoviceExpertMasterOrOpensCustom() {
		GameScreen s = new GameScreen();
		// The row index equals the menu item: lines, colours and win length. Going from item 2
		// down means each choice changes the board size.
		int[][] levels = { { 4, 4, 3 }, { 6, 5, 4 }, { 8, 6, 5 } };
		for (int level = 2; level >= 0; level--) {
			chooseLevel(s, level);
			assertEquals(levels[level][0], s.core().getLinesCount());
			assertEquals(levels[level][1], s.core().getBallColorsCount());
			assertEquals(levels[level][2], s.core().getWinLineMinBallCount());
			assertEquals(3, s.core().getBallsCount());
		}
		chooseLevel(s, 3);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomGameSettingsDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void customGameStartsChosenSettingsOrWarnsOnTooLongLine() {
		GameScreen s = new GameScreen();
		chooseLevel(s, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.seek_bar_lines_count)).setProgress(2);
		((SeekBar) dialog.findViewById(R.id.seek_bar_colors_count)).setProgress(5);
		((SeekBar) dialog.findViewById(R.id.seek_bar_win_lines_length)).setProgress(6);
		// By these numbers a lines progress of 2 shows 7 lines and a win length progress of 6
		// shows 9.
		assertEquals("7", ((TextView) dialog.findViewById(R.id.txt_lines_count_value)).getText().toString());
		assertEquals("9", ((TextView) dialog.findViewById(R.id.txt_win_lines_length_value)).getText().toString());
		dialog.findViewById(R.id.btn_start_game).performClick();
		// A win line of 9 can't fit on 7 lines, so a toast warns, the dialog stays open and the
		// running 6-line game is kept.
		assertTrue(ShadowToast.showedCustomToast(string(s, R.string.custom_game_settings_dialog_toast_error),
				R.id.toast_layout_text));
		assertTrue(dialog.isShowing());
		assertEquals(6, s.core().getLinesCount());

		((SeekBar) dialog.findViewById(R.id.seek_bar_win_lines_length)).setProgress(2);
		((CheckBox) dialog.findViewById(R.id.check_allow_bomb_ball)).setChecked(true);
		// Win length progress 2 gives 5 and colours progress 5 gives 6; with these the game starts
		// and the dialog closes.
		dialog.findViewById(R.id.btn_start_game).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(7, s.core().getLinesCount());
		assertEquals(6, s.core().getBallColorsCount());
		assertEquals(5, s.core().getWinLineMinBallCount());
		assertTrue(s.core().isAllowBombBall());
		assertFalse(s.core().isAllowUniversalBall());
	}

	@Test
	public void resetAsksThenStartsSameSettingsOnlyOnYes() {
		GameScreen s = new GameScreen();
		// Item 0 starts 4 lines with 3 in a row, which a reset must keep.
		chooseLevel(s, 0);
		s.core().setScore(9);
		LinesCore before = s.core();

		s.click(R.id.btn_reset);
		// The reset only happens on yes; a no keeps the very same core object.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertSame(before, s.core());

		s.click(R.id.btn_reset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The short idle lets the reset run, after which a new core has score 0 and the same
		// settings.
		idle(10);
		assertNotSame(before, s.core());
		assertEquals(0, s.core().getScore());
		assertEquals(4, s.core().getLinesCount());
		assertEquals(3, s.core().getWinLineMinBallCount());
	}

	@Test
	public void aboutOpensItsDialog() {
		GameScreen s = new GameScreen();
		s.click(R.id.btn_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		assertTrue(about.isShowing());
		// The about dialog shows the version string from resources.
		assertEquals(string(s, R.string.app_version),
				((TextView) about.findViewById(R.id.txt_about_version)).getText().toString());
	}

	@Test
	public void bombsAndUniversalBallsComeWithScoreAndBlastTheirArea() throws Exception {
		GameScreen s = new GameScreen();
		chooseLevel(s, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.seek_bar_colors_count)).setProgress(4);
		((CheckBox) dialog.findViewById(R.id.check_allow_bomb_ball)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.check_allow_universal_ball)).setChecked(true);
		// The custom game has colours progress 4, bombs and universal balls on; the idle lets its
		// first drop finish.
		dialog.findViewById(R.id.btn_start_game).performClick();
		idle(500);
		s.draw();

		// A bomb at its last stage, 100, sits on (2,2) with balls on (1,1) and (3,3) beside it;
		// (4,4) is two tiles away.
		s.board(2, 2, 100, 1, 1, 1, 3, 3, 2, 0, 4, 3, 4, 4, 4);
		// A score of 50 before the move is enough that the refilled queue holds one bomb (110) and
		// one universal ball (120).
		s.core().setScore(50);
		s.queue(4, 0, 1, 4, 1, 2, 4, 2, 3);
		// The move to (0,2) sets off the bomb, which clears its neighbours but not (4,4).
		s.move(0, 4, 0, 2);
		idle(500);
		assertTrue(played(R.raw.explode));
		assertEquals(0, s.core().getTileValue(1, 1));
		assertEquals(0, s.core().getTileValue(2, 2));
		assertEquals(0, s.core().getTileValue(3, 3));
		assertEquals(4, s.core().getTileValue(4, 4));
		int bombs = 0, universals = 0;
		for (StepInfo step : s.core().getNextStepsQueueAll()) {
			bombs += step.mBallColor == 110 ? 1 : 0;
			universals += step.mBallColor == 120 ? 1 : 0;
		}
		assertEquals(1, bombs);
		assertEquals(1, universals);
	}

	@Test
	public void fullBoardWithScoreOpensScoreScreenThenNewGame() {
		GameScreen s = new GameScreen();
		// fillBoard leaves no free tile with a score of 5, which ends the game.
		s.fillBoard(5);

		Intent score = shadowOf(s.activity).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
		// The score screen gets level 1, the level that starts 6 lines, and the score 5.
		assertEquals(1, score.getIntExtra(ScoreActivity.GAME_LEVEL, -1));
		assertEquals(5, score.getIntExtra(ScoreActivity.RESULT_SCORE, -1));
		// The ended game's history is logged under the GameHistory tag as Base64; the last entry
		// is decoded and read back.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameHistory");
		GameHistory history = GameHistory.FromByteArray(Base64.decode(logs.get(logs.size() - 1).msg, Base64.DEFAULT));
		assertEquals(5, history.PlayerScore.Score);
		assertEquals(6, history.Settings.LinesCount);

		// Coming back from the score screen starts a new game with score 0 and three balls.
		s.controller.pause().stop().restart().start().resume();
		idle(1000);
		assertEquals(0, s.core().getScore());
		assertEquals(3, s.core().getBallsCount());
	}

	@Test
	public void fullBoardWithoutScoreLaughsThenRestartsSameSettings() throws Exception {
		GameScreen s = new GameScreen();
		// A full board with no score opens no score screen; it shows a toast, plays a laugh and
		// keeps all 36 balls in view.
		s.fillBoard(0);
		assertNull(shadowOf(s.activity).getNextStartedActivity());
		assertTrue(ShadowToast.showedCustomToast(string(s, R.string.main_activity_game_over), R.id.toast_layout_text));
		assertTrue(played(R.raw.laugh));
		assertEquals(36, s.core().getBallsCount());

		// The test sleeps in real time before idling; after that the same 6-line game has
		// restarted with three balls.
		Thread.sleep(2200);
		idle(10);
		assertEquals(3, s.core().getBallsCount());
		assertEquals(6, s.core().getLinesCount());
	}

	@Test
	public void pauseSavesWholeGameAndResumeRestoresIt() {
		GameScreen s = new GameScreen();
		chooseLevel(s, 2);
		idle(500);
		// Level 2 is 8 lines; (7,7) holds a universal ball and (3,3) a bomb at stage 102.
		s.board(0, 0, 1, 7, 7, 120, 3, 3, 102);
		s.queue(5, 5, 2, 5, 4, 3, 4, 5, 4, 1, 6, 6);
		s.move(0, 0, 0, 3);
		idle(500);
		// The tap selects the universal ball, and the mode click sets the second mode, so both
		// selection and mode must survive.
		s.tap(7, 7);
		s.click(R.id.btn_mode);
		s.core().setScore(12);

		s.controller.pause();
		SharedPreferences prefs = s.activity.getPreferences(Context.MODE_PRIVATE);
		// The saved values are copied so that the second pause can be checked against this
		// snapshot.
		Map<String, ?> saved = new HashMap<String, Object>(prefs.getAll());
		assertEquals(2, saved.get("CurrentLevel"));
		s.controller.stop().restart().start().resume();
		assertEquals(8, s.core().getLinesCount());
		assertEquals(120, s.core().getTileValue(7, 7));
		assertEquals(new Point(7, 7), s.core().getSelectedBallPos());
		assertEquals(12, s.core().getScore());
		assertTrue(s.core().isUndoAllow());
		assertEquals(string(s, R.string.main_activity_mode_button_2_label), s.text(R.id.btn_mode));

		s.controller.pause();
		// Saving the restored game writes the same values again, so the save and restore round
		// trip loses nothing.
		assertEquals(saved, prefs.getAll());
	}

	@Test
	public void backNeedsSecondPressWithinTwoSeconds() throws Exception {
		GameScreen s = new GameScreen();
		s.key(KeyEvent.KEYCODE_BACK);
		assertTrue(ShadowToast.showedCustomToast(string(s, R.string.main_activity_close_tip), R.id.toast_layout_text));
		assertFalse(s.activity.isFinishing());
		// After 2.2 s the first press no longer counts, so this press only shows the tip again; an
		// immediate third press finishes the activity.
		Thread.sleep(2200);
		s.key(KeyEvent.KEYCODE_BACK);
		assertFalse(s.activity.isFinishing());
		s.key(KeyEvent.KEYCODE_BACK);
		assertTrue(s.activity.isFinishing());
	}

	@Test
	public void soundsAndMusicRunOnlyWhileResumed() throws Exception {
		// A handler set before launch lets the test see whether the activity's own handler passes
		// crashes on.
		Throwable[] reported = new Throwable[1];
		Thread.UncaughtExceptionHandler before = (t, e) -> reported[0] = e;
		Thread.setDefaultUncaughtExceptionHandler(before);
		GameScreen s = new GameScreen();
		assertEquals(BackgroundSoundService.class.getName(),
				shadowOf(s.activity).getNextStartedService().getComponent().getClassName());
		assertNotNull(soundPool());
		// a crash stops the music and still reaches the handler that was there before
		RuntimeException crash = new RuntimeException();
		// The crash goes through whatever default handler the activity installed.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, reported[0]);
		assertEquals(BackgroundSoundService.class.getName(),
				shadowOf(s.activity).getNextStoppedService().getComponent().getClassName());
		s.controller.pause();
		assertEquals(BackgroundSoundService.class.getName(),
				shadowOf(s.activity).getNextStoppedService().getComponent().getClassName());
		// Pausing stops the music service and releases the sound pool, so the static pool field is
		// null.
		assertNull(soundPool());
		s.controller.stop().destroy();
		// Destroying the activity puts back the handler that was there before launch.
		assertSame(before, Thread.getDefaultUncaughtExceptionHandler());

		MediaPlayer[] music = new MediaPlayer[1];
		// Media info of 1000 ms lets the shadow player prepare, and the create listener captures
		// the service's player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music[0] = player);
		ServiceController<BackgroundSoundService> service = Robolectric.buildService(BackgroundSoundService.class).create();
		// Creating the service alone starts looping music; destroying it releases the player to
		// END.
		assertTrue(music[0].isLooping());
		assertTrue(music[0].isPlaying());
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music[0]).getState());
	}
}
