/*
 * Plain holder for one item's position, visibility and bitmap.
 */
package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

public class Piece{
	int x,y;
	boolean show;
	Bitmap img;
}
