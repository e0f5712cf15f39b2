/*
 * Runs the world-map scene, which has two modes: a scrolling map of stage icons, and a jigsaw
 * board of 64 pieces on an 8×8 grid of 100-pixel cells. The constructor loads images and icon
 * coordinates, grants achievements from star totals and focuses the first open stage. `point`
 * turns touches into taps, edge scrolling, piece picking and drag deltas, which it collects in
 * `dragPos`. `draw` applies and clears those deltas each frame and then renders the current mode.
 * `releasePiece` and `stickPieceMove` share `pickCard` to snap and move linked pieces, and
 * `preEventType` records the previous touch mode for the next event.
 */
package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;
import android.os.Message;

import velnerel.lib.Box;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlList;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.Scene;
import velnerel.lib.Timer;

public class SceneWORLDMAP extends Scene{
	
	/**
	 * Six icon images, indexed by the values in `iconIdx`; `point` and `addPopPiece` treat index 5
	 * specially.
	 */
	Bitmap imgIcon[] = new Bitmap[6];
	Bitmap worldMapImgs[] = new Bitmap[10];
	Bitmap imgUI[] = new Bitmap[10];
	/**
	 * Draw order of the 64 pieces, where the last entry is drawn on top; picking a piece moves its
	 * index to the end.
	 */
	int imgDrawIdx[] = new int[64];

	/**
	 * Slide offsets of the two bottom buttons, kept in 0..60; the selected one rises while the
	 * others sink back every frame.
	 */
	int uiPos[] = new int[2];
	Bitmap imgStar;
	
	POS pos = new POS(); // 조각 Pos
	POS wpos = new POS(); // 월드 Pos
	POS[] sPos; // 각각의 스테이지 무늬 좌표
	int iconIdx[]; // 각 스테이지의 아이콘 번호..
	/**
	 * Drag delta that `point` mode 2 adds up and `draw` consumes and zeroes, so several touch
	 * moves between frames combine into one shift.
	 */
	int[] dragPos = new int[2];
	
	boolean isHideStar;
	/**
	 * `scrollDir` is -1 for no scroll or 1..4 for left/right/up/down; `pickCard` is the dragged
	 * piece or -1; `selectUI` is 0 for none, 1 for the achievements button and 2 for the other
	 * button.
	 */
	int scrollDir, pickCard, selectUI;
	boolean allClear; // 다 완성했는지 체크용..
	
	CtrlList levelList;
	
	POS prePos = new POS();
	MMR effect = null;
	
	boolean isJigsaw = false;
	
	EventScript script;
	
	CtrlStageInfo si;
	
	Box box;
	
	Timer timer;
	int stageNum;
	
	Bitmap freeImg;
	
