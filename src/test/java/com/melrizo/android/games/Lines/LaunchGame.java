package com.melrizo.android.games.Lines;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start: Robolectric creates MainActivity as a device would, the first drop
 * is let finish, the screen goes to target/lines-screen.png and its score and ball count are
 * printed. Run it with the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchGame {

	@Test
	public void launch() throws Exception {
		GameScreen screen = new GameScreen();
		try (FileOutputStream out = new FileOutputStream("target/lines-screen.png")) {
			screen.draw().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Lines started: score " + screen.text(R.id.txt_score_value)
				+ ", balls " + screen.text(R.id.txt_balls_value) + "; screen in target/lines-screen.png");
	}
}
