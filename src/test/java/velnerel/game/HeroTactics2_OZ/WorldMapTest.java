package velnerel.game.HeroTactics2_OZ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlPopup;

/** The world map jobs, each from the title's start button, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WorldMapTest {
	Game game;
	SceneWORLDMAP map;

	@After
	public void stop() throws Exception {
		if (game != null)
			game.stop();
		def.bFreeVersion = false;
	}

	/** The title menu for a player with this story index and level-0 clear values. */
	void title(int script, int... clear) throws Exception {
		game = Game.title();
		game.view.idxWorldmapScript = script;
		for (int i = 0; i < clear.length; i++)
			game.view.stageClearValue[0][i] = (short) clear[i];
	}

	/** Scene n built by the program's own nextScene. */
	void scene(int n) throws Exception {
		game.waitScene(n);
		if (n == 3)
			map = (SceneWORLDMAP) game.view.scene;
	}

	/** The title's start button. */
	void start() throws Exception {
		game.tap(728, 392);
		scene(3);
	}

	/** A tap on the story's text once it may go on. */
	void next(EventScript s) throws Exception {
		game.waitFor("text", () -> s.text != null && s.timer.getFrame() >= 3);
		game.tap(400, 300);
	}

	void tap(CtrlButton b) throws Exception {
		game.tap(b.rt.x + b.rt.w / 2, b.rt.y + b.rt.h / 2);
	}

	void tapStage(int i) throws Exception {
		game.tap(map.wpos.x + map.sPos[i].x + 40, map.wpos.y + map.sPos[i].y + 40);
	}

	void drag(int x0, int y0, int x1, int y1) throws Exception {
		game.touch(MotionEvent.ACTION_DOWN, x0, y0);
		game.screen.waitFrames(1);
		game.touch(MotionEvent.ACTION_MOVE, x1, y1);
		game.screen.waitFrames(2);
		game.touch(MotionEvent.ACTION_UP, x1, y1);
		game.screen.waitFrames(2);
	}

	int popup() throws Exception {
		Object p = MainView.control.getCtrlID(1);
		return p == null ? -1 : (Integer) Game.field(p, "index");
	}

	/** Saved: the value comes back after the memory copy is changed and the file reloaded. */
	void assertSaved(int level, int stage, int value) {
		game.view.stageClearValue[level][stage] = 99;
		game.view.loadUserData();
		assertEquals(value, game.view.stageClearValue[level][stage]);
	}

	@Test
	public void newPlayerStoryOpensFirstStageThenMapScrolls() throws Exception {
		game = Game.title();
		start();
		EventScript s = map.script;
		assertNull(game.view.xbutton);
		assertEquals("안내자", s.speaker);
		next(s);
		assertEquals(-1, game.view.stageClearValue[0][0]);
		next(s);
		assertEquals(0, game.view.stageClearValue[0][0]);
		assertNotNull(s.effList[0]);
		game.screen.save("target/worldmap-story.png");
		next(s);
		game.waitFor("story end", () -> map.script == null);
		assertNotNull(game.view.xbutton);
		assertEquals(-1, game.view.idxWorldmapScript);
		assertEquals(-1, game.view.stageClearValue[0][1]);
		drag(700, 300, 200, 300);
		assertEquals(-500, map.wpos.x);
		drag(700, 400, 200, 100);
		assertEquals(816 - 1490, map.wpos.x);
		assertEquals(480 - 720, map.wpos.y);
		assertEquals(3, MainView.nSequence);
	}

	@Test
	public void openStageGoesToDeckLockedDoesNothingFullVersionStagePopsUp() throws Exception {
		title(-1, 0);
		start();
		tapStage(1);
		assertEquals(-1, popup());
		assertEquals(-1, game.view.selStage);
		map.iconIdx[1] = 5;
		tapStage(1);
		assertEquals(50, popup());
		def.bFreeVersion = true;
		game.view.nextScene(3);
		scene(3);
		tapStage(25);
		assertEquals(51, popup());
		game.tap(20, 240);
		assertEquals(-1, popup());
		tapStage(0);
		scene(1);
		assertEquals(0, game.view.selStage);
	}

	@Test
	public void firstClearRunsNextScriptAndStarAchievementIsPaidOnce() throws Exception {
		// As SceneBATTLE leaves a first clear of stage 2 with one star: script 3 is next.
		title(3, 1, 1, 1);
		start();
		game.waitFor("story end", () -> map.script == null);
		assertEquals(0, game.view.stageClearValue[0][3]);
		assertEquals(-1, game.view.stageClearValue[0][4]);
		assertTrue(MainView.cAchieve.ac[1] != 0);
		assertEquals(0, MainView.cAchieve.ac[2]);
		game.waitFor("notice end", () -> MainView.cAchieve.showButtonIdx < 0);
		assertEquals(20, game.view.getVelnerel());
		game.screen.save("target/worldmap-stars.png");
		game.view.nextScene(3);
		scene(3);
		game.screen.waitFrames(5);
		assertEquals(20, game.view.getVelnerel());
	}

	@Test
	public void achievementsTabShowsDescriptionRewardOrHint() throws Exception {
		title(-1, 1, 1, 1);
		start();
		CtrlAchieve ac = MainView.cAchieve;
		game.waitFor("notice end", () -> ac.showButtonIdx < 0);
		game.tap(40, 440);
		game.waitFor("list", () -> ac.box != null);
		assertEquals("게임을 시작하세요.", ac.underText[0]);
		tap(ac.uList.getButton(1));
		assertEquals("별 3개를 모았습니다.", ac.underText[0]);
		assertEquals("보상 : 20", ac.underText[1]);
		assertEquals(32, ac.ac[1]);
		ac.achievement(1);
		assertEquals(32, ac.ac[1]);
		// An entry picked while its notice waits behind another keeps its turn and its reward.
		ac.achievement(3);
		ac.achievement(2);
		tap(ac.uList.getButton(2));
		game.waitFor("both notices", () -> ac.ac[2] == 16 && ac.showButtonIdx < 0);
		game.tap(10, 10);
		assertNull(MainView.control.getCtrlID(6));
		assertEquals(0, map.selectUI);
		assertEquals(20 + 30 + 50, game.view.getVelnerel());
	}

	@Test
	public void labTabGoesToSkillLab() throws Exception {
		title(-1, 1);
		start();
		game.tap(790, 440);
		scene(6);
	}

	@Test
	public void levelBarSwitchesLevelsThirdButtonKeepsItAndStagePanel() throws Exception {
		title(-1, 2);
		start();
		tap(map.levelList.getButton(1));
		assertEquals(1, game.view.selLevel);
		assertEquals(0, game.view.stageClearValue[1][0]);
		tap(map.levelList.getButton(2));
		assertEquals(1, game.view.selLevel);
		assertEquals(1, map.levelList.select);
		tap(map.levelList.getButton(0));
		assertEquals(0, game.view.selLevel);
		// The stage panel (si): a release outside closes it, its start button starts the stage.
		game.view.selStage = 0;
		map.si = new CtrlStageInfo();
		game.tap(20, 240);
		assertNull(map.si);
		map.si = new CtrlStageInfo();
		tap(map.si.start);
		scene(1);
		// Stars won on level 2's first stage stay when the map is built again.
		game.view.stageClearValue[1][0] = 2;
		game.view.nextScene(3);
		scene(3);
		assertEquals(2, game.view.stageClearValue[1][0]);
	}

	/** Puts piece i at its home cell moved by (dx, dy). */
	void place(int i, int dx, int dy) {
		game.view.piece[i].x = i % 8 * 100 + dx;
		game.view.piece[i].y = i / 8 * 100 + dy;
	}

	/** Drags piece i by (dx, dy) on the jigsaw, the board at (x, y) on the screen. */
	void dragPiece(int i, int dx, int dy) throws Exception {
		int x = map.pos.x + game.view.piece[i].x + 50, y = map.pos.y + game.view.piece[i].y + 50;
		drag(x, y, x + dx, y + dy);
	}

	void tapPiece(int i, int boardY) throws Exception {
		map.pos.x = 0;
		map.pos.y = boardY;
		game.tap(game.view.piece[i].x + 50, boardY + game.view.piece[i].y + 50);
	}

	@Test
	public void jigsawShowsClearedPiecesSnapsCompletesAndBuysLockedStage() throws Exception {
		title(-1, 1, 1);
		start();
		int p0 = Stage.getStagePieceIndex(0), p1 = Stage.getStagePieceIndex(1);
		assertTrue(game.view.piece[p0].show && game.view.piece[p1].show);
		assertFalse(game.view.piece[Stage.getStagePieceIndex(2)].show);
		tap(map.levelList.getButton(1));
		game.tap(40, 40);
		assertTrue(map.isJigsaw);
		game.screen.save("target/worldmap-jigsaw.png");
		// Every piece shown and joined as one picture 30 px off home, but the topmost (63) loose.
		for (int i = 0; i < 64; i++) {
			game.view.piece[i].show = true;
			place(i, 30, 30);
		}
		place(63, 120, 120);
		map.pos.x = -84;
		map.pos.y = -420;
		dragPiece(63, -85, -85);
		assertEquals(730, game.view.piece[63].x);
		assertEquals(730, game.view.piece[63].y);
		assertFalse(map.allClear);
		dragPiece(63, -25, -22);
		assertTrue(map.allClear);
		assertEquals(p0 % 8 * 100, game.view.piece[p0].x);
		assertEquals(p0 / 8 * 100, game.view.piece[p0].y);
		game.waitFor("reward", () -> game.view.getVelnerel() == 200);
		// Level 1 keeps stage 1 locked: its piece buys it, asking first (popup 12).
		tapPiece(p1, -300);
		assertEquals(1, game.view.selStage);
		assertEquals(12, popup());
		tap(((CtrlPopup) MainView.control.getCtrlID(1)).menu.getButton(0));
		assertEquals(0, game.view.stageClearValue[1][1]);
		assertEquals(100, game.view.getVelnerel());
		assertSaved(1, 1, 0);
	}

	@Test
	public void xButtonSavesAndReturnsToTitleMenu() throws Exception {
		title(-1, 1);
		start();
		game.view.stageClearValue[0][1] = 3;
		game.tap(780, 20);
		scene(4);
		assertSaved(0, 1, 3);
	}

	@Test
	public void eachSceneRunsOnlyItsLinesAndScriptOpensItsStage() throws Exception {
		// After the first clear of stage 0 the battle goes to the lab with script 1.
		title(1, 1);
		game.view.nextScene(6);
		scene(6);
		EventScript s = ((SceneSKILLUP) game.view.scene).script;
		assertEquals("승리하면 벨네렐을 얻습니다.", s.text[0]);
		next(s);
		game.waitFor("lab part end", () -> ((SceneSKILLUP) game.view.scene).script == null);
		assertEquals(-1, game.view.stageClearValue[0][1]);
		game.tap(780, 30);
		scene(3);
		s = map.script;
		assertEquals("첫 승리를 축하합니다!", s.text[0]);
		next(s);
		next(s);
		game.waitFor("story end", () -> map.script == null);
		assertEquals(0, game.view.stageClearValue[0][1]);
		assertEquals(-1, game.view.stageClearValue[0][2]);
		// Every stage k cleared first opens k+1 through script k+1.
		for (int k = 0; k < 64; k++) {
			EventScript e = new EventScript(game.view, k + 1);
			boolean opens = false;
			for (int i = 0; i < e.ls.length; i++) {
				e.ls.goOffset(i);
				opens |= e.ls.getByte1() == 3 && e.ls.getByte1() == 1 && e.ls.getByte1() == k + 1;
			}
			assertTrue("script " + (k + 1), opens);
		}
		assertTrue(new EventScript(game.view, 65).ls.length < 0);
	}

	@Test
	public void snapDistancesPurchasesAndRecordStages() throws Exception {
		title(-1, 1);
		start();
		// Home within 12 px, neighbours within 10 px.
		for (int i : new int[] {1, 10, 16, 17})
			place(i, 400, 400);
		place(9, 11, -11);
		map.pickCard = 9;
		map.releasePiece();
		assertEquals(100, game.view.piece[9].x);
		place(9, 12, 0);
		map.releasePiece();
		assertEquals(112, game.view.piece[9].x);
		place(0, 300, 300);
		place(8, 309, 291);
		map.pickCard = 8;
		map.releasePiece();
		assertEquals(300, game.view.piece[8].x);
		assertEquals(400, game.view.piece[8].y);
		place(8, 310, 300);
		map.releasePiece();
		assertEquals(310, game.view.piece[8].x);
		// A stage past 5 is bought at once, or popup 7 when short of 100.
		int p = Stage.getStagePieceIndex(20);
		game.view.piece[p].show = true;
		game.tap(40, 40);
		place(p, 0, 0);
		tapPiece(p, -420);
		assertEquals(7, popup());
		assertEquals(-1, game.view.stageClearValue[0][20]);
		game.tap(20, 240);
		MainView.addVelnerel(130);
		tapPiece(p, -420);
		assertEquals(0, game.view.stageClearValue[0][20]);
		assertEquals(30, game.view.getVelnerel());
		assertSaved(0, 20, 0);
		// Only the endless bonus stage keeps a best record instead of stars.
		assertEquals(65 << 8 | 1, Stage.getStageIndex(64));
		assertEquals(4 << 8, Stage.getStageIndex(3));
	}
}
