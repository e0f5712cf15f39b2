package velnerel.game.HeroTactics2_OZ;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the launcher activity under Robolectric, lets the render
 * thread run, and writes what the screen shows to target/screens/NN.png once a second. Its name
 * keeps surefire from running it with the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		int seconds = Integer.getInteger("seconds", 15);
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ScreenSurface screen = ScreenSurface.attach(activity.mGameView, 1632, 960);
		new File("target/screens").mkdirs();
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			if (i % 10 == 9)
				screen.save(String.format("target/screens/%02d.png", i / 10));
		}
	}
}
