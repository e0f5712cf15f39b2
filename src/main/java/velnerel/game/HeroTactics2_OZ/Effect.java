package velnerel.game.HeroTactics2_OZ;

import java.util.HashMap;

import velnerel.lib.Graphics;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.Timer;

/**
 * One effect of EffectList. When its animation has played, value goes to target in the encodings
 * of Skill.castSkill, by what plays the effect (kind): the effect of a type 7 skill, a seat
 * (lane << 8) + seat, waits until a creature of the other side stands on it; below 0 a base (-1
 * the enemy's, -2 the player's); the effect of a type 3 skill, or of a magic of type 0 or 1, a
 * creature's ID + 1; of a magic of type 3 a lane (the other side's creatures for a loss, the
 * caster's for a gain); of type 4 or 5 a side (its low bit: the AI's type 4 aims at -1). A type 2
 * magic's buff is applied by the cast.
 */
public class Effect {
	static final int SEAT = 7;
	static Stage stage;
	static HashMap<Integer, Integer> kinds = new HashMap<Integer, Integer>();
	int target, type, x, y, value, side, kind;
	MMR mmr;
	/** A number's rise. */
	Timer timer;

	Effect(int type, int x, int y, int value, int side, MMR mmr) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.value = value;
		this.side = side;
		if (type == 100) {
			timer = new Timer(100);
			return;
		}
		this.mmr = mmr != null ? mmr : new MMR("eff/" + (type > 0xFFFF ? (type >> 16) * 100 + (type & 0xFFFF) : type));
		kind = kind(type);
	}

	/** SEAT or 0 for the effect a skill of type 7 or 3 plays, else the magic's type; -1 neither. */
	static int kind(int type) {
		Integer k = kinds.get(type);
		if (k == null) {
			k = -1;
			Skill.getName(0);
			for (int i = 0; i < Skill.skillScript.length && k < 0; i++) {
				Skill s = new Skill(i, 0);
				if ((s.type == 3 || s.type == SEAT) && s.dataIndex == type)
					k = s.type == SEAT ? SEAT : 0;
			}
			Skill.getMagicType(0);
			for (int i = 0; i < Skill.magicScript.length && k < 0; i++)
				if (Skill.getMagicMMRIndex(i) == type)
					k = Skill.getMagicType(i);
			kinds.put(type, k);
		}
		return k;
	}

	/** True when it is over. */
	boolean draw(Graphics g) {
		if (type == 100) {
			int f = timer.getFrame();
			MainView.number[value < 0 ? 5 : 4].drawNumber(g, value, x, y - f * 3);
			return f >= 8;
		}
		boolean end = false;
		if (kind == 3 && target >= 0) {
			// all along the lane
			for (int s = 20; s < 220; s += 45) {
				POS p = stage.getPosInScreen(target, s);
				end = mmr.draw(g, p.x, p.y);
			}
		} else
			end = mmr.draw(g, x, y);
		return end && apply();
	}

	/** Applies value; false while a seat waits. */
	boolean apply() {
		if (kind == 2 || kind < 0 && target >= 0)
			return true;
		if (target < 0 && kind != 4 && kind != 5) {
			int hp[] = target == -1 ? stage.enemyHP : stage.myHP;
			hp[0] = Math.min(hp[1], hp[0] + value);
			return true;
		}
		boolean hit = false;
		for (int i = stage.mobList.getMobNum() - 1; i >= 0; i--) {
			Creature cr = stage.mobList.getMob(i);
			if (cr.state == 2 || !(kind == SEAT ? cr.lane == target >> 8 && cr.side == 1 - side && cr.posInLane / 20 == (target & 0xFF)
					: kind == 3 ? cr.lane == target && cr.side == (value < 0 ? 1 - side : side)
					: kind > 3 ? cr.side == (target & 1) : cr.ID == target - 1))
				continue;
			hit = true;
			cr.HP = Math.min(cr.maxHP, cr.HP + value);
			POS p = stage.mobList.getPosInScreen(cr);
			stage.es.add(100, p.x - 19, p.y - 20, value, null);
		}
		return hit || kind != SEAT;
	}

	void pause(boolean p) {
		if (timer != null)
			Stage.pause(timer, p);
		else if (p)
			mmr.pause();
		else
			mmr.resume();
	}
}
