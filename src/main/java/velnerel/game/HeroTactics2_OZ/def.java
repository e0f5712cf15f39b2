package velnerel.game.HeroTactics2_OZ;

/**
 * Build switches of the game. Tests may set them.
 */
public class def {
	/** The free (trial) version: SceneFREE first, locked full-version stages, no purchases. */
	public static boolean bFreeVersion = false;
	/** The world map's level select bar. */
	public static boolean bLevel = true;
	/** The store licence check at every start. */
	public static boolean bDoArmAuthentication = true;
	public static final int V = velnerel.lib.def.V;
}
