package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

import java.util.Vector;

import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MathEx;
import velnerel.lib.POS;
import velnerel.lib.RECT;
import velnerel.lib.Timer;

/**
 * One battle of the stage m.selStage, set up from its record in "stage". The lanes run from the
 * enemy's base at the upper right (seat 0) down to the player's at the lower left (seat 220). In
 * SceneBATTLE's touch axes lane i is the band i * laneW .. (i + 1) * laneW (cut at 280) across
 * from lane 0, and its tiles are drawn on that band, so a touch on a drawn tile picks its lane
 * and seat.
 */
public class Stage {
	static MainView m;
	static int INTERVAL_POPSTONE_IN_GROUND, INTERVAL_POPSTONE_IN_CENTER, INTERVAL_POPSTONE_LEVEL, HP_LEVEL;
	/** Seconds a wave of an endless stage lasts. */
	static final int WAVE = 30;
	BattleLane lane[];
	int laneNum;
	CreatureList mobList;
	EffectList es;
	AI ai;
	int myHP[] = new int[2], enemyHP[] = new int[2];
	int playerStone[] = new int[4];
	int enemyStone[];
	POS playerPos = new POS(), enemyPos = new POS();
	RECT rt = new RECT();
	int gameType, goalVar, waveCounter;
	boolean isUnlimit, isAutoGet;
	int stageClearTime[] = new int[3];
	Timer playTimeTimer = new Timer(1000), gTimer = new Timer(100);
	/**
	 * playerState and opponentState are the frames the player's and the enemy's base still flash
	 * after a hit.
	 */
	int destroyMobNum, castMobNum, playerState, opponentState;
	SceneBATTLE scene;
	int laneW, bgType, sec, randLane[], randNext;
	/** The colours the ground stones are drawn from, one digit each. */
	String groundStone;
	Timer groundTimer, centerTimer;
	/** Stones lying on the field: x, y, colour (4 a velnerel coin), the gTimer frame it popped at. */
	Vector<int[]> stones = new Vector<int[]>();
	Bitmap imgTile[][], imgStone[] = new Bitmap[5], imgBase[] = new Bitmap[2];

	/**
	 * The record goes on after piece and best: lanes, game type, the enemy base's HP, goal stone,
	 * goal count, the 2-star, 3-star and limit seconds, endless, background, ground stones, then
	 * the enemy's fields (AI).
	 */
	Stage(MainView _m) {
		m = _m;
		getStageIndex(m.selStage);
		LoadScript ls = stageScript;
		laneNum = ls.getByte1();
		gameType = ls.getByte1();
		enemyHP[0] = enemyHP[1] = ls.getByte2() * (100 + m.selLevel * HP_LEVEL) / 100;
		goalVar = ls.getByte1() << 16 | ls.getByte1();
		for (int i = 0; i < 3; i++)
			stageClearTime[i] = ls.getByte2();
		isUnlimit = ls.getByte1() == 1;
		bgType = ls.getByte1();
		groundStone = ls.getVString();
		mobList = new CreatureList(this);
		es = new EffectList(this);
		ai = new AI(this, ls);

		// Four lanes of 80 would pass 280, past which SceneBATTLE takes no touch: they lie 70
		// apart. Fewer lanes are centred on the field.
		laneW = 80 + (4 - laneNum) * 16;
		int step = laneNum < 4 ? laneW : 70, c = 280 - Math.min(280, laneNum * laneW) >> 1;
		lane = new BattleLane[laneNum];
		imgTile = new Bitmap[laneNum][2];
		for (int i = 0; i < laneNum; i++) {
			lane[i] = new BattleLane(i);
			lane[i].pos.x = 520 + c + i * step;
			lane[i].pos.y = 41 + (c + i * step) / 2;
			// Tile 1 marks the seats the player may place units on (from 120).
			for (int k = 0; k < 11; k++)
				lane[i].imgIdx[k] = k < 6 ? 0 : 1;
			for (int k = 0; k < 2; k++)
				imgTile[i][k] = Graphics.loadImg("img/tile/" + (Math.min(280, (i + 1) * laneW) - i * laneW) + "_" + k + ".png");
		}
		int field = Math.min(280, laneNum * laneW);
		rt.x = lane[0].pos.x - 438;
		rt.y = lane[0].pos.y - 21;
		rt.w = 440 + field;
		rt.h = 220 + field / 2;
		POS a = getPosInScreen(0, 0), b = getPosInScreen(laneNum - 1, 0);
		enemyPos.x = a.x + b.x >> 1;
		enemyPos.y = (a.y + b.y >> 1) + 24;
		a = getPosInScreen(0, 220);
		b = getPosInScreen(laneNum - 1, 220);
		playerPos.x = a.x + b.x >> 1;
		playerPos.y = a.y + b.y >> 1;

		groundTimer = new Timer(INTERVAL_POPSTONE_IN_GROUND * (100 + m.selLevel * INTERVAL_POPSTONE_LEVEL) / 100);
		centerTimer = new Timer(INTERVAL_POPSTONE_IN_CENTER);
		for (int i = 0; i < 4; i++)
			imgStone[i] = Graphics.loadImg("img/ui/ui" + (i + 1) + ".png");
		imgStone[4] = Graphics.loadImg("img/ui/w2.png");
		for (int i = 0; i < 2; i++)
			imgBase[i] = Graphics.loadImg("img/base" + i + ".png");
	}

