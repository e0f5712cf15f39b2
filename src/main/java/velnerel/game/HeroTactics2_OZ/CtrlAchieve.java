/*
 * Tracks unlock states for achievements read from the "ac" script and draws them as a scrollable
 * list with a text panel for the selected entry. It also shows a timed popup for each newly
 * unlocked entry, and that popup pays the entry's reward. achievement() is the entry point for
 * unlocks: it marks an entry as waiting, or hands it straight to the popup if none is showing.
 * drawAchieveButton, drawn each frame, then works through the waiting entries one at a time.
 * show() builds the list lazily from draw() whenever box is null, and hide() clears it so the next
 * draw rebuilds it.
 */
package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

import velnerel.lib.Box;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlScrollList;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.Timer;

public class CtrlAchieve extends Ctrl {
	/**
	 * One state byte per script record, indexed like the list buttons; see the state values listed
	 * above achievement().
	 */
	byte ac[];
	int length;
	Bitmap img[] = new Bitmap[3];
	CtrlScrollList uList;
	LoadScript ls;

	Box box;

	Bitmap imgButton;

	Bitmap imgIcon;

	Timer timer;
	String text;
	Bitmap imgThumb[];

	String strIcon[];

	/**
	 * Wrapped lines of the selected entry's text, or null when wrapping gives no lines;
	 * underTextLen is what draw() loops on.
	 */
	String underText[];
	int underTextLen;

	/**
	 * Only loads resources and sizes the state array; the list and box are built on the first
	 * draw() through show().
	 */
	CtrlAchieve() {
		ID = 6;
		ls = new LoadScript("ac");

		for (int i = 0; i < 3; i++) {
			img[i] = Graphics.loadImg("img/ac/a" + i + ".png");
		}

		length = ls.length;
		ac = new byte[length];

		box = null;
	}

	void hide() {
		box = null;
		uList = null;
		for (int i = 0; i < ls.length; i++) {
			imgThumb[i] = null;
		}
		strIcon = null;
		underText = null;
	}

	void show() {
		// The list is 373 wide, centred by offsetting half of 372 from m.hW, with one 80-pixel row
		// per record.
		uList = new CtrlScrollList(0, m.hW - 372 / 2, 22, 373, 80 * length, 1,
				length, def.V);

		imgThumb = new Bitmap[ls.length];
		strIcon = new String[ls.length];
		for (int i = 0; i < uList.getButtonNumber(); i++) {
			CtrlButton cb = uList.getButton(i);
			// Each record reads in this order: icon byte, title string, reward value, text shown
			// when unlocked, text shown when locked.
			ls.goOffset(i);
			cb.rt.w = 374;
			cb.rt.h = 72;

			imgThumb[i] = Graphics.loadImg("img/skill/"
					+ (int) ls.getByte1() + ".png");

			strIcon[i] = ls.getVString();
		}

		// Only 272 pixels of the list are visible at once; the scroll bar sits 20 pixels inside
		// its right edge.
		uList.setDrawRect(uList.rt.x, uList.rt.y, uList.rt.w, 272);
		uList.setScrollPos(uList.rt.x + uList.rt.w - 20, uList.rt.y,
				272);

		uList.alignButton();
		uList.select = 0;

		// The frame adds 38 pixels on each side and 20 above and below the visible area, for
		// example 272 + 40 = 312 high; the control's hit rect starts at the frame's corner but
		// uses a fixed 490 height for the text panel underneath.
		box = new Box(2, uList.drawRt.x - 38, uList.drawRt.y - 20,
				uList.drawRt.w + 76, uList.drawRt.h + 40);
		rt.x = box.rt.x;
		rt.y = box.rt.y;
		rt.h = 490;
		rt.w = 380 + 80;

		getUnderText(uList.select);
	}

	/**
	 * Walks the record fields in order to reach the fourth string when the entry is unlocked and
	 * the fifth when it is locked; the unlocked text is followed by the reward amount.
	 */
	void getUnderText(int idx) {
		underText = null;
		underTextLen = 0;

		if (ac[idx] != 0) {
			ls.goOffset(idx);
			ls.getByte1();
			ls.getVString();
			int money = ls.getByte2();

			underText = Graphics.getMultiString(ls.getVString() + "\n보상 : " + money, 380);
			underTextLen = underText.length;

			if (underTextLen <= 0)
				underText = null;
			// An entry already shown is marked seen; one still waiting in state 1 keeps its place
			// in the queue, so its popup and reward still come.
			if (ac[idx] == 16)
				ac[idx] = 32;
		} else {
			ls.goOffset(idx);
			ls.getByte1();
			ls.getVString();
			ls.getByte2();
			ls.getVString();

			underText = Graphics.getMultiString(ls.getVString(), 380);
			underTextLen = underText.length;
		}
	}

