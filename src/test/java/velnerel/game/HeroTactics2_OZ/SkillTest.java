/*
 * Drives the skill lab, its reset, the battle deck and the free version through taps on the
 * running game, then checks the lab's prerequisite and price rules and Skill's stone and value
 * logic directly. start builds a new player's game, clears both story script indices and sets
 * velnerel. scene saves that state before building a scene, so fields the test sets in between are
 * saved first. The tap helpers turn a tab, record, cell or slot number into the logical point of
 * its button. stop ends the render thread and clears the static def.bFreeVersion.
 */
package velnerel.game.HeroTactics2_OZ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.CtrlList;
import velnerel.lib.CtrlPopup;
import velnerel.lib.LoadScript;

/** The skill jobs: the lab, its reset, the deck, the free version; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class SkillTest {
	Game game;
	MainView v;

	@After
	public void stop() throws Exception {
		if (game != null)
			game.stop();
		// Static, so it is reset after every test, including the one that sets it.
		def.bFreeVersion = false;
	}

	/** A new player's game past its first scene, with no story scripts and this velnerel. */
	void start(int velnerel) throws Exception {
		game = Game.start();
		// The free version reaches scene 7 first instead of 5.
		game.waitScene(def.bFreeVersion ? 7 : 5);
		v = game.view;
		v.idxWorldmapScript = -1;
		v.idxSkilldeckScript = -1;
		// Zeroed first because addVelnerel adds to the current amount.
		MainView.myVelnerel = 0;
		MainView.addVelnerel(velnerel);
	}

	/** Saves the user data as set, then builds scene n through nextScene. */
	Object scene(int n) throws Exception {
		// Saved before nextScene, so the save holds what the test just set when the scene is
		// built.
		v.saveUserData();
		v.nextScene(n);
		game.waitScene(n);
		return v.scene;
	}

	void tapTab(SceneSKILLUP lab, int t) throws Exception {
		// Three tabs share 290 logical pixels from x 62; tab 1 is tapped at 62 + 96 + 46 = 204.
		game.tap(62 + 290 * t / 3 + 46, 49);
		game.waitFor("tree " + t, () -> lab.catalog == t);
	}

	void tapRecord(SceneSKILLUP lab, int r) throws Exception {
		// Record positions scroll by lab.focus, which the tap point adds along with the 76,159
		// offset into the record.
		game.tap(lab.pos[r].x + 76, lab.pos[r].y + 159 + lab.focus);
		assertEquals(r, lab.select);
	}

	void tapAdd() throws Exception {
		game.tap(725, 300);
	}

	void leaveLab() throws Exception {
		game.tap(MainView.W - 30, 30);
	}

	static int popup() throws Exception {
		Object p = MainView.control.getCtrlID(1);
		// Same index field that PurchaseTest reads, here through Game.field.
		return p == null ? -1 : (Integer) Game.field(p, "index");
	}

	/** Answers popup id: 0 yes, 1 no. */
	void answer(int id, int item) throws Exception {
		// popup() can throw on reflection, which counts as the popup not yet shown.
		game.waitFor("popup " + id, () -> {
			try {
				return popup() == id;
			} catch (Exception e) {
				return false;
			}
		});
		CtrlList menu = ((CtrlPopup) MainView.control.getCtrlID(1)).menu;
		// Tapped 20,20 into the button rather than at its centre.
		game.tap(menu.getButton(item).rt.x + 20, menu.getButton(item).rt.y + 20);
	}

	void tapCell(int r) throws Exception {
		// Four cells per row, 104 apart across and 78 down; cell 6 (row 1, column 2) is tapped at
		// 274,256.
		game.tap(30 + r % 4 * 104 + 36, 142 + r / 4 * 78 + 36);
	}

	void tapSlot(int i) throws Exception {
		// Slots are 74 apart along y 429; slot 1 is tapped at x 127.
		game.tap(16 + i * 74 + 37, 429);
	}

	int[] deck() {
		int d[] = new int[7];
		for (int i = 0; i < 7; i++)
			d[i] = v.mySkill.skill[i] == null ? -1 : v.mySkill.skill[i].index;
		return d;
	}

	@Test
	public void labFromMapBuysAndSavesOrRestores() throws Exception {
		start(1000);
		// The first stage is marked cleared before the map is built; the tap at 760,440 then opens
		// the lab from the map.
		v.stageClearValue[0][0] = 1;
		scene(3);
		game.tap(760, 440);
		game.waitScene(6);
		SceneSKILLUP lab = (SceneSKILLUP) v.scene;
		tapTab(lab, 1);
		assertEquals(12, lab.skill.index);
		// The learned level 1 and the one below take turns in the info.
		tapRecord(lab, 1);
		game.waitFor("level below", () -> lab.skill.level == 0);
		game.waitFor("next level", () -> lab.skill.level == 1);
		tapAdd();
		// Record 1 of tree 1 went from level 1 to 2 for 100 velnerel, which skillSpendMoney also
		// counts.
		assertEquals(2, lab.preSkill[1][1]);
		assertEquals(900, v.getVelnerel());
		assertEquals(100, v.skillSpendMoney);
		// Record 7 needs records 4 and 5, neither learned: the button is off and nothing is bought.
		tapRecord(lab, 7);
		tapAdd();
		assertEquals(0, lab.preSkill[1][7]);
		assertEquals(900, v.getVelnerel());
		tapTab(lab, 0);
		tapRecord(lab, 6);
		tapAdd();
		leaveLab();
		// Yes on leave popup 6 keeps both buys in haveSkill, and the deck count becomes 3.
		answer(6, 0);
		game.waitScene(3);
		assertEquals(2, v.haveSkill[1][1]);
		assertEquals(1, v.haveSkill[0][6]);
		assertEquals(3, v.mySkill.skillNum);

		game.tap(760, 440);
		game.waitScene(6);
		SceneSKILLUP lab2 = (SceneSKILLUP) v.scene;
		tapRecord(lab2, 1);
		tapAdd();
		assertEquals(1, lab2.preSkill[0][1]);
		leaveLab();
		// No undoes this visit's buy: record 1 of tree 0 stays unlearned, and velnerel and
		// spending stay at 800 and 200 from the first visit's two buys of 100.
		answer(6, 1);
		game.waitScene(3);
		assertEquals(0, v.haveSkill[0][1]);
		assertEquals(800, v.getVelnerel());
		assertEquals(200, v.skillSpendMoney);

		game.tap(760, 440);
		game.waitScene(6);
		leaveLab();
		game.waitScene(3);
		// A visit with no purchase leaves without popup 6.
		assertEquals(-1, popup());
	}

	@Test
	public void resetRefundsEightyPercentRoundedDown() throws Exception {
		start(0);
		v.skillSpendMoney = 99;
		v.haveSkill[2][4] = 3;
		v.haveSkill[0][6] = 2;
		v.mySkill.skillNum = 4;
		Object lab = scene(6);
		// The reset button asks with popup 42; yes rebuilds the lab as a new scene object.
		game.tap(736, 428);
		answer(42, 0);
		game.waitFor("new lab", () -> v.cSequence == 6 && v.scene != lab && v.isChangeScene == 0);
		// 99 * 80 / 100 = 79, and the achievement's notice pays its reward.
		LoadScript ac = new LoadScript("ac");
		// The reward is read from achievement record 24 of the ac script: skip a byte and a
		// string, then read a two-byte amount.
		ac.goOffset(24);
		ac.getByte1();
		ac.getVString();
		int reward = ac.getByte2();
		game.waitFor("refund and reward", () -> v.getVelnerel() == 79 + reward);
		assertEquals(0, v.skillSpendMoney);
		assertEquals(0, v.haveSkill[2][4]);
		assertEquals(0, v.haveSkill[0][6]);
		// Only the starting levels remain, and these four entries sum to 4; the deck count returns
		// to 2.
		assertEquals(4, v.haveSkill[0][0] + v.haveSkill[1][1] + v.haveSkill[2][1] + v.haveSkill[3][1]);
		assertEquals(2, v.mySkill.skillNum);
		assertTrue(MainView.cAchieve.ac[24] != 0);
	}

	@Test
	public void deckStartsBattleWithItsSkillsAndXGoesToMap() throws Exception {
		start(0);
		v.haveSkill[0][1] = 3;
		v.mySkill.skillNum = 3;
		// reqSkill[0] = 13 puts skill 13 in slot 0 before any pick.
		v.reqSkill[0] = 13;
		v.selStage = 0;
		scene(1);
		assertArrayEquals(new int[] { 13, -1, -1, -1, -1, -1, -1 }, deck());
		tapCell(0);
		tapCell(1);
		// The start button; the battle is sequence 2.
		game.tap(721, 428);
		game.waitFor("battle", () -> MainView.nSequence == 2);
		assertArrayEquals(new int[] { 13, 0, 1, -1, -1, -1, -1 }, deck());
		assertEquals(0, v.mySkill.skill[0].level);
		assertEquals(0, v.mySkill.skill[1].level);
		// Learned count 3 for index 1 gives level 2 in battle.
		assertEquals(2, v.mySkill.skill[2].level);
		assertNotNull(v.mySkill.skill[2].mmr);
		assertEquals(0, v.mySkill.select);

		v.mySkill.reset();
		scene(1);
		// The deck scene's button at W - 46 returns to the map, scene 3.
		game.tap(MainView.W - 46, 30);
		game.waitScene(3);
	}

	@Test
	public void freeVersionLabAsksToBuyTheFullVersion() throws Exception {
		def.bFreeVersion = true;
		start(0);
		scene(6);
		// Both the coin button and the offer button answer with popup 51; a tap at 100,460 closes
		// it.
		game.tap(562, 415);
		assertEquals(51, popup());
		game.tap(100, 460);
		assertEquals(-1, popup());
		game.tap(655, 428);
		assertEquals(51, popup());
	}

	@Test
	public void prerequisitesAnyOfFlagZeroAllOfFlagOne() throws Exception {
		start(1000);
		SceneSKILLUP lab = (SceneSKILLUP) scene(6);
		// Tree 0: 2 needs 0; 5 needs 2 or 4 (flag 0); 7 needs 4 and 5 (flag 1); 0 needs none.
		assertTrue(lab.avail[0] && lab.avail[2]);
		assertFalse(lab.avail[4] || lab.avail[5] || lab.avail[7]);
		tapRecord(lab, 2);
		tapAdd();
		assertTrue(lab.avail[5]);
		assertFalse(lab.avail[7]);
		tapRecord(lab, 1);
		tapAdd();
		tapRecord(lab, 4);
		tapAdd();
		assertFalse(lab.avail[7]);
		tapRecord(lab, 5);
		tapAdd();
		assertTrue(lab.avail[7]);
		// Four purchases: two at 50 and two at 100.
		assertEquals(1000 - 50 - 50 - 100 - 100, v.getVelnerel());
	}

	@Test
	public void priceRisesByLevelUpToMaxLevel() throws Exception {
		start(899);
		v.haveSkill[1][5] = 1;
		SceneSKILLUP lab = (SceneSKILLUP) scene(6);
		tapTab(lab, 1);
		tapRecord(lab, 8);
		// The first three levels cost 150, 200 and 250, taking 899 to 749, 549 and 299; the fourth
		// costs 300.
		int left[] = { 749, 549, 299 };
		for (int i = 0; i < 3; i++) {
			tapAdd();
			assertEquals(left[i], v.getVelnerel());
		}
		// 299 does not pay 300.
		tapAdd();
		assertEquals(3, lab.preSkill[1][8]);
		MainView.addVelnerel(1);
		tapAdd();
		assertEquals(4, lab.preSkill[1][8]);
		// Level 4 is the top, so a further tap buys nothing even with 1000 at hand.
		MainView.addVelnerel(1000);
		tapAdd();
		assertEquals(4, lab.preSkill[1][8]);
		assertEquals(1000, v.getVelnerel());
		// 150 + 200 + 250 + 300 = 900.
		assertEquals(900, v.skillSpendMoney);
	}

	@Test
	public void deckHoldsSkillNumAndKeepsRequiredSkills() throws Exception {
		start(0);
		v.haveSkill[0][1] = 1;
		v.haveSkill[0][6] = 1;
		// reqSkill[1] = 37 also lands in slot 0.
		v.reqSkill[1] = 37;
		v.selStage = 0;
		scene(1);
		assertArrayEquals(new int[] { 37, -1, -1, -1, -1, -1, -1 }, deck());
		tapCell(0);
		// Only two slots are open here, so after cell 0 fills the second slot, cell 1 does not
		// enter.
		tapCell(1);
		assertArrayEquals(new int[] { 37, 0, -1, -1, -1, -1, -1 }, deck());
		// The slot skill is learned but never goes in a deck.
		tapSlot(1);
		tapCell(6);
		tapSlot(0);
		assertArrayEquals(new int[] { 37, -1, -1, -1, -1, -1, -1 }, deck());
		// Skill 37 stays in slot 0 through every tap below; only the second slot changes.
		game.tap(262, 90);
		tapCell(1);
		tapCell(0);
		assertArrayEquals(new int[] { 37, 25, -1, -1, -1, -1, -1 }, deck());
		tapCell(1);
		assertArrayEquals(new int[] { 37, -1, -1, -1, -1, -1, -1 }, deck());
	}

	@Test
	public void availableAndSpendForStonesAndVelnerel() throws Exception {
		start(5);
		// With stones {2,0,0,0} the skill is unavailable; one more stone of colour 2 makes it
		// available, and spending uses all three stones.
		Skill knight = new Skill(2, 0);
		int stones[] = { 2, 0, 0, 0 };
		assertFalse(knight.available(stones));
		stones[2] = 1;
		assertTrue(knight.available(stones));
		knight.spendStone(stones);
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, stones);

		// This skill needs no stones: spending takes the 5 velnerel instead, and with none left it
		// is unavailable even with nine of each stone.
		Skill crystal = new Skill(40, 2);
		assertTrue(crystal.available(stones));
		crystal.spendStone(stones);
		assertEquals(0, v.getVelnerel());
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, stones);
		assertFalse(crystal.available(new int[] { 9, 9, 9, 9 }));
		// A stone skill casts its colour (value) and its level's amount (ownerSide).
		assertEquals(0, crystal.value);
		assertEquals(3, crystal.ownerSide);
		// A targeted skill casts its level's magic value at what pick lets the player pick.
		Skill heal = new Skill(24, 2);
		assertEquals(40, heal.value);
		assertEquals(1, heal.ownerSide);
		assertEquals(3, heal.pick);
	}
}