	SceneWORLDMAP() {
		if(def.bFreeVersion)
			freeImg = Graphics.loadImg("img/ui/free.png");
		isJigsaw = false;
		int i;
		LoadScript ls; // need local variable. use once
		for (i = 0; i < 10; i++)
			worldMapImgs[i] = Graphics.loadImg("img/map/wm" + i + ".png");

		m.mySkill.reset();
		
		for (i = 0; i < 64; i++) {
			// Visibility is decided by level 0 clears only, and the stage number is mapped to a
			// piece through `Stage.getStagePieceIndex` masked to 0..255.
			if (m.stageClearValue[0][i] >= 1) // 클리어 했으면 조각 보여준다.
				m.piece[Stage.getStagePieceIndex(i)& 0xff].show = true;
			m.piece[i].img = Graphics.loadImg("img/map/"+i+".png");
			imgDrawIdx[i] = i;
		}

		for (i = 0; i < 6; i++)
			imgIcon[i] = Graphics.loadImg("img/map/s"+i+".png");

		// 아이콘의 좌표를 읽어들이는 부분..
		if(def.bFreeVersion)
			ls = new LoadScript("worldfree");
		else
			ls = new LoadScript("world");

		sPos = new POS[ls.length];
		iconIdx = new int[ls.length];
		// Each record holds one byte for the icon index, then x and y read with `getByte2`.
		for (i = 0; i < ls.length; i++) {
			ls.goOffset(i);
			sPos[i] = new POS();
			iconIdx[i] = ls.getByte1();
			sPos[i].x = ls.getByte2();
			sPos[i].y = ls.getByte2();
		}
		
		if(def.bLevel) {
			// Three level buttons use images w10..w12 as their base and w13..w15 as their focus.
			levelList = new CtrlList(0, m.hW-100, 4, 204, 64, 3, 1);
			for(i=0;i<3;i++)
			{
				CtrlButton cb = levelList.getButton(i);
				cb.setBaseImage("img/ui/w"+(i+10));
				cb.setFocusImage("img/ui/w"+(i+13));
			}
			levelList.alignButton();
			levelList.setSelect(m.selLevel);
		}
		
		for(i=0;i<10;i++)
			imgUI[i] = Graphics.loadImg("img/ui/w"+i+".png");
		
		m.drawLoadImage();
		imgStar = Graphics.loadImg("img/stara0.png");
		for(i=0;i<2;i++) uiPos[i] = 0;
		isHideStar = false;
		m.drawLoadImage();
		pos.x = pos.y = 0;
		// -1 means no edge scroll and no piece in hand; `selStage` -1 means no stage chosen yet.
		scrollDir = pickCard = -1;
		m.selStage = -1;
		allClear = false;
		
		// Frame drawn behind the jigsaw board, 66 px up and left of the board origin.
		box = new Box(1, 0, 0, 932, 932);
		
		m.drawLoadImage();

		// 첫 조각 위치부터 보여준다.
		pos.x = -m.piece[imgDrawIdx[0]].x + m.hW - 50;
		pos.y = -m.piece[imgDrawIdx[0]].y + m.hH - 50;
		
		// 처음 시작할 때 자동으로 실행할 스크립트..
		m.setXbutton(false);
		// A script with negative length means there is nothing to run; the back button is enabled
		// only when no script is active.
		if(m.idxWorldmapScript >= 0) {
			script = new EventScript(m, m.idxWorldmapScript);
			if(script.ls.length < 0) {
				script = null;
				m.setXbutton(true);
			}
		} else {
			m.setXbutton(true);
			script = null;
		}

		m.drawLoadImage();
		
		// Negative entries mark locked stages and 0 an open but uncleared one, so only positive
		// star counts are added.
		int stars = 0;
		// 전체 ★개수
		for (i = 0; i < m.stageClearValue[m.selLevel].length; i++) {
			if (m.stageClearValue[m.selLevel][i] > 0)
				stars += m.stageClearValue[m.selLevel][i];
		}

		m.drawLoadImage();
		
		// 업적체크
		if (stars >= 3)
			m.cAchieve.achievement(1);
		if (stars >= 10)
			m.cAchieve.achievement(2);
		if (stars >= 25)
			m.cAchieve.achievement(3);
		if (stars >= 60)
			m.cAchieve.achievement(4);
		if (stars >= 100)
			m.cAchieve.achievement(5);
		if (stars >= 192)
			m.cAchieve.achievement(6);
		if (m.stageClearValue[m.selLevel][62] >= 1)
			m.cAchieve.achievement(10);
		if (m.stageClearValue[m.selLevel][54] >= 1)
			m.cAchieve.achievement(11);
		if (m.stageClearValue[m.selLevel][59] >= 1)
			m.cAchieve.achievement(19);
		if (m.stageClearValue[m.selLevel][51] >= 1)
			m.cAchieve.achievement(20);

		// Four groups of four stages, each granting its achievement once the group totals 12
		// stars.
		stars = 0;
		int tIndex[] = {3, 22, 43, 62};
		for(i=0;i<4;i++)
			if(m.stageClearValue[m.selLevel][tIndex[i]] > 0)
				stars += m.stageClearValue[m.selLevel][tIndex[i]];
		if(stars >= 12)
			m.cAchieve.achievement(12);

		tIndex = new int[]{11, 30, 38, 54};
		stars = 0;
		for(i=0;i<4;i++)
			if(m.stageClearValue[m.selLevel][tIndex[i]] > 0)
				stars += m.stageClearValue[m.selLevel][tIndex[i]];
		if(stars >= 12)
			m.cAchieve.achievement(13);

		stars = 0;
		tIndex = new int[]{6, 19, 46, 59};
		for(i=0;i<4;i++)
			if(m.stageClearValue[m.selLevel][tIndex[i]] > 0)
				stars += m.stageClearValue[m.selLevel][tIndex[i]];
		if(stars >= 12)
			m.cAchieve.achievement(21);
		
		stars = 0;
		tIndex = new int[]{14, 27, 35, 51};
		for(i=0;i<4;i++)
			if(m.stageClearValue[m.selLevel][tIndex[i]] > 0)
				stars += m.stageClearValue[m.selLevel][tIndex[i]];
		if(stars >= 12)
			m.cAchieve.achievement(22);

		if(m.stageClearValue[m.selLevel][31] >= 1)
			m.cAchieve.achievement(16);
		if(m.stageClearValue[m.selLevel][63] >= 1)
			m.cAchieve.achievement(17);

		if(m.getUserSkillNum() >= 37)
			m.cAchieve.achievement(26);

		m.drawLoadImage();
		m.snd.loop(2);
		
		// 새로 열린 스테이지로 포커스
		for (i = 0; i < m.stageClearValue[m.selLevel].length; i++) {
			if (m.stageClearValue[m.selLevel][i] == 0) {
				setFocusing(i);
				break;
			}
		}
		
		// Level 1 always opens its first stage, while level 2 opens only after entry 64 of level 1
		// is cleared.
		if(m.stageClearValue[1][0] < 0)
			m.stageClearValue[1][0] = 0;
		if(m.stageClearValue[2][0] < 0 && m.stageClearValue[1][64] > 0)
			m.stageClearValue[2][0] = 0;
	}
	
