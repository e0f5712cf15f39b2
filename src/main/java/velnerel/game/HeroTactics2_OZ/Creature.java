package velnerel.game.HeroTactics2_OZ;

import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

/**
 * A creature on a lane, from its record in "mob", with the lane's auras. It appears not targetable
 * (state 5) while it is summoned. A walker (type 0) then walks one seat each MV ms by its timer:
 * side 1 from seat 220 down, side 0 from 0 up, so its seat is the timer's frame counted from its
 * own end. At the far end it takes one HP from the opposing base every SIEGE_DELAY. Any other
 * type stands where it is put (state 3). CreatureList does the fighting.
 */
public class Creature {
	static LoadScript mobScript;
	static Stage stage;
	static int ATTACK_DELAY, SIEGE_DELAY;
	int ID, index, type, side, lane, posInLane, state;
	int HP, maxHP, AP, maxAP, MV, range, attackType, flying;
	boolean flycatch, isCache, isTarget;
	Timer timer;
	Ability ability;
	MMR buff, mmr;
	/** The dying animation (state 2). */
	MMR die;
	/** Hits on the base since it last began to walk. */
	int siege;

	Creature(int idx, int lane, int side, MMR mmr, int level) {
		this.lane = lane;
		this.side = side;
		this.mmr = mmr;
		index = idx;
		CreatureList l = stage.mobList;
		HP = maxHP = l.addHPValue(getCreatureHP(idx, level), lane, side);
		AP = maxAP = l.addAPValue(getCreatureAP(idx, level), lane, side);
		int ab = getCreatureAbility(idx, level);
		if (ab > 0)
			ability = new Ability(ab - 1, level);
		LoadScript ls = goMob(idx);
		for (int i = 0; i < 5; i++)
			ls.getByte2();
		MV = l.addMVValue(ls.getByte2(), lane, side);
		range = l.addRangeValue(ls.getByte2(), lane, side);
		attackType = ls.getByte2();
		flying = ls.getByte2() + (l.getFlyTower(lane, side) ? 1 : 0);
		flycatch = ls.getByte2() == 1;
		type = ls.getByte2();
		posInLane = side == 1 ? 220 : 0;
		state = 5;
		timer = new Timer(100);
	}

	/**
	 * Moves the mob script to the creature's record, loading it on first use. A record is: name,
	 * animation, HP, HP a level, AP, AP a level, MV, range, attack type, flying, flycatch, type,
	 * ability, the level the ability starts at.
	 */
	static LoadScript goMob(int idx) {
		if (mobScript == null)
			mobScript = new LoadScript("mob");
		mobScript.goOffset(idx);
		mobScript.getVString();
		return mobScript;
	}

	/** The creature's animation, cycling. */
	static MMR getCreatureMMR(int idx) {
		MMR mmr = new MMR("mob/" + goMob(idx).getByte1());
		mmr.setLoop(true);
		return mmr;
	}

	static int getCreatureHP(int idx, int level) {
		LoadScript ls = goMob(idx);
		ls.getByte1();
		return ls.getByte2() + ls.getByte2() * level;
	}

	static int getCreatureAP(int idx, int level) {
		LoadScript ls = goMob(idx);
		for (int i = 0; i < 3; i++)
			ls.getByte2();
		return ls.getByte2() + ls.getByte2() * level;
	}

	/** The ability id + 1 from the level it starts at, 0 for none. */
	static int getCreatureAbility(int idx, int level) {
		LoadScript ls = goMob(idx);
		for (int i = 0; i < 11; i++)
			ls.getByte2();
		int ab = ls.getByte1();
		return ab >= 0 && level >= ls.getByte1() ? ab + 1 : 0;
	}

	/**
	 * 0 walks on from its seat, 1 swings every ATTACK_DELAY (both paused with the battle), 2 dies.
	 */
	void setState(int s) {
		state = s;
		if (s == 0) {
			timer = new Timer(MV);
			timer.setFrame(side == 1 ? 220 - posInLane : posInLane);
			siege = 0;
		} else if (s == 1) {
			timer = new Timer(ATTACK_DELAY);
		} else if (s == 2) {
			die = new MMR("eff/3");
			Sound.play(17);
		}
		if (s < 2 && stage.gTimer.isPause())
			timer.pause();
	}

	/** True once it has died and its dying animation has played. */
	boolean draw(Graphics g, int x, int y) {
		// a fighter's last swing goes first (CreatureList)
		if (HP <= 0 && state != 1 && state != 2)
			setState(2);
		if (state == 2) {
			if (!die.draw(g, x, y))
				return false;
			// the death skill CreatureList casts next is this side's
			stage.es.side = side;
			return true;
		}
		// the summon effect has played
		if (state == 5 && timer.getFrame() >= 4)
			setState(type == 0 ? 0 : 3);
		if (state == 0) {
			int f = timer.getFrame();
			posInLane = side == 1 ? Math.max(0, 220 - f) : Math.min(220, f);
			if (f > 220 && (f - 220) * MV / SIEGE_DELAY > siege) {
				siege++;
				POS p = side == 1 ? stage.enemyPos : stage.playerPos;
				stage.es.add(0, p.x, p.y, -1, null);
				if (side == 1) {
					stage.enemyHP[0]--;
					stage.opponentState = 10;
				} else {
					stage.myHP[0]--;
					stage.playerState = 10;
					Sound.play(12);
				}
			}
		}
		if (isTarget)
			g.setColorFilter(0x90FFFF00);
		else if (side == 0)
			g.setColorFilter(0x80200030);
		mmr.draw(g, x, y);
		g.resetColorFilter();
		if (buff != null)
			buff.draw(g, x, y + 20);
		g.setColor(0x202020);
		g.fillRect(x - 16, y - 34, 32, 4);
		g.setColor(side == 1 ? 0x40E040 : 0xE04040);
		g.fillRect(x - 16, y - 34, 32 * Math.max(0, HP) / maxHP, 4);
		return false;
	}
}
