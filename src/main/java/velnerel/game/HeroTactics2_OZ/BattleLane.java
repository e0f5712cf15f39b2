/*
 * Holds per-lane battle state: type, fly flag, timer, image indices, position, side and paired
 * stat modifiers; the constructor sets type and clears fly.
 */
package velnerel.game.HeroTactics2_OZ;

import velnerel.lib.POS;
import velnerel.lib.Timer;

public class BattleLane
{
	int			type;
	int			fly;
	Timer		timer;
	int[]  		imgIdx = new int[11];
	POS 		pos = new POS();
	byte		side;
	
	int			buffAP[] = new int[2]; 
	int			buffHP[] = new int[2];
	int			debuffAP[] = new int[2];
	int			debuffMV[] = new int[2];

	int			addAP[] = new int[2];
	int			addHP[] = new int[2];
	int			addMV[] = new int[2];
	
	public BattleLane(int i)
	{
		type = i;	
		fly = 0;
	}

}
