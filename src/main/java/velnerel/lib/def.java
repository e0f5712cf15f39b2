package velnerel.lib;

/**
 * Orientation constants: H horizontal, V vertical.
 */
public class def{
	public static final int H=0, V=1;
}
