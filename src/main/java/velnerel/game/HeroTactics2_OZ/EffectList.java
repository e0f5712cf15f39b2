package velnerel.game.HeroTactics2_OZ;

import velnerel.lib.MMR;

/** SKELETON: completed by the battle issue. */
public class EffectList {
	Effect add(int type, int x, int y, int value, MMR mmr) {
		return null;
	}
}
