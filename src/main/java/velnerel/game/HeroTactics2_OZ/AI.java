package velnerel.game.HeroTactics2_OZ;

import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MathEx;
import velnerel.lib.Timer;

/**
 * The enemy, side 0. At each frame of its timer it earns a stone of every colour and tries one of
 * its skills at random on a random lane and seat, through Skill.castSkill as the player's casts
 * go (Stage.setEnemy sets skills and timer). First it shows the stage's tutorial picture, while
 * the stage is not yet cleared: the battle waits (isPause) until a tap closes it.
 */
public class AI {
	boolean isPause;
	Skill skill[] = new Skill[10];
	int stone[] = new int[4];
	Stage stage;
	int skillNum, tutorial, delay, level;
	/** The skill records, split by commas. */
	String skills;
	Timer timer;

	/** The stage record's last fields: tutorial picture (-1 none), ms a stone, level, skills. */
	AI(Stage s, LoadScript ls) {
		stage = s;
		tutorial = ls.getByte1();
		delay = ls.getByte2();
		level = ls.getByte1();
		skills = ls.getVString();
		if (Stage.m.stageClearValue[Stage.m.selLevel][Stage.m.selStage] > 0)
			tutorial = -1;
	}

	/** True while the tutorial picture is up. */
	boolean control() {
		if (tutorial >= 0) {
			stage.scene.img = Graphics.loadImg("img/tuto/" + tutorial + ".png");
			tutorial = -1;
			isPause = true;
		}
		if (isPause)
			return true;
		if (!stage.gTimer.isPause() && timer.getFrame() > 0 && timer.isNextFrame()) {
			for (int i = 0; i < 4; i++)
				stone[i]++;
			Skill s = skill[MathEx.rand(0, skillNum - 1)];
			stage.initRandLane();
			stage.es.side = 0;
			if (s.available(stone) && s.castSkill(stage, 0, stage.getRandLane(), MathEx.rand(0, 100), 0))
				s.spendStone(stone);
			stage.es.side = 1;
		}
		return false;
	}

	/** A tap closes the tutorial picture and the battle goes on. */
	void point() {
		stage.scene.img = null;
		isPause = false;
		stage.resume();
	}
}