	/**
	 * A null box means the list is not built yet or was cleared by hide(), so it is rebuilt here
	 * before anything uses uList.
	 */
	public void draw(Graphics g) {
		if (box == null)
			show();

		box.draw(g);

		g.setClip(uList.drawRt);

		for (int i = 0; i < ls.length; i++) {
			CtrlButton cb = uList.getButton(i);

			drawButton(g, i, cb.rt.x, cb.rt.y, i == uList.select);
		}
		uList.draw(g);
		g.resetClip();

		// The panel image is anchored to the bottom of rt, and the text lines start 36 pixels
		// below its top at 30-pixel spacing.
		g.drawImage(img[2], rt.x, rt.y + rt.h - img[2].getHeight());

		g.setColor(0xFFFFFFFF);
		for (int i = 0; i < underTextLen; i++)
			g.drawString(underText[i], rt.x + 40, rt.y + rt.h
					- img[2].getHeight() + 36 + i * 30);
	}

	public int point(int type, int x, int y) {
		int ret = -1;
		if (box == null) {
			ret = 0;
		} else {
			// Presses outside rt close the screen, but any non-zero event type is forwarded even
			// off-rect, so a drag that leaves the area still reaches the list.
			if ((x >= rt.x && x <= rt.x + rt.w && y >= rt.y && y <= rt.y
					+ rt.h)
					|| type != 0) {
				uList.point(type, x, y);
				switch (uList.getEvent()) {
				case 1:
					getUnderText(uList.select);
					break;
				}
			} else
				ret = m.ctrlKeyHandler(ID, 4, 0);

		}
		return ret;
	}

	public int key(int t, int k) {
		int ret = -1;
		if (box == null)
			ret = 0;
		else {
			uList.key(t, k);
			int event = uList.getEvent();
			// Events 1 and 2 both mean the selection may have moved, so the text panel is
			// reloaded; event 4 closes the screen.
			if ((event & 3) != 0) {
				getUnderText(uList.select);
			} else if (event == 4) {
				ret = m.ctrlKeyHandler(ID, 4, 0);
			}
		}
		return ret;
	}

	// ac states: 0 locked, 1 unlocked and waiting to be shown, 16 being shown, 32 seen
	void achievement(int i) {
		// Only locked entries react, so repeated unlock calls neither requeue an entry nor pay its
		// reward twice.
		if (ac[i] != 0)
			return;

		ac[i] = 1;

		if (showButtonIdx < 0) {
			showButtonIdx = i;
			ac[i] = 16;
		}
	}

	void drawButton(Graphics g, int idx, int x, int y, boolean isSelect) {
		if (ac[idx] == 0) {
			g.drawImageAlpha(img[0], x, y, isSelect ? 255 : 180);
		} else {
			if (isSelect)
				g.setColor(0xFFFFFFFF);
			else
				g.setColor(0x555555);
			g.drawImageAlpha(img[1], x, y, isSelect ? 255 : 180);
			g.drawString(strIcon[idx], x + 120, y + 13);
			g.drawImageAlpha(imgThumb[idx], x + 30, y + 2, isSelect ? 255
					: 180);
		}
	}

	int showButtonIdx = -1;

	/**
	 * The first frame of each popup loads the icon and title and pays the reward once. After 13
	 * timer frames it takes the lowest-indexed entry still in state 1: with states {32,1,0,1},
	 * index 1 goes to 16 and index 3 waits for its turn.
	 */
	void drawAchieveButton(Graphics g) {
		if (showButtonIdx < 0) {
			return;
		}
		if (timer == null) {
			ls.goOffset(showButtonIdx);
			timer = new Timer(120);

			imgIcon = Graphics.loadImg("img/skill/" + (int) ls.getByte1()
					+ ".png");
			text = ls.getVString();

			m.addVelnerel(ls.getByte2());

		}
		if (timer.getFrame() >= 13) {
			showButtonIdx = -1;
			for (int i = 0; i < ls.length; i++) {
				if ((ac[i] & 1) == 1) {
					showButtonIdx = i;
					ac[i] = 16;
					break;
				}
			}
			timer = null;
			imgIcon = null;
			return;
		}

		g
				.drawImage(img[1], m.hW - 180, m.H - 140);
		g.drawString(text, m.hW - 60, m.H - 114);
		g
				.drawImage(imgIcon, m.hW - 150, m.H - 136);

		// Frames 1 and 3 draw a white-tinted copy over the panel, which makes it flash when it
		// appears.
		if (timer.getFrame() == 1 || timer.getFrame() == 3)
			g.drawImageColor(img[1], m.hW - 180, m.H - 140, 0xFFFFFFFF);
	}
}
