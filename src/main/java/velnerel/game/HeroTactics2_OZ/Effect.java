package velnerel.game.HeroTactics2_OZ;

/** SKELETON: completed by the battle issue. */
public class Effect {
	int target;
}
