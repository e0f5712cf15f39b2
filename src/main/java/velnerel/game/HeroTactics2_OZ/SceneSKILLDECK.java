package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

import velnerel.lib.Box;
import velnerel.lib.CtrlButton;
import velnerel.lib.Graphics;
import velnerel.lib.Scene;

/**
 * Deck building before a battle of m.selStage. The learned skills of one tree at a time stand in
 * a grid; a tap puts one into the next free slot of m.mySkill or takes it out again, and the
 * skills m.reqSkill names are put in first and stay.
 */
public class SceneSKILLDECK extends Scene {
	Bitmap imgTab[] = new Bitmap[4];
	Bitmap imgBox, imgStar;
	Box box;
	CtrlButton start;
	EventScript script;
	Skill list[];
	Skill info;
	int tree;

	SceneSKILLDECK() {
		for (int i = 0; i < 4; i++)
			imgTab[i] = Graphics.loadImg("img/lab/" + (i + 1) + ".png");
		imgBox = Graphics.loadImg("img/ui/ui0.png");
		imgStar = Graphics.loadImg("img/stara0.png");
		box = new Box(2, 16, 136, 428, 244);
		start = new CtrlButton(m.W - 170, m.H - 84, "img/deck/0.png", "img/deck/0a.png", 0, 0, 0);
		m.mySkill.setRect(16, 0, 0, m.H - 14);
		m.mySkill.isFocus = false;
		for (int i = 0; i < 4; i++) {
			if (m.reqSkill[i] >= 0)
				add(m.reqSkill[i], level(m.reqSkill[i]));
		}
		setTree(0);
		if (m.idxSkilldeckScript >= 0) {
			script = new EventScript(m, m.idxSkilldeckScript);
			if (script.ls.length < 0)
				script = null;
		}
		if (script == null)
			m.setXbutton(true);
	}

	/** The learned level of skill idx, 0 when it was never learned. */
	int level(int idx) {
		for (int t = 0; t < 4; t++)
			for (int r = 0; r < m.skillIdx[t].length; r++)
				if (m.skillIdx[t][r] == idx && m.haveSkill[t][r] > 0)
					return m.haveSkill[t][r] - 1;
		return 0;
	}

	/** The learned skills of tree t that can go in a deck (the slot skill, type 9, cannot). */
	void setTree(int t) {
		tree = t;
		list = new Skill[m.haveSkill[t].length];
		for (int r = 0; r < list.length; r++) {
			if (m.haveSkill[t][r] > 0) {
				list[r] = new Skill(m.skillIdx[t][r], m.haveSkill[t][r] - 1);
				if (list[r].type == 9)
					list[r] = null;
			}
		}
	}

	/** The slot holding skill idx, or -1. */
	int slot(int idx) {
		for (int i = 0; i < m.mySkill.skill.length; i++)
			if (m.mySkill.skill[i] != null && m.mySkill.skill[i].index == idx)
				return i;
		return -1;
	}

	/** Puts skill idx into the first free usable slot; false when it is in or the deck is full. */
	boolean add(int idx, int level) {
		if (slot(idx) >= 0)
			return false;
		for (int i = 0; i < m.mySkill.skillNum && i < m.mySkill.skill.length; i++) {
			if (m.mySkill.skill[i] == null) {
				m.mySkill.skill[i] = new Skill(idx, level);
				return true;
			}
		}
		return false;
	}

	/** Takes slot i out unless reqSkill names its skill. */
	void remove(int i) {
		for (int k = 0; k < 4; k++)
			if (m.reqSkill[k] == m.mySkill.skill[i].index)
				return;
		m.mySkill.skill[i] = null;
	}

	void show(Skill s) {
		info = s;
		Skill.sDrawIndex = -1;
	}

	@Override
	public void draw(Graphics g, int delay) {
		if (script != null && script.control()) {
			script = null;
			m.idxSkilldeckScript = -1;
			m.setXbutton(true);
		}
		if (m.xbutton != null && m.xbutton.getEvent() == 1) {
			m.nextScene(3);
			return;
		}
		g.clearScreen(0x382D25);
		g.setColor(0xFFFFFFFF);
		Graphics.setFontSize(24f);
		g.drawString("스테이지 " + (m.selStage + 1), 24, 12);
		int v = m.stageClearValue[m.selLevel][m.selStage];
		if ((Stage.getStageIndex(m.selStage) & 0xFF) == 1)
			g.drawString("최고 기록 : " + (v > 0 ? v : 0), 180, 12);
		else
			for (int i = 0; i < v; i++)
				g.drawImage(imgStar, 180 + i * 30, 14);
		Graphics.setFontSize(20f);
		for (int i = 0; i < 4; i++) {
			if (i == tree)
				g.drawImage(imgTab[i], 16 + i * 100, 50);
			else
				g.drawImageAlpha(imgTab[i], 16 + i * 100, 50, 100);
		}
		box.draw(g);
		for (int r = 0; r < list.length; r++) {
			int x = 30 + r % 4 * 104, y = 142 + r / 4 * 78;
			if (list[r] == null) {
				g.drawImageColor(imgBox, x, y, 0xC0000000);
			} else {
				g.drawImage(imgBox, x, y);
				// A skill already in the deck is dimmed.
				if (slot(list[r].index) >= 0)
					g.drawImageAlpha(list[r].icon, x + 2, y + 2, 80);
				else
					g.drawImage(list[r].icon, x + 2, y + 2);
			}
		}
		m.mySkill.draw(g, null);
		if (info != null)
			info.drawInfo(g, 472, 40, false);
		start.draw(g);
		if (script != null)
			script.draw(g);
	}

	@Override
	public void point(int type, int x, int y) {
		if (script != null) {
			script.point();
			return;
		}
		start.point(type, x, y);
		if (start.getEvent() == 1) {
			m.mySkill.select = 0;
			for (int i = m.mySkill.skill.length - 1; i >= 0; i--) {
				if (m.mySkill.skill[i] != null) {
					m.mySkill.skill[i].setMMR();
					m.mySkill.select = i;
				}
			}
			m.nextScene(2);
			return;
		}
		if (m.mySkill.point(type, x, y) != 0) {
			if (type == 1) {
				show(m.mySkill.skill[m.mySkill.select]);
				remove(m.mySkill.select);
			}
			return;
		}
		if (type != 1)
			return;
		if (y >= 50 && y < 130 && x >= 16 && x < 416 && (x - 16) % 100 < 92) {
			setTree((x - 16) / 100);
			return;
		}
		for (int r = 0; r < list.length; r++) {
			int cx = 30 + r % 4 * 104, cy = 142 + r / 4 * 78;
			if (list[r] != null && x >= cx && x < cx + 72 && y >= cy && y < cy + 72) {
				show(list[r]);
				int i = slot(list[r].index);
				if (i >= 0)
					remove(i);
				else
					add(list[r].index, list[r].level);
			}
		}
	}

	@Override
	public void key(int type, int kc) {
	}

	@Override
	public void changeShot(int shot) {
		if (shot >= 0)
			nShot = shot;
	}
}
