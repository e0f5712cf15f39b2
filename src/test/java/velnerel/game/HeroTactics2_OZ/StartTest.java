/*
 * Drives the game under Robolectric from its launch to the title menu and that menu's submenus,
 * through a Game helper that starts or stops the program, waits for scenes and taps the screen.
 * Each test starts its own Game, and the @After method stops it and clears the free-version flag,
 * so no running game or flag carries into the next test. Some tests stop and restart within one
 * method to check what comes back from the saved files.
 */
package velnerel.game.HeroTactics2_OZ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import velnerel.lib.CtrlHelp;
import velnerel.lib.CtrlOption;
import velnerel.lib.MS_RMS;
import velnerel.lib.Recommend;
import velnerel.lib.Sound;

/** The jobs up to the title screen, each from the program's own start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Null until a test starts a game, which is why stop checks it before stopping.
	 */
	Game game;

	@After
	public void stop() throws Exception {
		if (game != null)
			game.stop();
		// freeVersionPagesThenPlayOrBuy sets this field to true before starting, and it is read
		// through the class, so it is cleared here for whichever test runs next.
		def.bFreeVersion = false;
	}

	/**
	 * AlertDialog puts its body text in the view with the standard android.R.id.message id.
	 */
	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void startRefusesLicenceThenIntroReachesTitle() throws Exception {
		game = Game.start();
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ARM 연동실패", message(licence));
		assertTrue(licence.isShowing());
		game.waitScene(5);
		assertTrue(game.view.scene instanceof Mov45);
		game.waitScene(0);
		// The mask keeps bits 8 to 11 of nShot: the title is ready when they hold 256 (0x100), and
		// the tap must move them to 512 (0x200).
		game.waitFor("title animation", () -> (game.view.scene.nShot & 0xf00) == 256);
		game.tap(400, 200);
		assertEquals(512, game.view.scene.nShot & 0xf00);
		// A new surface starts a new render thread; the old one ends with its surface.
		Thread first = (Thread) Game.field(game.view, "thread");
		game.view.surfaceDestroyed(game.screen);
		game.view.surfaceCreated(game.screen);
		// The join waits at most two seconds, so isAlive is what proves the old thread really
		// ended.
		first.join(2000);
		assertFalse(first.isAlive());
	}

	@Test
	public void titleMenuStartGoesToWorldMap() throws Exception {
		game = Game.title();
		game.tap(728, 392);
		game.waitScene(3);
	}

	@Test
	public void optionsAreSavedAndComeBackAtNextStart() throws Exception {
		game = Game.title();
		// The starting values are kept so the test can put them back in memory before the restart.
		int volume = Sound.getVolume();
		boolean vib = MainView.isVib;
		game.tap(47, 430);
		assertTrue(MainView.control.getCtrlID(10) instanceof CtrlOption);
		game.tap(450, 185);
		game.tap(450, 323);
		// The volume wraps through 0 to 5, so one tap from 5 gives 0.
		assertEquals((volume + 1) % 6, Sound.getVolume());
		assertEquals(!vib, MainView.isVib);
		game.stop();
		// With memory set back, the checks after Game.start can only pass if the changed options
		// were reloaded from storage.
		Sound.setVolume(volume);
		MainView.isVib = vib;
		game = Game.start();
		assertEquals((volume + 1) % 6, Sound.getVolume());
		assertEquals(!vib, MainView.isVib);
	}

	@Test
	public void helpTopicsPagesAndClose() throws Exception {
		game = Game.title();
		game.tap(137, 430);
		CtrlHelp help = (CtrlHelp) MainView.control.getCtrlID(9);
		game.tap(408, 116);
		assertEquals(2, Game.field(help, "type"));
		game.tap(568, 39);
		// Game.field reads by reflection and may throw, so a failure counts as not ready yet.
		game.waitFor("next page", () -> {
			try {
				return Integer.valueOf(1).equals(Game.field(help, "index"));
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals("전투 2/3", Game.field(help, "titleStr"));
		// The first tap outside closes the open topic (type -1), and the second closes the help
		// control so that slot 9 is empty.
		game.tap(100, 240);
		assertEquals(-1, Game.field(help, "type"));
		game.tap(100, 240);
		assertNull(MainView.control.getCtrlID(9));
	}

	@Test
	public void recommendAsksTheStoreAndTheActivityHandlesItsAbsence() throws Exception {
		// Robolectric then fails startActivity for an intent that no activity resolves, so the
		// activity's own handling of the missing store runs and shows the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		game = Game.title();
		game.tap(227, 430);
		assertTrue(MainView.control.getCtrlID(14) instanceof Recommend);
		game.tap(522, 276);
		assertNull(MainView.control.getCtrlID(14));
		assertEquals("OZ Store용 어플이 아닙니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyAsksToExitAndNoCloses() throws Exception {
		game = Game.start();
		game.view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idling the main looper runs the posted work that shows the exit dialog.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertTrue(message(exit).contains("종료하시겠습니까"));
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
	}

	@Test
	public void userDataComesBackAndDamagedFileStartsFresh() throws Exception {
		game = Game.start();
		MainView v = game.view;
		v.idxWorldmapScript = 5;
		MainView.addVelnerel(123);
		v.stageClearValue[1][3] = 2;
		v.haveSkill[2][4] = 3;
		v.piece[7].show = true;
		MainView.cAchieve.ac[4] = 32;
		v.skillSpendMoney = 77;
		v.saveUserData();
		game.stop();
		// Cleared so that its return after the restart proves it was loaded from the file.
		MainView.cAchieve.ac[4] = 0;
		game = Game.start();
		v = game.view;
		assertEquals(5, v.idxWorldmapScript);
		assertEquals(123, v.getVelnerel());
		assertEquals(2, v.stageClearValue[1][3]);
		assertEquals(3, v.haveSkill[2][4]);
		assertTrue(v.piece[7].show);
		assertEquals(32, MainView.cAchieve.ac[4]);
		assertEquals(77, v.skillSpendMoney);
		game.stop();

		Context c = RuntimeEnvironment.getApplication();
		// For this local file, available() gives the whole size, so one read fills the array.
		byte[] data = new byte[c.openFileInput("ht2o_user").available()];
		c.openFileInput("ht2o_user").read(data);
		// Flipping one bit of byte 20 is enough for MS_RMS to refuse the file, and the next start
		// then falls back to fresh defaults.
		data[20] ^= 1;
		try (FileOutputStream out = c.openFileOutput("ht2o_user", 0)) {
			out.write(data);
		}
		assertFalse(new MS_RMS().open("ht2o_user", false));
		game = Game.start();
		assertEquals(0, game.view.idxWorldmapScript);
		assertEquals(-1, game.view.stageClearValue[1][3]);
		assertEquals(1, game.view.haveSkill[0][0]);
	}

	@Test
	public void freeVersionPagesThenPlayOrBuy() throws Exception {
		// Set before Game.start, because startup reads it to show the free-version pages (scene
		// 7).
		def.bFreeVersion = true;
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		game = Game.start();
		game.waitScene(7);
		game.tap(400, 300);
		game.tap(400, 300);
		game.waitFor("last page", () -> game.view.scene.nShot == 2);
		game.tap(560, 190);
		assertEquals("OZ Store용 어플이 아닙니다.", ShadowToast.getTextOfLatestToast());
		game.tap(240, 190);
		game.waitScene(5);
	}
}
