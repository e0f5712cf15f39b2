package velnerel.game.HeroTactics2_OZ;

import velnerel.lib.Ctrl;
import velnerel.lib.Graphics;
import velnerel.lib.Network;
import velnerel.lib.Wipi_Ranking;

/**
 * One of the skill lab's two extra offers, bought through the game's server. Popup 13 or 14 asks;
 * its yes sets shot 2 or 10 (popup 15 or 16 waits), the request goes out and the control waits in
 * shot 3 or 11 until popup 18 (bought) or 19 (failed) ends it. The control draws nothing: its
 * popups show it and take the touches.
 */
public class CtrlNetwork extends Ctrl {
	static final int AMOUNT[] = { 500, 3000 };

	int shot;
	Wipi_Ranking rank;

	CtrlNetwork(boolean first) {
		ID = 13;
		shot = 0;
		m.popup(first ? 13 : 14);
	}

	public void draw(Graphics g) {
		int item = shot < 10 ? 0 : 1;
		switch (shot) {
		case 2:
		case 10:
			rank = new Wipi_Ranking();
			rank.link("buy", AMOUNT[item] + "");
			rank.link("phone", Network.getPhoneNumber());
			rank.doNetwork();
			shot++;
			break;
		case 3:
		case 11:
			if (rank.fState == 4 || rank.fState == -1) {
				// A bought amount counts at once and is kept apart until the user data is saved
				// or reloaded (loadUserData adds it).
				if (rank.fState == 4 && "paid".equals(rank.get("result"))) {
					m.addVelnerel(AMOUNT[item]);
					m.saveTempData(m.loadTempData() + AMOUNT[item]);
					m.popup(18);
				} else {
					m.popup(19);
				}
				rank.disconnect();
				rank = null;
				shot = 0;
			}
			break;
		}
	}

	public int point(int type, int x, int y) {
		return 0;
	}

	public int key(int type, int kc) {
		return 0;
	}
}
