package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The host's part: a stand-in for the device's screen surface. The render thread locks a canvas on
 * a bitmap of the device's size, and each posted frame is kept to be read or saved as PNG.
 */
public class ScreenSurface implements SurfaceHolder {
	final Bitmap screen, shown;
	int frames;

	ScreenSurface(int w, int h) {
		screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	/** Puts this surface under the view and starts its render thread, as the device does. */
	static ScreenSurface attach(MainView view, int w, int h) throws Exception {
		ScreenSurface s = new ScreenSurface(w, h);
		Field f = MainView.class.getDeclaredField("mSH");
		f.setAccessible(true);
		f.set(view, s);
		view.surfaceCreated(s);
		return s;
	}

	/** The pixel last posted at the logical (816x480) point x,y. */
	synchronized int pixel(int x, int y) {
		return shown.getPixel(x * shown.getWidth() / 816, y * shown.getHeight() / 480);
	}

	synchronized void save(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			shown.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public Canvas lockCanvas(Rect dirty) {
		return new Canvas(screen);
	}

	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		new Canvas(shown).drawBitmap(screen, 0, 0, null);
		frames++;
		notifyAll();
	}

	/** Waits until n more frames have been posted. */
	synchronized void waitFrames(int n) throws InterruptedException {
		int end = frames + n;
		while (frames < end)
			wait(5000);
	}

	public Canvas lockCanvas() {
		return lockCanvas(null);
	}

	public void addCallback(Callback callback) {
	}

	public void removeCallback(Callback callback) {
	}

	public boolean isCreating() {
		return false;
	}

	public void setType(int type) {
	}

	public void setFixedSize(int width, int height) {
	}

	public void setSizeFromLayout() {
	}

	public void setFormat(int format) {
	}

	public void setKeepScreenOn(boolean screenOn) {
	}

	public Surface getSurface() {
		return null;
	}

	public Rect getSurfaceFrame() {
		return new Rect(0, 0, screen.getWidth(), screen.getHeight());
	}
}
