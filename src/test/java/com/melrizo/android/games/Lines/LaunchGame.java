package com.melrizo.android.games.Lines;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		MainActivity activity = Robolectric.buildActivity(MainActivity.class)
				.create().start().resume().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/lines-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("Lines started: score "
				+ ((TextView) activity.findViewById(R.id.txt_score_value)).getText()
				+ ", balls " + ((TextView) activity.findViewById(R.id.txt_balls_value)).getText()
				+ "; screen in target/lines-screen.png");
	}
}
