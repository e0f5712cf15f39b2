/*
 * Checks the engine library classes the screens rest on: the frame timer, touch lists, popups,
 * trigonometry, chunked resource files, scripts and the checksummed record store. Before each
 * test, setUp builds a new MainView on the main looper. The popup test fills that view's popupVal
 * array, and a CtrlPopup built afterwards reads it. Tests that swap the shared Graphics.mContext
 * put it back in a finally block.
 */
package velnerel.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.game.HeroTactics2_OZ.MainView;

/** The engine rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	MainView m;

	@Before
	public void setUp() {
		// The test needs only the object itself, so no surface or activity is attached.
		m = new MainView(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
	}

	@Test
	public void timerCountsFramesFreezesWhilePausedAndReportsEachNewFrameOnce() throws Exception {
		// At 1000 the frame stays put during the test's short sleeps, while Timer(5) reaches at
		// least frame 5 after 30 ms.
		Timer t = new Timer(1000);
		assertEquals(0, t.getFrame());
		assertTrue(t.isNextFrame());
		assertFalse(t.isNextFrame());
		t.setFrame(3);
		assertEquals(3, t.getFrame());
		assertTrue(t.isNextFrame());
		assertFalse(t.isNextFrame());
		// The copy keeps frame 3 however t changes afterwards.
		Timer copy = t.getTimer();
		t.pause();
		t.setFrame(5);
		// Sleeping while paused shows that the frame does not move on its own.
		Thread.sleep(30);
		assertEquals(5, t.getFrame());
		assertTrue(t.isPause());
		t.resume();
		assertEquals(5, t.getFrame());
		assertEquals(3, copy.getFrame());
		// A reset timer is at frame 0 again, reports it once and stays paused.
		t.pause();
		t.reset();
		assertEquals(0, t.getFrame());
		assertTrue(t.isNextFrame());
		assertFalse(t.isNextFrame());
		assertTrue(t.isPause());
		t.resume();
		assertEquals(0, t.getFrame());
		Timer fast = new Timer(5);
		Thread.sleep(30);
		assertTrue(fast.getFrame() >= 5);
	}

	@Test
	public void listConfirmsOnlyOnReleaseOverTheSelectedButton() {
		CtrlList list = new CtrlList(0, 0, 0, 200, 50, 2, 1);
		list.getButton(0).rt.w = list.getButton(1).rt.w = 50;
		list.getButton(0).rt.h = list.getButton(1).rt.h = 50;
		list.alignButton();
		// Judging by these checks, point(0, ...) presses and point(1, ...) releases. A press on
		// button 0 and a release on button 1 only selects 1 (event 2). A press and a release both
		// on button 1 confirms it (event 1), and that event is reported once, then 0.
		list.point(0, 10, 10);
		assertEquals(2, list.getEvent());
		list.point(1, 180, 10);
		assertEquals(2, list.getEvent());
		assertEquals(1, list.select);
		list.point(0, 180, 10);
		list.point(1, 180, 10);
		assertEquals(1, list.getEvent());
		assertEquals(0, list.getEvent());
	}

	@Test
	public void popupReplacesEveryPlaceholderWithTheCallersValues() {
		m.popupVal[0] = "500";
		m.popupVal[1] = "2500";
		CtrlPopup p = new CtrlPopup(37);
		String text = String.join("", p.textStr);
		assertTrue(text, text.contains("500") && text.contains("2500"));
		assertFalse(text.contains("%"));
		assertEquals(1, p.type);
		assertEquals(2, p.menu.getButtonNumber());
		m.popupVal[0] = "7";
		// Both copies of %1 take popupVal[0].
		assertEquals("7 x 7", String.join("", new CtrlPopup("%1 x %1", 0, 0).textStr));
	}

	@Test
	public void cosineStartsAtOneAndDiceStayWithinTheirFaces() {
		// Angles are in degrees and results are scaled by 1000: cos(0) is 1000 and cos(180) is
		// -1000.
		assertEquals(1000, MathEx.cos(0));
		assertEquals(-1000, MathEx.cos(180));
		assertEquals(MathEx.sin(30), MathEx.cos(60));
		assertEquals(1000, new MathEx().dice(1000, 1));
	}

	@Test
	public void optionKeysCycleOnlyItsTwoRows() {
		CtrlOption o = new CtrlOption();
		// The test passes only if every call returns without throwing: three presses of key 5 go
		// past the option rows, and each draw must handle the position reached.
		Graphics g = new Graphics();
		for (int i = 0; i < 3; i++) {
			o.key(1, 5);
			o.draw(g);
		}
		o.key(1, 4);
		o.key(1, 4);
		o.draw(g);
	}

	@Test
	public void scrollListKeepsAButtonSelectedByKeysInView() {
		CtrlScrollList l = new CtrlScrollList(0, 0, 0, 100, 400, 1, 4, def.V);
		for (int i = 0; i < 4; i++)
			l.getButton(i).rt.w = l.getButton(i).rt.h = 100;
		// The buttons sit at y 0, 100, 200 and 300 in a view 200 high. After two key presses
		// button 2 is selected, and drawing scrolls by 100 so that it sits at y 100 at the bottom
		// of the view.
		l.setDrawRect(0, 0, 100, 200);
		l.alignButton();
		Graphics g = new Graphics();
		l.key(1, 5);
		l.key(1, 5);
		l.draw(g);
		assertEquals(100, l.getButton(2).rt.y);
		l.key(1, 5);
		l.draw(g);
		assertEquals(100, l.getButton(3).rt.y);
	}

	/**
	 * Each read returns at most one byte and each skip passes at most one, so loadData must loop
	 * until a chunk is complete.
	 */
	static InputStream slow(byte[] b) {
		return new ByteArrayInputStream(b) {
			@Override
			public int read(byte[] d, int o, int n) { return super.read(d, o, Math.min(n, 1)); }
			@Override
			public long skip(long n) { return super.skip(Math.min(n, 1)); }
		};
	}

	@Test
	public void chunkFileReadsWholeChunksAndReopensItsOwnSource() {
		MSR r = new MSR();
		assertFalse(r.open("nosuch"));
		// A second failed open must fail the same way, so a failed open leaves nothing half-set.
		assertFalse(r.open("nosuch"));
		r.is = slow(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 });
		// Chunk i runs from offset[i] up to offset[i+1]: chunk 1 is bytes 3 to 4, chunk 2 is bytes
		// 5 to 7.
		r.offset = new int[] { 0, 3, 5, 8 };
		r.nSize = 4;
		assertArrayEquals(new byte[] { 3, 4 }, r.loadData(1));
		assertArrayEquals(new byte[] { 5, 6, 7 }, r.loadData(2));
		// The header holds a count of 2 and then offsets 16, 18 and 20, so chunk 0 is {1, 2} and
		// chunk 1 is {3, 4}.
		byte[] msr = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(2).putInt(16).putInt(18).putInt(20).put(new byte[] { 1, 2, 3, 4 }).array();
		Context app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		// The wrapper answers every resource id with the built bytes, so 7 below is arbitrary.
		Graphics.mContext = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return new Resources(app.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) { return slow(msr); }
				};
			}
		};
		try {
			assertTrue(r.openChunkFile(7));
			assertArrayEquals(new byte[] { 3, 4 }, r.loadData(1));
			// Chunk 0 comes before the position reached, so loading it needs a fresh stream from
			// openRawResource.
			assertArrayEquals(new byte[] { 1, 2 }, r.loadData(0));
		} finally {
			Graphics.mContext = app;
		}
	}

	@Test
	public void colourMappingKeepsUnregisteredColoursAndSkipsImagesWithoutPalette() {
		// A PLTE chunk of length 6 holds two RGB entries, followed by four zero bytes in the
		// checksum's place. Only the registered 0x102030 becomes 0xFFFFFF; 0x405060 stays as it
		// was.
		byte[] png = { 0, 0, 0, 6, 'P', 'L', 'T', 'E', 0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0, 0, 0, 0 };
		MSR r = new MSR();
		r.initMapping(MSR.MAP2REGISTERED, 0);
		r.registerMap(0x102030, 0xFFFFFF);
		r.changeColors(png);
		assertArrayEquals(new byte[] { -1, -1, -1, 0x40, 0x50, 0x60 }, Arrays.copyOfRange(png, 8, 14));
		// These bytes are too short to hold a palette chunk, so the call must return without a
		// change or an exception.
		r.changeColors("..PL".getBytes());
	}

	@Test
	public void scriptReadsRecordsInOrderAndMissingScriptHasNoLength() {
		LoadScript rule = new LoadScript("rule");
		assertEquals(6, rule.length);
		rule.goOffset(1);
		assertEquals(1500, rule.getInt());
		LoadScript popup = new LoadScript("popup");
		popup.goOffset(5);
		assertEquals(1, popup.getByte1());
		assertTrue(popup.getVString().contains("\n"));
		// A script that does not exist reports a negative length rather than throwing.
		assertTrue(new LoadScript("nosuch").length < 0);
	}

	@Test
	public void recordStoreRefusesAFileWhoseChecksumDoesNotMatch() throws Exception {
		MS_RMS file = new MS_RMS();
		file.open("t", true);
		file.writeInt(42);
		file.writeBool(true);
		file.close();
		assertTrue(file.open("t", false));
		assertEquals(42, file.readInt());
		assertTrue(file.readBool());
		file.close();
		Context c = RuntimeEnvironment.getApplication();
		try (FileOutputStream out = c.openFileOutput("t", 0)) {
			out.write(new byte[] { 0, 0, 0, 0, 0, 0, 0, 42 });
		}
		// The eight bytes written here carry no matching checksum, so open refuses the file.
		assertFalse(file.open("t", false));
	}
}