	void arrangePiece() {
	}
	
	void releasePiece() {
		if (pickCard < 0)
			return;
		// The home cell of piece k is ((k%8)*100, (k/8)*100); piece 10 belongs at (200,100) and
		// snaps there when within 12 px on both axes.
		if (m.piece[pickCard].x > (pickCard % 8) * 100 - 12
				&& m.piece[pickCard].x < (pickCard % 8) * 100 + 12
				&& m.piece[pickCard].y > (pickCard / 8) * 100 - 12
				&& m.piece[pickCard].y < (pickCard / 8) * 100 + 12) {
			// 끼워맞출수 있으면..
			int chk = stickPieceMove((pickCard % 8) * 100 - m.piece[pickCard].x,
					(pickCard / 8) * 100 - m.piece[pickCard].y);
			// A count of 63 means every other piece is shown and linked to this one, so the whole
			// picture is assembled.
			if (chk == 63) {
				// 다 맞췄으면..
				allClear = true;
				m.cAchieve.achievement(18);
				m.saveUserData();
			}
			m.piece[pickCard].x += (pickCard % 8) * 100 - m.piece[pickCard].x;
			m.piece[pickCard].y += (pickCard / 8) * 100 - m.piece[pickCard].y;
		} else {
			// 위쪽과 맞는지 판단
			if (pickCard-8 >= 0 && (m.piece[pickCard].x > m.piece[pickCard - 8].x - 10
						&& m.piece[pickCard].x < m.piece[pickCard - 8].x + 10
						&& m.piece[pickCard].y > m.piece[pickCard - 8].y + 100 - 10
						&& m.piece[pickCard].y < m.piece[pickCard - 8].y + 100 + 10)) {
				m.piece[pickCard].x = m.piece[pickCard - 8].x;
				m.piece[pickCard].y = m.piece[pickCard - 8].y + 100;
			}
			// 왼쪽과 맞는지 판단
			if (pickCard % 8 > 0 && (m.piece[pickCard].x > m.piece[pickCard - 1].x + 100 - 10
					&& m.piece[pickCard].x < m.piece[pickCard - 1].x + 100 + 10
					&& m.piece[pickCard].y > m.piece[pickCard - 1].y - 10
					&& m.piece[pickCard].y < m.piece[pickCard - 1].y + 10)) {
				m.piece[pickCard].x = m.piece[pickCard - 1].x + 100;
				m.piece[pickCard].y = m.piece[pickCard - 1].y;
			}
			// 오른쪽과 맞는지 판단
			if (pickCard % 8 < 7 && (m.piece[pickCard].x > m.piece[pickCard + 1].x - 100 - 10
					&& m.piece[pickCard].x < m.piece[pickCard + 1].x - 100 + 10
					&& m.piece[pickCard].y > m.piece[pickCard + 1].y - 10
					&& m.piece[pickCard].y < m.piece[pickCard + 1].y + 10)) {
				m.piece[pickCard].x = m.piece[pickCard + 1].x - 100;
				m.piece[pickCard].y = m.piece[pickCard + 1].y;
			}
			// 아래쪽과 맞는지 판단
			if (pickCard < 56 && (m.piece[pickCard].x > m.piece[pickCard + 8].x - 10
					&& m.piece[pickCard].x < m.piece[pickCard + 8].x + 10
					&& m.piece[pickCard].y > m.piece[pickCard + 8].y - 100 - 10
					&& m.piece[pickCard].y < m.piece[pickCard + 8].y - 100 + 10)) {
				m.piece[pickCard].x = m.piece[pickCard + 8].x;
				m.piece[pickCard].y = m.piece[pickCard + 8].y - 100;
			}
		}
	}
	