	/** The stage data, one record a stage: its piece and best fields first, the battle's after. */
	static LoadScript stageScript;

	/**
	 * (stage record + 1) << 8 | best: the high part is the stage's 1-based record in "stage", the
	 * low byte 1 when the stage keeps a best record instead of stars (damage dealt in game type 6,
	 * waves survived otherwise).
	 */
	static int getStageIndex(int stage) {
		getStagePieceIndex(stage);
		return (stage + 1) << 8 | stageScript.getByte1();
	}

	/**
	 * The jigsaw piece (0..63, low byte) that clearing the stage reveals.
	 */
	static int getStagePieceIndex(int stage) {
		if(stageScript == null)
			stageScript = new LoadScript("stage");
		stageScript.goOffset(stage);
		return stageScript.getByte1();
	}

	void pause() {
		setPause(true);
	}

	void resume() {
		setPause(false);
	}

	/** Every timer of the battle: the stage's, the enemy's, both sides' skill delays, creatures, effects. */
	void setPause(boolean p) {
		Timer t[] = { gTimer, playTimeTimer, groundTimer, centerTimer, ai.timer };
		for (Timer x : t)
			pause(x, p);
		for (int i = 0; i < 17; i++) {
			Skill s = i < 7 ? m.mySkill.skill[i] : ai.skill[i - 7];
			if (s != null)
				pause(s.timer, p);
		}
		if (p)
			mobList.pause();
		else
			mobList.resume();
		es.pause(p);
	}

	static void pause(Timer t, boolean p) {
		if (t != null && p)
			t.pause();
		else if (t != null)
			t.resume();
	}

	/**
	 * Lanes, bases, stones, creatures (mobList.draw fights them), effects and the player's stones.
	 * While the battle runs it pops stones, counts the seconds (type 4 takes one HP from the
	 * enemy's base each, an endless stage brings a new wave each WAVE) and ends a type 2 battle
	 * once the goal's stones are held.
	 */
	void draw(Graphics g) {
		for (int i = 0; i < laneNum; i++) {
			int a = i * laneW;
			for (int k = 0; k < 11; k++) {
				Bitmap b = imgTile[i][lane[i].imgIdx[k]];
				int x = lane[0].pos.x - 38 + a - 40 * k, y = lane[0].pos.y - 21 + a / 2 + 20 * k;
				// the lane a drag aims at lights up; -2 all lanes for an area skill
				if (scene.selectLane == i || scene.selectLane == -2)
					g.drawImageColor(b, x, y, 0x60FFFFFF);
				else
					g.drawImage(b, x, y);
			}
		}
		drawBase(g, 0, enemyPos, opponentState);
		drawBase(g, 1, playerPos, playerState);
		int aged[] = null;
		synchronized (stones) {
			for (int i = stones.size() - 1; i >= 0; i--) {
				int s[] = stones.elementAt(i);
				Bitmap b = imgStone[s[2]];
				// a stone lies 10 seconds
				if (gTimer.getFrame() - s[3] > 100)
					stones.remove(i);
				else
					g.drawImage(b, s[0] - (b.getWidth() >> 1), s[1] - (b.getHeight() >> 1));
				if (gTimer.getFrame() - s[3] >= 10)
					aged = s;
			}
		}
		mobList.draw(g);
		es.draw(g);
		es.side = 1;
		for (int i = 0; i < 4; i++) {
			g.drawImage(imgStone[i], i * 37 + 1, 3);
			MainView.number[0].drawNumber(g, playerStone[i], i * 37 + 7, 28);
		}
		if (playerState > 0)
			playerState--;
		if (opponentState > 0)
			opponentState--;
		if (gTimer.isPause())
			return;

		if (groundTimer.getFrame() > 0 && groundTimer.isNextFrame()) {
			POS p = getPosInScreen(MathEx.rand(0, laneNum - 1), MathEx.rand(10, 210));
			popStone(p.x, p.y + 16, groundStone.charAt(MathEx.rand(0, groundStone.length() - 1)) - '0');
		}
		// the centre gives a purple stone or a velnerel coin
		if (centerTimer.getFrame() > 0 && centerTimer.isNextFrame())
			popStone((playerPos.x + enemyPos.x >> 1) + MathEx.rand(-20, 20), (playerPos.y + enemyPos.y >> 1) + MathEx.rand(-20, 20), MathEx.rand(3, 4));
		// one stone a frame is picked up a second after it popped
		if (isAutoGet && aged != null)
			scene.eatVelnerel(aged[0], aged[1]);
		while (sec < playTimeTimer.getFrame()) {
			sec++;
			if (gameType == 4)
				enemyHP[0]--;
			if (isUnlimit && sec % WAVE == 0)
				setEnemy(++waveCounter);
		}
		if (gameType == 2 && playerStone[goalVar >> 16] >= (goalVar & 0xFF))
			enemyHP[0] = 0;
	}

