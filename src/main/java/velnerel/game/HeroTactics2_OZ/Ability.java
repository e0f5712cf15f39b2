package velnerel.game.HeroTactics2_OZ;

import velnerel.lib.LoadScript;
import velnerel.lib.Timer;

/**
 * A creature's ability (Creature.getCreatureAbility). castTime 0 always holds (5: magic and charms
 * cannot pick it, 8: it tires a maxAP a swing), 1 casts skill where it dies, 3 is an aura on its
 * lane (CreatureList.addMob: 0 AP, 1 HP of its side, 2 range, 3 MV of the other side, 4 flying).
 */
public class Ability {
	int type, castTime, percent;
	Timer timer;
	Skill skill;

	/**
	 * Record id of the ability script: type, castTime, percent, percent added a level, the skill it casts
	 * (-1 none).
	 */
	Ability(int id, int level) {
		LoadScript ls = new LoadScript("ability");
		ls.goOffset(id);
		type = ls.getByte1();
		castTime = ls.getByte1();
		percent = ls.getByte1() + ls.getByte1() * level;
		int s = ls.getByte1();
		if (s >= 0) {
			skill = new Skill(s, level);
			skill.setMMR();
		}
	}
}
