package velnerel.game.HeroTactics2_OZ;

/** SKELETON: completed by the battle issue. */
public class AI {
	boolean isPause;
	Skill skill[] = new Skill[10];
	int stone[] = new int[4];

	boolean control() {
		return false;
	}

	void point() {
	}
}