	@Override
	public void draw(Graphics g, int delay) {
		g.clearScreen(0);
		int i;
		
		
		// `control` returns true when the script ends; clearing `idxWorldmapScript` keeps it from
		// starting again.
		if(script != null) {
			if(script.control()) {
				m.setXbutton(true);
				script = null;
				m.idxWorldmapScript = -1;
			}
		} else {
			// The back button leaves jigsaw mode first, and only from the map does it save and
			// switch to scene 4.
			if(m.xbutton.getEvent()==1) {
				if(isJigsaw) {
					isJigsaw = false;
				} else {
					m.saveUserData();
					m.nextScene(4);
				}
			}
		}
		
		if(isJigsaw) {
			if(dragPos[0] != 0 || dragPos[1] != 0) {
				if(pickCard >= 0 && allClear==false) {
					// Linked pieces must move before the picked piece changes position, or the
					// exact-offset link test would fail; the picked piece is clamped to -40..800
					// while linked pieces are clamped to -80..880.
					stickPieceMove(dragPos[0], dragPos[1]);
					m.piece[pickCard].x += dragPos[0];
					m.piece[pickCard].y += dragPos[1];
					// 벽 밖으로는 못나가게.
					if(m.piece[pickCard].x < -40) m.piece[pickCard].x = -40;
					else if(m.piece[pickCard].x > 800) m.piece[pickCard].x = 800;
					if(m.piece[pickCard].y < -40) m.piece[pickCard].y = -40;
					else if(m.piece[pickCard].y > 800) m.piece[pickCard].y = 800;
					
					// 단말기 밖으로 안 나가게..
					if(preEventType == 2) {
						int overshoot;
						if(pos.x + m.piece[pickCard].x < 0) {
							overshoot = pos.x + m.piece[pickCard].x;
							pos.x -= overshoot;
							m.piece[pickCard].x += overshoot;
						} else if(pos.x + m.piece[pickCard].x + 100 > m.W) {
							overshoot = m.W - (pos.x + m.piece[pickCard].x + 100);
							pos.x += overshoot;
							m.piece[pickCard].x -= overshoot;
						}
						if(pos.y + m.piece[pickCard].y < 0) {
							overshoot = pos.y + m.piece[pickCard].y;
							pos.y -= overshoot;
							m.piece[pickCard].y += overshoot;
						} else if(pos.y + m.piece[pickCard].y + 100 > m.H) {
							overshoot = m.H - (pos.y + m.piece[pickCard].y + 100);
							pos.y += overshoot;
							m.piece[pickCard].y -= overshoot;
						}
					}
					
				} else {
					pos.x += dragPos[0];
					pos.y += dragPos[1];
				}
				dragPos[0] = 0;
				dragPos[1] = 0;
			}

			// 스크롤
			if(scrollDir > 0) {
				if(scrollDir == 1) pos.x += 15;
				else if(scrollDir == 2) pos.x -= 15;
				else if(scrollDir == 3) pos.y += 15;
				else if(scrollDir == 4) pos.y -= 15;
			}
			
			// 스크롤 범위에 따라 제한
			if(pos.x > 100) pos.x = 100;
			if(pos.x < -(900-m.W)) pos.x = -(900-m.W);
			if(pos.y > 100) pos.y = 100;
			if(pos.y < -(900-m.H)) pos.y = -(900-m.H);
			
			box.rt.x = pos.x - 66;
			box.rt.y = pos.y - 66;
			box.draw(g);
			
			// Pieces are drawn in `imgDrawIdx` order, each image 30 px up and left of its piece
			// coordinates.
			for (i = 0; i < 64; i++) {
				if (m.piece[imgDrawIdx[i]].show) {
					g.drawImage(m.piece[imgDrawIdx[i]].img, pos.x
							+ m.piece[imgDrawIdx[i]].x - 30, pos.y
							+ m.piece[imgDrawIdx[i]].y - 30);
				}
			}
			
			// Arrow images mark the four edge zones where `point` starts scrolling.
			g.drawImageAlpha(imgUI[6], m.hW-40, 1, 100);
			g.drawImageAlpha(imgUI[7], m.hW-40, m.H - 82, 100);
			g.drawImageAlpha(imgUI[8], 1, m.hH-40, 100);
			g.drawImageAlpha(imgUI[9], m.W-82, m.hH - 40, 100);
			
		} else {
		
			if(def.bLevel) {
				i = levelList.getEvent();
				// Choosing the third button restores the current level, so `selLevel` only becomes
				// 0 or 1 here.
				if(i == 1) {
					if(levelList.select==2) {
						levelList.setSelect(m.selLevel);
					} else
						m.selLevel = levelList.select;
				}
			}
			
			wpos.x += dragPos[0];
			wpos.y += dragPos[1];
			dragPos[0] = 0;
			dragPos[1] = 0;
			// Limits `wpos.x` to [W - 10×strip width, 0]; with strips 149 wide and W of 800 the
			// lower limit is -690.
			if(wpos.x > 0) wpos.x = 0;
			else if(wpos.x < -worldMapImgs[0].getWidth()*10 + m.W)
				wpos.x = -worldMapImgs[0].getWidth()*10 + m.W;
	
			if(wpos.y > 0) wpos.y = 0;
			else if(wpos.y < -worldMapImgs[0].getHeight() + m.H)
				wpos.y = -worldMapImgs[0].getHeight() + m.H;
			
			for (i = 0; i < worldMapImgs.length; i++)
				g.drawImage(worldMapImgs[i], wpos.x + i * 149, wpos.y);
			for (i = 0; i < iconIdx.length; i++) {
				// Locked stages are dimmed and drawn at 70% size shifted by 15 px, open stages
				// pulse in size around their centre, and cleared stages show their stars.
				if(m.stageClearValue[m.selLevel][i] < 0) {
					g.setColorFilter(0x80000000);
					g.drawImageScale(imgIcon[iconIdx[i]], wpos.x + sPos[i].x+15, wpos.y + sPos[i].y + 15, imgIcon[iconIdx[i]].getWidth()*0.7f, imgIcon[iconIdx[i]].getHeight()*0.7f);
					g.resetColorFilter();
				} else if(m.stageClearValue[m.selLevel][i] == 0) {
					// Scale percent from `Timer.getFrameLoop` times .01, applied to the icon size
					// and centred by half the size difference.
					float tx = Timer.getFrameLoop(80, 120, 17) * .01f * imgIcon[iconIdx[i]].getWidth();
					float ty = Timer.getFrameLoop(80, 120, 17) * .01f * imgIcon[iconIdx[i]].getHeight();
					g.drawImageScale(imgIcon[iconIdx[i]], (wpos.x + sPos[i].x) + (imgIcon[iconIdx[i]].getWidth() - tx) /2, (wpos.y + sPos[i].y) + (imgIcon[iconIdx[i]].getHeight() - ty)/2, tx, ty);
				} else {
					g.drawImage(imgIcon[iconIdx[i]], wpos.x + sPos[i].x, wpos.y + sPos[i].y);
					for (int j2 = 0; j2 < m.stageClearValue[m.selLevel][i]; j2++) {
						// Stars are centred by count; a value of 2 gives an offset of (3-2)*15 =
						// 15, placing the stars at +15 and +40.
						g.drawImage(imgStar, wpos.x + sPos[i].x + (3-m.stageClearValue[m.selLevel][i])*15 + j2 * 25, wpos.y
								+ sPos[i].y + 50);
					}
				}
			}
			
			
			g.gradientFillRect(0, m.H, m.W, -50, 0xC0000000, 0x10000000, def.V);
	
			if(def.bLevel) {
				g.gradientFillRect(0, 0, m.W, 50, 0xC0000000, 0x10000000, def.V);
				g.drawImage(imgUI[5], m.hW-169, 0);
				levelList.draw(g);
			}
			// Every button sinks 5 px per frame, and the selected one gains 15, so it rises a net
			// 10 per frame until it reaches 60.
			for (i = 0; i < 2; i++) {
				uiPos[i] -= 5;
				if (uiPos[i] < 0)
					uiPos[i] = 0;
			}

			if (selectUI == 1) {
				uiPos[0] += 15;
				if (uiPos[0] > 60)
					uiPos[0] = 60;
			} else if (selectUI == 2) {
				uiPos[1] += 15;
				if (uiPos[1] > 60)
					uiPos[1] = 60;
			}
			// The buttons appear only after stage 0 of level 0 is cleared, matching the tap checks
			// in `point`.
			if (m.stageClearValue[0][0] > 0) {
				g.drawImage(imgUI[0], uiPos[0] * 2 / 3 - 60,
						m.H - imgUI[0].getHeight() - uiPos[0] + 70);
				g.drawImage(imgUI[1], m.W - uiPos[1] * 2 / 3 + 80
						- imgUI[1].getWidth(), m.H - imgUI[1].getHeight()
						- uiPos[1] + 70);
				// The value that `drawNumber` returns is subtracted from hW to place `imgUI[2]`
				// beside the number.
				g.drawImage(
						imgUI[2],
						m.hW
								- m.number[7].drawNumber(g, m.getDrawVelnerel(), m.hW+40, m.H-36, true, 1, 0) + 10,
						m.H - 44);
				if(def.bFreeVersion)
					g.drawImage(freeImg, 0, 0);
				else
					g.drawImage(imgUI[3], 0, 0);
			}
		}
		
		// The stage info overlay is drawn instead of the script when both exist.
		if(si != null) {
			si.draw(g);
		} else if(script != null) script.draw(g);
		
		if(effect != null) {
			// The effect is dropped once its `draw` returns true.
			if(effect.draw(g)) effect = null;
		}
	}

