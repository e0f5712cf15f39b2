/*
 * Runs the coin purchase dialog, which toggles between a 500 pack and a 3000 pack and drives a
 * purchase state in shot. draw() advances that state: at 1 it starts the charge and shows popup 41
 * on failure or 38 on success. At 2 it polls Network until it is done, then credits and saves the
 * purchase, or shows the error text.
 */
package velnerel.game.HeroTactics2_OZ;

import velnerel.lib.Box;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlList;
import velnerel.lib.Graphics;
import velnerel.lib.Network;
import velnerel.lib.Wipi_Ranking;

public class CtrlBuyCoin extends Ctrl {
	static final int FREE_TRIAL = 0;
	static final int CASH_ITEM = 1;

	Box box;
	CtrlList arrow;

	CtrlList uButton;
	/**
	 * The two pack amounts; select indexes them and is flipped with 1 - select, so it stays 0 or
	 * 1.
	 */
	int coinNum[] = new int[2];

	int select;
	String text[];
	int len;

	int state;
	Network network;
	int shot;
	Wipi_Ranking rank;

	CtrlBuyCoin() {
		ID = 12;
		rt.x = m.hW - 200;
		rt.y = m.hH - 200;
		rt.w = 400;
		rt.h = 400;
		shot = 0;
		coinNum[0] = 500;
		coinNum[1] = 3000;

		select = 0;
		text = Graphics.getMultiString(m.getString(0), 340);
		len = text.length;

		box = new Box(0, rt.x, rt.y, rt.w, rt.h);

		arrow = new CtrlList(0, rt.x + (rt.w >> 1) - 240 / 2, rt.y + rt.h - 180,
				240, 80, 2, 1);
		for (int i = 0; i < arrow.getButtonNumber(); i++) {
			CtrlButton cb = arrow.getButton(i);
			cb.setBaseImage("img/" + (2 - i));
			cb.setFocusImage("img/" + (2 - i) + "a");
		}
		arrow.alignButton();

		uButton = new CtrlList(0, rt.x + rt.w - 140, rt.y + rt.h - 88, 120, 80,
				2, 1);
		for (int i = 0; i < uButton.getButtonNumber(); i++) {
			CtrlButton cb = uButton.getButton(i);
			cb.setBaseImage("img/" + (i + 3));
			cb.setFocusImage("img/" + (i + 3) + "a");
		}
		uButton.alignButton();

	}

	/**
	 * A 500 amount maps to product 0 and every other amount to product 1.
	 */
	boolean charge(int money, boolean isTouch) {
		network = new Network();

		if (money == 500) {
			return network.makeMoney(0);
		} else {
			return network.makeMoney(1);
		}
	}

	public void draw(Graphics g) {
		box.draw(g);

		g.setColor(0xFFFFFFFF);
		for (int i = 0; i < len; i++) {
			g.drawString(text[i], rt.x + 20, rt.y + 20 + i * 34);
		}
		arrow.draw(g);
		uButton.draw(g);

		// Shows the amount of the selected pack.
		MainView.number[4].drawNumber(g, coinNum[select], rt.x + rt.w - 160, rt.y
				+ rt.h - 156, true, 1, 0);

		switch (shot) {
		case 1:
			if (!charge(coinNum[select], m.isTouch)) {
				m.popup(41);
				shot = 0;
			} else {
				m.popup(38);
				shot++;
			}
			break;
		case 2:
			// Nothing happens until the request completes, so shot stays at 2 and this check runs
			// again on later frames.
			if (Network.isDone()) {
				if (Network.checkCharge()) {
					m.charge(coinNum[select]);
					m.addVelnerel(coinNum[select]);
					m.saveUserData();
					shot = 0;
					m.popup(39);
					network = null;
				} else {
					m.popupVal[0] = OZStoreProxy.strError[1];
					m.popup(40);
					shot = 0;
					network = null;
				}
			}
			break;
		}
	}

	public int point(int eventType, int px, int py) {

		// Touches are ignored while the charge is being started (shot 1).
		if (shot == 0 || shot == 2) {
			if (px >= rt.x && px < rt.x + rt.w && py >= rt.y && py < rt.y + rt.h) {
				arrow.point(eventType, px, py);
				uButton.point(eventType, px, py);

				if (arrow.getEvent() == 1) {
					select = 1 - select;
				} else if (uButton.getEvent() == 1) {
					// Button 1 closes the dialog and button 0 opens the confirmation popup.
					if (uButton.select == 1) {
						return m.ctrlKeyHandler(ID, 4, 0);
					} else if (uButton.select == 0) {
						m.popupVal[0] = coinNum[select] + "";
						// The second value takes 500 off for each full 3000: 500 stays 500, and
						// 3000 becomes 2500.
						m.popupVal[1] = (coinNum[select] - coinNum[select]
								/ 3000 * 500)
								+ "";
						m.popup(37);
						return -1;
					}
				}
			} else {
				return m.ctrlKeyHandler(ID, 4, 0);
			}

		}
		return -1;

	}

	public int key(int eventType, int keyCode) {

		// Keys work only when no purchase is running; key 6 closes the dialog and key 1 opens the
		// same confirmation as the buy button.
		if (shot == 0) {
			arrow.key(eventType, keyCode);
			if (arrow.getEvent() == 2) {
				select = 1 - select;
			}
			if (eventType == 1) {
				if (keyCode == 6) {
					return m.ctrlKeyHandler(ID, 4, 0);
				} else if (keyCode == 1) {
					m.popupVal[0] = coinNum[select] + "";
					m.popupVal[1] = (coinNum[select] - coinNum[select]
							/ 3000 * 500)
							+ "";
					m.popup(37);
				}

			}

		}
		return -1;

	}

}
