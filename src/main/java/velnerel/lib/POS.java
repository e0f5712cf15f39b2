/*
 * A plain mutable x and y pair, used as a screen point.
 */
package velnerel.lib;

public class POS{
	public int x,y;
}