	/**
	 * 집은 조각에 붙어 있는 조각들을 함께 이동시키고, 이동한 조각의 갯수를 리턴한다.
	 * 
	 * @param x x 이동량
	 * @param y y 이동량
	 */
	int stickPieceMove(int x, int y) {
		// Piece i is linked when its offset from the picked piece equals their grid offset
		// exactly; with piece 9 at (150,120), piece 1 at (150,20) is linked. Pieces need not be
		// adjacent, and each linked piece is clamped to -80..880.
		int cnt = 0;
		for (int i = 0; i < 64; i++) {
			if (!m.piece[i].show || pickCard == i)
				continue;
			if (m.piece[pickCard].x == m.piece[i].x
					+ ((pickCard % 8) - (i % 8)) * 100
					&& m.piece[pickCard].y == m.piece[i].y
							+ ((pickCard / 8) - (i / 8)) * 100) {
				m.piece[i].x += x;
				m.piece[i].y += y;
				if (m.piece[i].x < -80)
					m.piece[i].x = -80;
				else if (m.piece[i].x > 880)
					m.piece[i].x = 880;
				if (m.piece[i].y < -80)
					m.piece[i].y = -80;
				else if (m.piece[i].y > 880)
					m.piece[i].y = 880;
				cnt++;
			}
		}
		return cnt;
	}

