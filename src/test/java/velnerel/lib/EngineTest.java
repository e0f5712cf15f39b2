package velnerel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;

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
		m = new MainView(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
	}

	@Test
	public void timerCountsFramesFreezesWhilePausedAndReportsEachNewFrameOnce() throws Exception {
		Timer t = new Timer(1000);
		assertEquals(0, t.getFrame());
		assertTrue(t.isNextFrame());
		assertFalse(t.isNextFrame());
		t.setFrame(3);
		assertEquals(3, t.getFrame());
		assertTrue(t.isNextFrame());
		assertFalse(t.isNextFrame());
		Timer copy = t.getTimer();
		t.pause();
		t.setFrame(5);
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
		assertFalse(file.open("t", false));
	}
}
