/*
 * Sells skill items listed in the "shop" script, shown as a five-column grid of icons with a price
 * and description panel for the selected cell. Selecting a cell loads its record through getItem.
 * Tapping the same cell again opens a Skill card preview, which the next release closes. The buy
 * area opens the purchase popup; buyItem records a purchase and saves it.
 */
package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlScrollList;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;

public class CtrlItemShop extends Ctrl {
	Bitmap imgUI[] = new Bitmap[5];
	LoadScript ls;
	CtrlScrollList csl;
	int select, price, skillIdx, textLen;
	String text[];
	Skill skill;

	CtrlItemShop() {
		ID = 11;

		int i;
		for (i = 0; i < 3; i++) {
			imgUI[i] = Graphics.loadImg("img/ui/b" + i + ".png");
		}
		imgUI[3] = Graphics.loadImg("img/ui/un.png");
		imgUI[4] = Graphics.loadImg("img/ui/w2.png");

		ls = new LoadScript("shop");

		rt.x = m.hW - 240;
		rt.w = 240 * 2;
		rt.y = m.hH - 260;
		rt.h = 240 * 2;

		// The grid always has at least 15 cells, which is three rows. For example, 12 records give
		// 15 cells and (15-1)/5+1 = 3 rows, so the height is 360*3/5 = 216; 23 records give 5 rows
		// and a height of 360.
		int t = ls.length;
		if (t < 15)
			t = 15;
		csl = new CtrlScrollList(0, rt.x + 14, rt.y + 14, rt.w - 28, (72 * 5)
				* ((t - 1) / 5 + 1) / 5, 5, (t - 1) / 5 + 1, def.V);

		for (i = 0; i < csl.getButtonNumber(); i++) {
			CtrlButton cb = csl.getButton(i);
			// Cells past the record count get no image, and bought items show the "buy" image
			// instead of their icon.
			if (i < ls.length) {
				ls.goOffset(i);
				if (!m.buyItem[i]) {

					cb.setBaseImage("img/skill/" + ls.getByte1());
				} else {

					cb.setBaseImage("img/skill/buy");
				}
			}

			cb.rt.w = 84;
			cb.rt.h = 66;

		}
		csl.cursor = new MMR("csr/0");
		csl.cursor.setLoop(true);
		csl.setDrawRect(csl.rt.x, csl.rt.y, csl.rt.w, (330 - 118));
		csl.alignButton();

		csl.isFocus = true;

		getItem(csl.select);
	}

	/**
	 * A record reads: icon byte, price, skill index, description. An empty cell sets price to 0,
	 * which hides the price panel in draw() and blocks the purchase popup in point().
	 */
	void getItem(int idx) {
		if (idx < ls.length) {
			ls.goOffset(idx);

			ls.getByte1();
			price = ls.getByte2();
			skillIdx = ls.getByte1();

			text = Graphics.getMultiString(ls.getVString(), 380);
			textLen = text.length;

			if (textLen <= 0) {
				text = null;
			}
		} else {
			price = 0;
			if (text != null && textLen > 0) {
				text = null;
			}
			textLen = 0;
		}
	}

	public void draw(Graphics g) {

		g.setColor(3);
		g.fillRect(rt.x + 6, rt.y + 6, rt.w - 12, rt.h - 12);

		g.drawImage(imgUI[0], rt.x, rt.y);

		g.drawImage(imgUI[1], rt.x, rt.y + 12);
		g.drawImage(imgUI[2], rt.x + rt.w - 12, rt.y + 12);
		g.drawImage(imgUI[3], rt.x, rt.y + 230);

		csl.draw(g);

		g.setColor(0xFFFFFFFF);
		if (price > 0) {
			g.drawImage(imgUI[4], rt.x + 40, rt.y + 256);
			MainView.number[6].drawNumber(g, price, rt.x + 84, rt.y + 262);
			for (int i = 0; i < textLen; i++) {
				g.drawString(text[i], rt.x + 40, rt.y + 360 + i * 32);
			}
		}
		if (skill != null)
			skill.drawInfo(g, m.hW - 164, m.hH - 200, false);
	}

	/**
	 * Uses the skillIdx last loaded by getItem, so idx should be the current selection. A negative
	 * skillIdx raises skillNum by one up to 7, and reaching 7 unlocks achievement 25.
	 */
	void buyItem(int idx) {
		if (skillIdx < 0) {
			if (m.mySkill.skillNum < 7)
				m.mySkill.skillNum++;
			if (m.mySkill.skillNum == 7)
				m.cAchieve.achievement(25);

		}
		csl.getButton(idx).setBaseImage("img/skill/buy");
		m.buyItem[idx] = true;

		m.saveUserData();
	}

	public int point(int eventType, int px, int py) {

		// A release outside the shop closes it; other events outside are ignored.
		if (px < rt.x || px > rt.x + rt.w || py < rt.y || py > rt.y + rt.h) {
			if (eventType == 1) {
				notifyEvent = 4;
				return m.ctrlKeyHandler(ID, 4, 0);
			}
			return -1;
		}

		// While a preview card is open, the next release inside the shop only closes it.
		if (skill != null) {
			if (eventType == 1) {
				skill = null;
			}
		} else if (px >= csl.drawRt.x && px <= csl.drawRt.x + csl.drawRt.w
				&& py >= csl.drawRt.y && py <= csl.drawRt.y + csl.drawRt.h) {
			csl.point(eventType, px, py);
			switch (csl.getEvent()) {
			case 1:
				// The first tap on a cell selects it; a second tap on the same cell opens the
				// preview, but only for a non-negative skill index.
				if (select != csl.select) {
					select = csl.select;
					getItem(select);
				} else if (skillIdx >= 0) {
					skill = new Skill(skillIdx, 1);
				}

				break;
			}
		} else if (px > rt.x + rt.w - 200 && px < rt.x + rt.w
				&& py > rt.y + 242 + 20 && py < rt.y + 330 + 20
				&& eventType == 1) {
			// The buy area is a fixed region at the lower right; an item already bought shows
			// popup 11 instead of the price prompt.
			if (m.buyItem[csl.select]) {
				m.popup(11);
				return -1;
			} else {
				if (price > 0) {
					m.popupVal[0] = price + "";
					m.popup(6);
				}
			}

		}

		return -1;

	}

	/**
	 * The shop ignores all keys and is driven only by touch.
	 */
	public int key(int t, int k) {

		return -1;
	}
}
