package velnerel.game.HeroTactics2_OZ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.CtrlList;
import velnerel.lib.CtrlPopup;
import velnerel.lib.POS;
import velnerel.lib.Timer;

/** The battle jobs, from the deck's start of a battle; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {
	Game game;
	MainView v;
	SceneBATTLE b;
	Stage s;

	@After
	public void stop() throws Exception {
		if (game != null)
			game.stop();
	}

	/** Starts the game, then a battle of stage st with these skills, as the deck does. */
	void battle(int st, int... skills) throws Exception {
		if (game == null) {
			game = Game.start();
			game.waitScene(5);
			v = game.view;
			v.idxWorldmapScript = v.idxSkilldeckScript = -1;
			v.mySkill.reset();
			MainView.myVelnerel = 0;
		}
		v.selStage = st;
		v.mySkill.skillNum = Math.max(2, skills.length);
		for (int i = 0; i < skills.length; i++) {
			v.mySkill.skill[i] = new Skill(skills[i], 0);
			v.mySkill.skill[i].setMMR();
		}
		Object old = v.scene;
		v.nextScene(2);
		game.waitFor("battle", () -> v.scene != old && v.cSequence == 2 && v.isChangeScene == 0);
		b = (SceneBATTLE) v.scene;
		s = b.stage;
		game.waitFor("fight", () -> b.nShot == 2);
		// the tutorial picture, if any, comes up with the fight
		game.screen.waitFrames(2);
	}

	/** No enemy casts and no stones pop unless a test makes them. */
	void quiet() {
		s.ai.timer = new Timer(1 << 30);
		s.groundTimer = new Timer(1 << 30);
		s.centerTimer = new Timer(1 << 30);
	}

	/** Drags deck slot i onto the point and lets go, past the skill's delay. */
	void cast(int i, POS p) throws Exception {
		v.mySkill.skill[i].timer.setFrame(1);
		game.touch(0, i * 74 + 37, 420);
		game.touch(2, p.x, p.y);
		game.touch(1, p.x, p.y);
		game.screen.waitFrames(3);
	}

	Creature mob(int idx, int lane, int side) throws Exception {
		Creature c = s.mobList.addMob(Creature.getCreatureMMR(idx), idx, lane, side, 0);
		game.waitFor("standing", () -> c.state != 5);
		return c;
	}

	void waitHP(Creature c, int hp) throws Exception {
		game.waitFor("HP " + hp, () -> c.HP == hp);
	}

	/** Waits until the battle has ended as shot (3 won, 4 lost) and the frame that ended it is done. */
	void end(int shot) throws Exception {
		game.waitFor("end " + shot, () -> b.nShot == shot);
		game.screen.waitFrames(2);
	}

	void answer(int id, int item) throws Exception {
		game.waitFor("popup " + id, () -> MainView.control.getCtrlID(1) != null);
		CtrlList menu = ((CtrlPopup) MainView.control.getCtrlID(1)).menu;
		game.tap(menu.getButton(item).rt.x + 20, menu.getButton(item).rt.y + 20);
	}

	@Test
	public void introThenStonesPopAndATapTakesThem() throws Exception {
		game = Game.start();
		game.waitScene(5);
		v = game.view;
		v.selStage = 4;
		v.mySkill.skill[0] = new Skill(0, 0);
		v.nextScene(2);
		game.waitScene(2);
		b = (SceneBATTLE) v.scene;
		s = b.stage;
		assertEquals(1, b.nShot);
		assertTrue(s.gTimer.isPause());
		game.waitFor("fight", () -> b.nShot == 2 && !s.gTimer.isPause());
		quiet();
		s.groundTimer.setFrame(1);
		game.waitFor("a ground stone", () -> s.stones.size() == 1);
		int st[] = s.stones.get(0);
		game.tap(st[0] + 10, st[1] - 10);
		assertEquals(0, s.stones.size());
		assertEquals(st[2] == 3 ? 3 : 1, s.playerStone[st[2]]);
		// Every stone under the point goes with one tap; a coin adds to the prize.
		s.popStone(300, 300, 4);
		s.popStone(305, 300, 1);
		game.tap(300, 300);
		assertEquals(1, b.price);
		assertEquals(st[2] == 1 ? 2 : 1, s.playerStone[1]);
		// With the auto collect skill, stones go by themselves a second after they pop.
		battle(4, 38);
		quiet();
		s.popStone(200, 200, 2);
		game.waitFor("auto get", () -> s.playerStone[2] == 1 && s.stones.isEmpty());
		// With no skill focused, a tap at the bar's right end opens no skill's info.
		v.mySkill.isFocus = false;
		game.screen.waitFrames(2);
		game.tap(MainView.W - 1, v.mySkill.rt.y - 10);
		assertEquals(-1, b.idxInfoSkill);
	}

	@Test
	public void dragAndReleaseCastsEachSkillType() throws Exception {
		battle(4, 0, 3, 12, 26, 24, 28, 16);
		quiet();
		s.playerStone = new int[] { 20, 20, 20, 20 };
		cast(0, s.getPosInScreen(1, 150));
		Creature own = s.mobList.getMob(0);
		assertEquals(1, own.lane);
		assertEquals(19, s.playerStone[0]);
		game.waitFor("walking", () -> own.posInLane < 215);
		// In its delay the skill does nothing.
		game.touch(0, 37, 420);
		game.touch(1, s.getPosInScreen(0, 150).x, s.getPosInScreen(0, 150).y);
		game.screen.waitFrames(3);
		assertEquals(1, s.mobList.getMobNum());
		assertEquals(19, s.playerStone[0]);
		// A placed unit: the player's side only from seat 120; it takes the seat's middle.
		cast(1, s.getPosInScreen(0, 100));
		assertEquals(1, s.mobList.getMobNum());
		cast(1, s.getPosInScreen(0, 145));
		Creature wall = s.mobList.getMobID(1);
		assertEquals(150, wall.posInLane);
		game.waitFor("standing", () -> wall.state == 3);
		// Without its stones, or a target for the magic, nothing is spent.
		s.playerStone[2] = 0;
		cast(1, s.getPosInScreen(1, 185));
		cast(2, s.getPosInScreen(0, 60));
		assertEquals(2, s.mobList.getMobNum());
		assertEquals(19, s.playerStone[0]);
		s.playerStone[2] = 20;
		// Magic at the lane's first enemy, then the lane's enemies, not its own.
		Creature foe = mob(0, 1, 0);
		foe.timer.pause();
		own.timer.pause();
		cast(2, s.getPosInScreen(1, 60));
		waitHP(foe, 60 + Skill.getMagicValue(0, 0));
		int ownHP = own.HP;
		cast(3, s.getPosInScreen(1, 60));
		waitHP(foe, 60 + Skill.getMagicValue(0, 0) + Skill.getMagicValue(19, 0));
		assertEquals(ownHP, own.HP);
		// The buff halves the first own creature's HP; a heal reaches the creature picked.
		cast(6, s.getPosInScreen(1, 60));
		assertNotNull(own.buff);
		assertEquals(ownHP / 2, own.HP);
		cast(4, s.getPosInScreen(1, own.posInLane));
		waitHP(own, Math.min(own.maxHP, ownHP / 2 + v.mySkill.skill[4].value));
		// A mine waits on its seat until an enemy stands on it.
		cast(5, s.getPosInScreen(0, 45));
		Creature walker = mob(0, 0, 0);
		Thread.sleep(500);
		assertEquals(60, walker.HP);
		walker.timer.setFrame(41);
		waitHP(walker, 60 + v.mySkill.skill[5].value);
	}

	@Test
	public void enemyCastsCreaturesFightDieAndSiegeTheBases() throws Exception {
		battle(4, 0);
		quiet();
		s.ai.timer.setFrame(1);
		game.waitFor("enemy cast", () -> s.mobList.getMobNum() == 1 && s.ai.stone[0] == 0);
		assertEquals(0, s.mobList.getMob(0).side);
		s.mobList.destroyAllMob(-1);
		// A rider's aura raises the AP of its side's creatures that come to its lane.
		Creature rider = mob(6, 1, 1), soldier = mob(0, 1, 1);
		assertEquals(Creature.getCreatureAP(0, 0) * 120 / 100, soldier.maxAP);
		// When it dies, the aura goes and the AP is as before; so does a griffon's flight.
		rider.HP = 0;
		game.waitFor("aura gone", () -> soldier.maxAP == Creature.getCreatureAP(0, 0));
		Creature griffon = s.mobList.addMob(Creature.getCreatureMMR(4), 4, 1, 1, 2);
		assertEquals(1, soldier.flying);
		assertEquals(1, mob(0, 1, 1).flying);
		griffon.HP = 0;
		game.waitFor("flight gone", () -> soldier.flying == 0);
		s.mobList.destroyAllMob(-1);

		// Met while the battle is paused (its menu open), the player's swing shows its hit at the
		// foe; a swing that ends in the pause leaves the walker on its seat until the battle resumes.
		game.tap(MainView.W - 46, 30);
		game.waitFor("sub menu", () -> b.subMenu != null);
		Creature own = mob(2, 0, 1), foe = mob(0, 0, 0);
		own.timer.setFrame(120);
		foe.timer.setFrame(95);
		foe.HP = 5;
		game.waitFor("fight", () -> own.state == 1);
		POS at = s.getPosInScreen(0, foe.posInLane);
		game.waitFor("hit", () -> Arrays.stream(s.es.list.toArray(new Effect[0]))
				.anyMatch(e -> e.type == 0 && e.x == at.x + 6 && e.y == at.y - 18));
		own.timer.setFrame(1);
		game.waitFor("foe gone", () -> s.mobList.getMobNum() == 1);
		assertEquals(1, s.destroyMobNum);
		int seat = own.posInLane;
		Thread.sleep(300);
		assertEquals(seat, own.posInLane);
		game.tap(b.subMenu.getButton(0).rt.x + 20, b.subMenu.getButton(0).rt.y + 20);
		game.waitFor("walks on", () -> own.posInLane < seat);
		// At the far end a walker takes one HP from the base every SIEGE_DELAY.
		int hp = s.enemyHP[0];
		own.timer.setFrame(220 + Creature.SIEGE_DELAY / own.MV + 1);
		game.waitFor("siege", () -> s.enemyHP[0] == hp - 1);
		assertEquals(0, own.posInLane);
		Creature foe2 = mob(0, 1, 0);
		foe2.timer.setFrame(220 + Creature.SIEGE_DELAY / foe2.MV + 1);
		game.waitFor("player's base", () -> s.myHP[0] == 14);
		long t = System.currentTimeMillis();
		game.waitFor("next siege", () -> s.myHP[0] == 13);
		assertTrue(System.currentTimeMillis() - t > Creature.SIEGE_DELAY - 300);
	}

	@Test
	public void winPaysNewStarsByTimeAndLossPaysThePrize() throws Exception {
		battle(4, 0);
		int times[] = { s.stageClearTime[1] - 1, s.stageClearTime[1], s.stageClearTime[0] };
		for (int i = 0; i < 3; i++) {
			if (i > 0)
				battle(4, 0);
			v.stageClearValue[0][4] = 0;
			s.myHP[0] = 10;
			s.playTimeTimer.setFrame(times[i]);
			s.enemyHP[0] = 0;
			end(3);
			assertEquals(3 - i, b.clearValue);
			assertEquals(300 - 100 * i, b.price);
			assertEquals(3 - i, v.stageClearValue[0][4]);
			assertEquals(5, v.idxWorldmapScript);
		}
		assertTrue(MainView.cAchieve.ac[23] != 0);
		game.waitFor("held", () -> b.mmr.getFrame() > 9);
		game.tap(400, 300);
		game.waitScene(6);

		battle(4, 0);
		MainView.myVelnerel = 0;
		s.popStone(300, 300, 4);
		game.tap(300, 300);
		s.myHP[0] = 0;
		end(4);
		assertEquals(1, v.getVelnerel());
		game.waitFor("held", () -> b.mmr.getFrame() > 8);
		game.tap(400, 300);
		game.waitScene(3);
	}

	@Test
	public void subMenuResumesRestartsAndGivesUpSavingTheBest() throws Exception {
		battle(64, 0);
		// Paused while the next battle is built, there is no battle to pause; in the fight,
		// pausing opens its menu.
		Object first = b;
		v.nextScene(2);
		long end = System.currentTimeMillis() + 20000;
		while (Game.field(v, "scene") != null)
			assertTrue(System.currentTimeMillis() < end);
		v.onPause();
		game.waitFor("new battle", () -> v.scene != first && v.scene != null && v.isChangeScene == 0);
		b = (SceneBATTLE) v.scene;
		s = b.stage;
		game.waitFor("fight", () -> b.nShot == 2);
		v.onPause();
		game.screen.waitFrames(2);
		game.waitFor("sub menu", () -> b.subMenu != null);
		assertTrue(s.gTimer.isPause());
		CtrlList menu = b.subMenu;
		game.tap(menu.getButton(0).rt.x + 20, menu.getButton(0).rt.y + 20);
		assertNull(b.subMenu);
		assertFalse(s.gTimer.isPause());
		game.tap(MainView.W - 46, 30);
		game.waitFor("sub menu", () -> b.subMenu != null);
		game.tap(b.subMenu.getButton(1).rt.x + 20, b.subMenu.getButton(1).rt.y + 20);
		Object old = b;
		answer(2, 0);
		game.waitFor("new battle", () -> v.scene != old && v.isChangeScene == 0);
		b = (SceneBATTLE) v.scene;
		s = b.stage;
		game.waitFor("fight", () -> b.nShot == 2);
		s.enemyHP[0] -= 7;
		game.tap(MainView.W - 46, 30);
		game.waitFor("sub menu", () -> b.subMenu != null);
		game.tap(b.subMenu.getButton(4).rt.x + 20, b.subMenu.getButton(4).rt.y + 20);
		assertEquals(7, v.stageClearValue[0][64]);
		answer(1, 0);
		game.waitScene(3);
	}

	@Test
	public void eachGameTypeEndsByItsRule() throws Exception {
		// Type 2 with its tutorial, shown while the stage is not cleared: the goal's stones win.
		battle(5, 0);
		game.waitFor("tutorial", () -> b.img != null);
		assertTrue(s.ai.isPause && s.gTimer.isPause());
		game.tap(400, 240);
		assertNull(b.img);
		assertFalse(s.gTimer.isPause());
		s.playerStone[s.goalVar >> 16] = (s.goalVar & 0xFF) - 1;
		Thread.sleep(200);
		assertEquals(2, b.nShot);
		s.playerStone[s.goalVar >> 16]++;
		end(3);
		// Type 5 is lost when its time runs out.
		battle(7, 0);
		game.waitFor("tutorial", () -> b.img != null);
		game.tap(400, 240);
		s.playTimeTimer.setFrame(s.stageClearTime[2]);
		end(4);
		// Type 4: each second takes one HP from the enemy's base; held out to 0, it is won.
		v.stageClearValue[0][10] = 1;
		battle(10, 0);
		assertNull(b.img);
		s.playTimeTimer.setFrame(3);
		game.waitFor("seconds", () -> s.enemyHP[0] == s.enemyHP[1] - 3);
		s.playTimeTimer.setFrame(s.enemyHP[1]);
		end(3);
		// Endless: a new wave each WAVE seconds, the enemy faster; it ends when the base falls.
		battle(64, 0);
		int delay = s.ai.timer.getDelay();
		s.playTimeTimer.setFrame(Stage.WAVE);
		game.waitFor("wave", () -> s.waveCounter == 1 && s.ai.timer.getDelay() < delay);
		s.enemyHP[0] -= 9;
		s.myHP[0] = 0;
		end(4);
		game.waitFor("held", () -> b.mmr.getFrame() > 8);
		game.tap(400, 300);
		game.waitScene(3);
		assertEquals(9, v.stageClearValue[0][64]);
	}

	@Test
	public void touchesMapToTheLaneAndSeatDrawnThere() throws Exception {
		int stages[] = { 0, 3, 11, 40 };
		for (int n = 0; n < 4; n++) {
			battle(stages[n], 3);
			if (b.img != null)
				game.tap(400, 240);
			quiet();
			assertEquals(n + 1, s.laneNum);
			s.playerStone = new int[] { 9, 9, 9, 9 };
			game.touch(0, 37, 420);
			for (int l = 0; l < s.laneNum; l++)
				for (int seat = 10; seat < 220; seat += 100) {
					POS p = s.getPosInScreen(l, seat);
					game.touch(2, p.x, p.y);
					assertEquals(l, b.selectLane);
					assertEquals(seat / 20, b.selectOffset / 20);
				}
			game.touch(2, 10, 10);
			assertEquals(-1, b.selectLane);
			game.touch(1, 10, 10);
		}
		// Picking a creature or, for a curse, the enemy's base.
		Creature foe = mob(0, 0, 0);
		POS p = s.mobList.getPosInScreen(foe);
		assertEquals(foe.ID, s.selectMob(p.x, p.y, 0));
		assertTrue(foe.isTarget);
		assertEquals(-1, s.selectMob(p.x, p.y, 1));
		assertEquals(-2, s.selectMob(s.enemyPos.x, s.enemyPos.y, 2));
		assertEquals(-3, s.selectMob(s.playerPos.x, s.playerPos.y, 3));
	}
}
