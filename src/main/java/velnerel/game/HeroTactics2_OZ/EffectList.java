package velnerel.game.HeroTactics2_OZ;

import java.util.Vector;

import velnerel.lib.Graphics;
import velnerel.lib.MMR;

/**
 * The effects playing on the stage (Stage.es), drawn over the creatures. side is the side whose
 * cast adds effects now: the AI sets 0 for its casts and a dying creature its own for its death
 * skill; the stage sets 1 again each frame, for the player's.
 */
public class EffectList {
	Vector<Effect> list = new Vector<Effect>();
	int side = 1;

	EffectList(Stage s) {
		Effect.stage = s;
	}

	/**
	 * Plays mmr, or animation eff/type (eff/(hi * 100 + lo) for a type packed as hi << 16 | lo),
	 * then applies value to the effect's target; type 100 shows the number value.
	 */
	Effect add(int type, int x, int y, int value, MMR mmr) {
		Effect e = new Effect(type, x, y, value, side, mmr);
		list.add(e);
		return e;
	}

	void draw(Graphics g) {
		// Backwards: an effect may add another (a number) while this runs.
		synchronized (list) {
			for (int i = list.size() - 1; i >= 0; i--)
				if (list.elementAt(i).draw(g))
					list.remove(i);
		}
	}

	void pause(boolean p) {
		synchronized (list) {
			for (int i = 0; i < list.size(); i++)
				list.elementAt(i).pause(p);
		}
	}
}