	/** Base i (0 the enemy's, 1 the player's) at p, red while hit. */
	void drawBase(Graphics g, int i, POS p, int hit) {
		int x = p.x - (imgBase[i].getWidth() >> 1), y = p.y - (imgBase[i].getHeight() >> 1);
		if (hit > 0)
			g.drawImageColor(imgBase[i], x, y, 0x80FF0000);
		else
			g.drawImage(imgBase[i], x, y);
	}

	void popStone(int x, int y, int colour) {
		stones.add(new int[] { x, y, colour, gTimer.getFrame() });
	}

	/**
	 * Sets up the enemy for wave n: the stage's skills at its level, one up every two waves, and
	 * its stones coming faster.
	 */
	void setEnemy(int n) {
		String s[] = ai.skills.split(",");
		ai.skillNum = s.length;
		for (int i = 0; i < s.length; i++) {
			ai.skill[i] = new Skill(Integer.parseInt(s[i]), ai.level + m.selLevel + n / 2);
			ai.skill[i].setMMR();
		}
		ai.timer = new Timer(ai.delay * 10 / (10 + n));
	}

	int getBgType() {
		return bgType;
	}

	/** Takes one stone under the point: its colour, 4 a velnerel coin, -1 none. */
	int getStone(int x, int y) {
		synchronized (stones) {
			for (int i = stones.size() - 1; i >= 0; i--) {
				int s[] = stones.elementAt(i);
				if (Math.abs(x - s[0]) < 24 && Math.abs(y - s[1]) < 24) {
					stones.remove(i);
					return s[2];
				}
			}
		}
		return -1;
	}

	/**
	 * The ID of the creature under the point that targets lets a skill pick (bit 0: 0 the enemy's, 1
	 * the player's), marked isTarget; with targets 2 or 3 that side's base: -2 the enemy's, -3 the
	 * player's (SceneBATTLE adds 1 for Skill.castSkill). -1 for nothing.
	 */
	int selectMob(int x, int y, int targets) {
		int id = -1;
		for (int i = 0; i < mobList.getMobNum(); i++) {
			Creature cr = mobList.getMob(i);
			if (cr == null)
				continue;
			POS p = getPosInScreen(cr.lane, cr.posInLane);
			cr.isTarget = id < 0 && cr.side == (targets & 1) && cr.state != 2 && cr.state != 5
					&& (cr.ability == null || cr.ability.type != 5) && Math.abs(x - p.x) < 24 && Math.abs(y - p.y) < 28;
			if (cr.isTarget)
				id = cr.ID;
		}
		POS b = (targets & 1) == 0 ? enemyPos : playerPos;
		if (id < 0 && targets >= 2 && Math.abs(x - b.x) < 40 && Math.abs(y - b.y) < 40)
			return -2 - (targets & 1);
		return id;
	}

	/** Where a creature at this seat of the lane stands, as CreatureList.getPosInScreen. */
	POS getPosInScreen(int lane, int seat) {
		POS p = new POS();
		p.x = this.lane[lane].pos.x + 60 - (seat << 1);
		p.y = this.lane[lane].pos.y + 8 + seat;
		return p;
	}

	/** The lanes in a new random order, for getRandLane. */
	void initRandLane() {
		randLane = new int[laneNum];
		for (int i = 0; i < laneNum; i++) {
			int j = MathEx.rand(0, i);
			randLane[i] = randLane[j];
			randLane[j] = i;
		}
		randNext = 0;
	}

	int getRandLane() {
		return randLane[randNext++ % laneNum];
	}
}