	void setFocusing(int i) {
		// Centres the icon horizontally and 70 px above the vertical centre, then applies the same
		// clamp `draw` uses for `wpos`.
		wpos.x = -sPos[i].x + m.hW;
		wpos.y = -sPos[i].y + m.hH - 70;
		if(wpos.x > 0) wpos.x = 0;
		else if(wpos.x < -worldMapImgs[0].getWidth()*10 + m.W)
			wpos.x = -worldMapImgs[0].getWidth()*10 + m.W;

		if(wpos.y > 0) wpos.y = 0;
		else if(wpos.y < -worldMapImgs[0].getHeight() + m.H)
			wpos.y = -worldMapImgs[0].getHeight() + m.H;
	}
	
	void addPopPiece(int stageNum) {
		// Opens a locked stage; icons of index 5 and up get no pop effect.
		if(m.stageClearValue[m.selLevel][stageNum] < 0)
			m.stageClearValue[m.selLevel][stageNum] = 0;
		if(iconIdx[stageNum] >= 5) return;
		setFocusing(stageNum);
		// Places the effect in the first empty slot of the script's 20-slot `effList`, so `script`
		// must be non-null here.
		for (int i = 0; i < 20; i++)
			if (script.effList[i] == null) {
				script.effList[i] = new MMR("eff/7", wpos.x + sPos[stageNum].x + 40, wpos.y
						+ sPos[stageNum].y + 50);
				return;
			}
	}
	
