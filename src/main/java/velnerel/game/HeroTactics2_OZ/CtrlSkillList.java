package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

import velnerel.lib.Graphics;
import velnerel.lib.RECT;

/**
 * The deck: up to seven skill slots in a row, of which the first skillNum are usable. The
 * battle and the skill deck draw it and pick a slot with a touch.
 */
public class CtrlSkillList {
	static final int SLOT = 74;
	Skill skill[] = new Skill[7];
	int skillNum, select;
	boolean isFocus;
	RECT rt = new RECT();
	Bitmap imgBox = Graphics.loadImg("img/ui/ui0.png");

	/** The slots a new player has. */
	void init() {
		skillNum = 2;
	}

	void reset() {
		for (int i = 0; i < skill.length; i++)
			skill[i] = null;
		select = 0;
	}

	/**
	 * The slots run right from x along the bottom edge of the area (x, y, w, h), so the name and
	 * info of the selected skill fit above them.
	 */
	void setRect(int x, int y, int w, int h) {
		rt.x = x;
		rt.y = y + h - SLOT;
		rt.w = skill.length * SLOT - 1;
		rt.h = SLOT;
	}

	/**
	 * stones null draws every icon plain (the deck); otherwise a skill the stones cannot pay is
	 * dimmed and one in its delay fills up.
	 */
	void draw(Graphics g, int stones[]) {
		for (int i = 0; i < skill.length; i++) {
			int x = rt.x + i * SLOT + 1;
			if (i >= skillNum) {
				// A locked slot is a dark box.
				g.drawImageColor(imgBox, x, rt.y + 1, 0xC0000000);
				continue;
			}
			g.drawImage(imgBox, x, rt.y + 1);
			if (skill[i] == null)
				continue;
			skill[i].drawIcon(g, x + 2, rt.y + 3, stones);
			if (isFocus && i == select) {
				// A yellow frame round the selected slot.
				g.setColor(0xFFFFD040);
				g.fillRect(x, rt.y + 1, 72, 3);
				g.fillRect(x, rt.y + 70, 72, 3);
				g.fillRect(x, rt.y + 1, 3, 72);
				g.fillRect(x + 69, rt.y + 1, 3, 72);
			}
		}
	}

	/** A touch on a usable slot holding a skill selects it and returns 1; anything else 0. */
	int point(int type, int x, int y) {
		if (!rt.isBound(x, y))
			return 0;
		int i = (x - rt.x) / SLOT;
		if (i >= skillNum || skill[i] == null)
			return 0;
		select = i;
		isFocus = true;
		return 1;
	}
}
