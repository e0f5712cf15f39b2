package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

import velnerel.lib.Box;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.Graphics;

/**
 * Panel of the selected stage (m.selStage) over the world map: its number and stars, or its best
 * record. point returns 1 when the start button is released, 4 on a release outside the panel.
 */
public class CtrlStageInfo extends Ctrl {
	Box box;
	CtrlButton start;
	Bitmap imgStar;

	CtrlStageInfo() {
		rt.x = m.hW - 150;
		rt.y = m.hH - 100;
		rt.w = 300;
		rt.h = 200;
		box = new Box(0, rt.x, rt.y, rt.w, rt.h);
		start = new CtrlButton(m.hW - 29, rt.y + rt.h - 70, "img/3.png", "img/3a.png", 0, 0, 0);
		imgStar = Graphics.loadImg("img/stara0.png");
	}

	public void draw(Graphics g) {
		int v = m.stageClearValue[m.selLevel][m.selStage];
		box.draw(g);
		g.setColor(0xFFFFFF);
		g.drawString("스테이지 " + (m.selStage + 1), rt.x + 24, rt.y + 20);
		if ((Stage.getStageIndex(m.selStage) & 0xFF) == 1)
			g.drawString("최고 기록 : " + (v > 0 ? v : 0), rt.x + 24, rt.y + 60);
		else
			for (int i = 0; i < v; i++)
				g.drawImage(imgStar, rt.x + 24 + i * 30, rt.y + 60);
		start.draw(g);
	}

	public int point(int mode, int x, int y) {
		start.point(mode, x, y);
		if (start.getEvent() == 1)
			return 1;
		if (mode == 1 && !rt.isBound(x, y))
			return 4;
		return 0;
	}

	public int key(int type, int kc) {
		return 0;
	}
}