	@Override
	public void key(int mode, int key) {
	}

	@Override
	public void point(int mode, int px, int py) {
		
		// An active script receives every touch; otherwise a return of 0 from `levelList.point`
		// means the level list did not use the touch.
		if(script != null)
			script.point();
		
		else if(!def.bLevel || levelList.point(mode, px, py) == 0) {
			if(si != null) {
				int ret = si.point(mode, px, py);
				// A return of 4 closes the stage info and 1 starts the stage with scene 1.
				if(ret == 4){
					si = null;
					return;
				} else if(ret == 1) {
					m.nextScene(1);
				}
			} else
			
			switch (mode) {
			case 0:
				// When a button is raised, a new touch only lowers it.
				if(selectUI != 0) {
					selectUI = 0;
					return;
				}
				if (isJigsaw) {
					// 가장자리를 누르면 그 방향으로 스크롤
					if (py > m.hH - 50 && py < m.hH + 50 && px < 90)
						scrollDir = 1; // left
					else if (py > m.hH - 50 && py < m.hH + 50 && px > m.W - 90)
						scrollDir = 2; // right
					else if (px > m.hW - 50 && px < m.hW + 50 && py < 90)
						scrollDir = 3; // up
					else if (px > m.hW - 50 && px < m.hW + 50 && py > m.H - 90)
						scrollDir = 4; // down
					else {
						selectUI = 0;
						pickCard = -1;
						// 맨 위에 그려진 조각부터 집을 수 있는지 검사. 집은 조각은 맨 위로 올린다.
						for (int i = 63; i >= 0; i--) {
							if (!m.piece[imgDrawIdx[i]].show)
								continue;
							if (px > pos.x + m.piece[imgDrawIdx[i]].x
									&& px < pos.x + m.piece[imgDrawIdx[i]].x + 100
									&& py > pos.y + m.piece[imgDrawIdx[i]].y
									&& py < pos.y + m.piece[imgDrawIdx[i]].y + 100) {
								pickCard = imgDrawIdx[i];
								for(int j=i;j<63;j++)
									imgDrawIdx[j] = imgDrawIdx[j+1];
								imgDrawIdx[63] = pickCard;
								break;
							}
						}
					}
				} else {
					if(m.stageClearValue[0][0] > 0) {
						if (py > m.H - 180 && px < 120)
							selectUI = 1; // 업적
						else if (py > m.H - 120 && px > m.W - 100)
							selectUI = 2;
					}
				}
				break;
			case 1: // 터치를 뗐을 때
				if (isJigsaw) {
					// 끌어당기고 있었으면 끌어당기 스톱
					if (scrollDir > 0) {
						scrollDir = -1;
						break;
					}
					// A mode of 0 before the release means a tap with no drag.
					if(preEventType == 0) {
						// 순차적으로 위치 검출. for 거꾸로..
						for (int i = 63; i >= 0; i--) {
							if (!m.piece[imgDrawIdx[i]].show)
								continue;
							if (px > pos.x + m.piece[imgDrawIdx[i]].x
									&& px < pos.x + m.piece[imgDrawIdx[i]].x + 100
									&& py > pos.y + m.piece[imgDrawIdx[i]].y
									&& py < pos.y + m.piece[imgDrawIdx[i]].y + 100) {
								// 잠긴 스테이지면 구입
								for (m.selStage = 0; (Stage.getStagePieceIndex(m.selStage) & 0xff) != imgDrawIdx[i]; m.selStage++);
								if(m.stageClearValue[m.selLevel][m.selStage] < 0) {
									// Locked stages up to 5 only show a price popup; later ones
									// are bought for 100 when the balance allows it, otherwise
									// popup 7 appears.
									if(m.selStage <=5) {
										m.popupVal[0] = ""+100;
										m.popup(12);
										break;
									}
									if (m.getVelnerel() >= 100) {
										int tmp = 100;
										m.stageClearValue[m.selLevel][m.selStage] = 0;
										m.addVelnerel(-tmp);
										m.saveUserData();
										effect = new MMR("eff/7", px, py);
									} else {
										m.popup(7);
									}
								} else {
									int iconIdx = this.iconIdx[m.selStage];
								}
								break;
							}
						}
					}
					else { // 놓기 (집은거)
						releasePiece();
					}
				} else {
					if(selectUI > 0) {
						if(selectUI == 1) m.control.addCtrl(m.cAchieve);
						else if(selectUI == 2) m.nextScene(6);
					} else if(preEventType == 0) { // 좌표가 이동된게 아니면
						if(def.bFreeVersion && m.stageClearValue[0][0] > 0 && px < 130 && py < 80) {
							m.mHandler.sendMessage(Message.obtain(m.mHandler, 4, SceneFREE.FREE_PID));
						}
						else if(!def.bFreeVersion && m.stageClearValue[0][0] > 0 && px < 80 && py < 80) {
							isJigsaw = ! isJigsaw;
						}
						else {
							// Each icon's hit box is 80×80 from its coordinate; icon 5 opens a
							// popup instead of a stage.
							for (int i = 0; i < 65; i++) {
								if (wpos.x + sPos[i].x < px
									&& wpos.x + sPos[i].x + 80 > px
									&& wpos.y + sPos[i].y < py
									&& wpos.y + sPos[i].y + 80 > py) {
									if(iconIdx[i] == 5) {
										if(def.bFreeVersion) m.popup(51);
										else m.popup(50);
									} else if (m.stageClearValue[m.selLevel][i] >= 0) { // 스테이지 밝을때
										m.selStage = i;
										m.nextScene(1);
									}
								}
							}
						}
					}
					// Releasing on the map always clears any picked piece.
					pickCard = -1;
				}
				break;
			case 2: // 드래깅
				// 가장자리 스크롤 중이 아닐 때만 이동
				if (scrollDir < 0) {
					// 터치 직후의 작은 움직임이나 UI 선택 중에는 무시
					if ((preEventType == 0 && Math.abs(px-prePos.x) + Math.abs(py-prePos.y) < 18) || selectUI != 0)
						return;
					dragPos[0] += px - prePos.x;
					dragPos[1] += py - prePos.y;
				}
				break;
			}
			// Stores the touch point and mode so the next event can compute its delta and tell a
			// tap from a drag.
			prePos.x = px; prePos.y = py;
			preEventType = mode;
		}
	}
	
	@Override
	public void changeShot(int idx) {
		// A negative index leaves `nShot` unchanged.
		if (idx >= 0)
			nShot = idx;
	}
	
}
