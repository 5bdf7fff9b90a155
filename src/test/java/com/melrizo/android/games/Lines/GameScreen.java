package com.melrizo.android.games.Lines;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melrizo.android.games.Lines.Core.LinesCore;
import com.melrizo.android.games.Lines.Core.StepInfo;
import com.melrizo.android.games.Lines.Sound.SoundManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: MainActivity as Robolectric starts it, with the screen's own views to act on. */
public class GameScreen {
	/** Ball colours of the placeholder art, by tile value 1 to 6. */
	static final int[] COLOURS = { 0, 0xFF1E40FF, 0xFF8B4513, 0xFF20A020, 0xFF8020A0, 0xFFE02020, 0xFFF0D000 };
	static final int UNKNOWN = 0xFF707070;
	static final int TILE = 0xFFD0D4D8;

	final ActivityController<MainActivity> controller;
	final MainActivity activity;

	GameScreen() {
		controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		activity = controller.get();
		idle(1000);
		draw();
	}

	LinesCore core() {
		return activity.LinesCore;
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	Bitmap draw() {
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		return picture;
	}

	/** The colour drawn at a point of a view. */
	int pixel(int id, int x, int y) {
		int[] at = new int[2];
		view(id).getLocationInWindow(at);
		return draw().getPixel(at[0] + x, at[1] + y);
	}

	/** The colour in the middle of the i-th ball of the preview, laid out as NextBallsView does. */
	int preview(int i) {
		View v = view(R.id.balls_preview_ctrl);
		int w = v.getWidth(), h = v.getHeight();
		int side = w > h * 3 ? h : w / 3;
		int gap = w > h * 3 ? (w - side * 3) / 2 : 0;
		int top = w > h * 3 ? 0 : (h - side) / 2;
		return pixel(R.id.balls_preview_ctrl, i * (side + gap) + side / 2, top + side / 2);
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void click(int id) {
		view(id).performClick();
	}

	void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/** The centre of a tile in the board view's coordinates, laid out as GameAreaView lays it. */
	Point tileCentre(int x, int y) {
		View board = view(R.id.game_area_view_ctrl);
		int side = Math.min(board.getWidth(), board.getHeight());
		int tile = side / core().getLinesCount();
		return new Point(boardLeft() + x * tile + tile / 2, y * tile + tile / 2);
	}

	int boardLeft() {
		View board = view(R.id.game_area_view_ctrl);
		return Math.max(0, (board.getWidth() - board.getHeight()) / 2);
	}

	void tap(int x, int y) {
		Point p = tileCentre(x, y);
		touch(p.x, p.y);
	}

	void touch(int x, int y) {
		long now = SystemClock.uptimeMillis();
		view(R.id.game_area_view_ctrl).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Taps a ball, then the tile to move it to. */
	void move(int fromX, int fromY, int toX, int toY) {
		tap(fromX, fromY);
		tap(toX, toY);
	}

	/**
	 * Plays the move that fills the board, with no two neighbours alike: the board is set one move
	 * from full, (4,4) moves to (5,5) and the queue drops on the three tiles left, each ball in the
	 * colour of the pattern.
	 */
	void fillBoard(int score) {
		int n = core().getLinesCount();
		for (int x = 0; x < n; x++)
			for (int y = 0; y < n; y++)
				core().setTileValue(x, y, pattern(x, y));
		core().setTileValue(4, 4, pattern(5, 5));
		core().setTileValue(5, 5, (byte) 0);
		core().setTileValue(5, 4, (byte) 0);
		core().setTileValue(5, 3, (byte) 0);
		queue(4, 4, pattern(4, 4), 5, 4, pattern(5, 4), 5, 3, pattern(5, 3));
		core().setScore(score);
		move(4, 4, 5, 5);
		idle(500);
	}

	static byte pattern(int x, int y) {
		return (byte) ((x + 2 * y) % 5 + 1);
	}

	/** Empties the board, then sets balls given as x, y, value triples. */
	public static void board(LinesCore core, int... balls) {
		for (int x = 0; x < core.getLinesCount(); x++)
			for (int y = 0; y < core.getLinesCount(); y++)
				core.setTileValue(x, y, (byte) 0);
		for (int i = 0; i < balls.length; i += 3)
			core.setTileValue(balls[i], balls[i + 1], (byte) balls[i + 2]);
	}

	void board(int... balls) {
		board(core(), balls);
	}

	/** Replaces the drop queue with steps given as x, y, colour triples. */
	public static void queue(LinesCore core, int... steps) {
		LinkedList<StepInfo> queue = new LinkedList<StepInfo>();
		for (int i = 0; i < steps.length; i += 3) {
			StepInfo step = new StepInfo();
			step.mPosX = steps[i];
			step.mPosY = steps[i + 1];
			step.mBallColor = (byte) steps[i + 2];
			queue.add(step);
		}
		core.setNextStepsQueueAll(queue);
	}

	void queue(int... steps) {
		queue(core(), steps);
	}

	static SoundPool soundPool() throws Exception {
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		return (SoundPool) pool.get(null);
	}

	static boolean played(int rawId) throws Exception {
		return shadowOf(soundPool()).wasResourcePlayed(rawId);
	}
}
