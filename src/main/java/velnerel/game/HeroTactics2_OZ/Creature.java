package velnerel.game.HeroTactics2_OZ;

import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.Timer;

/** SKELETON: completed by the battle issue. */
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

	Creature(int idx, int lane, int side, MMR mmr, int level) {
		this.lane = lane;
		this.side = side;
		this.mmr = mmr;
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

	void setState(int s) {
		state = s;
	}

	boolean draw(Graphics g, int x, int y) {
		return false;
	}
}
