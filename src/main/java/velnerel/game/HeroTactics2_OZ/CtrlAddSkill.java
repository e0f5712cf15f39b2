/*
 * Shows a skill's info card under a white overlay whose alpha falls from 255 as the timer
 * advances. Once the timer passes frame 200, a key or touch event of type 1 closes the card by
 * reporting event 4.
 */
package velnerel.game.HeroTactics2_OZ;

import velnerel.lib.Ctrl;
import velnerel.lib.Graphics;
import velnerel.lib.Timer;

public class CtrlAddSkill extends Ctrl {
	Skill skill;
	Timer timer;

	CtrlAddSkill(int idx, int level) {
		skill = new Skill(idx, level);
		timer = new Timer(2);
	}

	public void draw(Graphics g) {
		skill.drawInfo(g, m.hW - 164, m.hH - 200, false);
		if (timer.getFrame() < 255) {
			g.setColor(0xFFFFFFFF);
			g.setAlpha(255 - timer.getFrame());
			g.fillRect(m.hW - 164, m.hH - 200, 328, 400);
			g.setAlpha(255);
		}

	}

	public int key(int eventType, int keyCode) {
		if (timer.getFrame() > 200 && eventType == 1) {
			notifyEvent = 4;
			return 4;
		}
		return -1;
	}

	public int point(int eventType, int px, int py) {

		if (timer.getFrame() > 200 && eventType == 1) {
			notifyEvent = 4;
			return 4;
		}
		return -1;
	}
}
