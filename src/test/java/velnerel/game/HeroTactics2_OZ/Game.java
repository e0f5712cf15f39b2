package velnerel.game.HeroTactics2_OZ;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import velnerel.lib.Graphics;

/**
 * Test helper: starts the game as the program does (launcher activity, its MainView, the render
 * thread on a stand-in screen) and drives it with taps, waiting on what it shows.
 */
class Game {
	GameActivity activity;
	MainView view;
	ScreenSurface screen;

	static Game start() throws Exception {
		MainView.control.removeAllElement();
		MainView.myVelnerel = 0;
		Game game = new Game();
		game.activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		game.view = game.activity.mGameView;
		game.screen = ScreenSurface.attach(game.view, 816, 480);
		return game;
	}

	/** Lets the render thread and the main looper run until the condition holds. */
	void waitFor(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until scene seq is built and drawn. */
	void waitScene(int seq) throws Exception {
		waitFor("scene " + seq, () -> view.cSequence == seq && view.isChangeScene == 0 && view.scene != null);
		screen.waitFrames(2);
	}

	/** Starts and waits for the title menu: the title animation is skipped by a tap. */
	static Game title() throws Exception {
		Game game = start();
		game.waitScene(0);
		game.waitFor("title animation", () -> (game.view.scene.nShot & 0xf00) == 256);
		game.tap(400, 200);
		game.waitFor("title menu", () -> MainView.control.getLength() == 1);
		return game;
	}

	/** A package-private field of an engine object. */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = (o instanceof MainView ? MainView.class : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x * Graphics.scaleW, y * Graphics.scaleH, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	/** A tap at the logical point, then two frames for the scene to see it. */
	void tap(int x, int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		screen.waitFrames(2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ends the render thread, as the device does when the surface goes. */
	void stop() throws Exception {
		Thread thread = (Thread) field(view, "thread");
		view.surfaceDestroyed(screen);
		while (thread != null && thread.isAlive()) {
			thread.join(100);
			thread.interrupt();
		}
	}
}
