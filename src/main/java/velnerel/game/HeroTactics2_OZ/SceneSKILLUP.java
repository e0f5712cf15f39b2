/*
 * Runs the skill-purchase screen, where the player spends velnerel to raise skill levels in four
 * category trees. The constructor copies each category of m.haveSkill into preSkill, and every
 * purchase changes only that copy. setSkill parses the chosen category's skill script into
 * parallel per-skill arrays, and addSkill charges, levels up and then recomputes which skills are
 * unlocked. Each frame, draw runs any pending event script or handles tab and button events, then
 * draws the tree, the stars and the selected skill's info. In point, a tap picks a skill; leaving
 * asks for a popup when preSkill differs from m.haveSkill.
 */
package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlList;
import velnerel.lib.CtrlScrollBar;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.Scene;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

public class SceneSKILLUP extends Scene{
	Bitmap imgUI[] = new Bitmap[16];
	Bitmap icon[];
	int skillIdx[];
	POS pos[];
	/**
	 * Five prices per skill, indexed by the level already owned, so buying level n+1 costs
	 * price[i][n].
	 */
	int price[][];
	int skillMaxLevel[];
	/**
	 * Whether a skill's prerequisites are met; locked skills are tinted and cannot be bought.
	 */
	boolean avail[];
	Bitmap imgTree;
	MMR aniCsr;
	CtrlList tab;
	CtrlScrollBar cSb;
	int focus;
	EventScript script;
	LoadScript skillData;
	int select = 0, preSelect;
	Bitmap imgStar[] = new Bitmap[2];
	Skill skill;
	int catalog;		//목록번호
	Timer timer = new Timer(1000);
	
	CtrlButton button[] = new CtrlButton[4];
	/**
	 * Working copy of owned levels per category, filled from m.haveSkill in the constructor.
	 */
	int preSkill[][] = new int[4][];
	SceneSKILLUP() {
		super();
		
		preSelect = -1;
		Sound.loop(2);
		int i;
		for ( i=0; i<12; i++ ) {
			imgUI[i] = Graphics.loadImg("img/lab/" + i + ".png");
		}
		imgIconBox = Graphics.loadImg("img/ui/ui0.png");
		for ( i=0; i<2; i++ ) {
			imgStar[i] = Graphics.loadImg("img/skill/info/star" + i + ".png");
		}
		aniCsr = new MMR("csr/0");
		aniCsr.setLoop(true);
		tab = new CtrlList(0, 62, 5, 382, 89, 4, 1);
		for ( i=0; i<4; i++ ) {
			tab.getButton(i).setFocusImage("img/lab/" + (i+1));
			// Copied rather than shared, so m.haveSkill stays unchanged here and point can detect
			// unsaved purchases by comparing the two.
			preSkill[i] = new int[m.haveSkill[i].length];
			System.arraycopy(m.haveSkill[i], 0, preSkill[i], 0, m.haveSkill[i].length);
		}
		tab.alignButton();
		// The scroll length set here is replaced by setSkill once the tree image is known.
		cSb = new CtrlScrollBar(480, 161, 241, 338, 100, def.V );
		cSb.setTouchArea(30, 114, 433, 333);
		m.control.addCtrl(cSb);
		
		m.control.addCtrl(tab);
		
		button[0] = new CtrlButton(m.W-166, 268, "img/lab/6.png", null, 0,0, 0);//add button
		button[1] = new CtrlButton(507, 360, null,"img/lab/8.png",110,110,0);//emptyVelneRel
		button[2] = new CtrlButton(617, 390, null,"img/lab/9.png",77,77,0);//velneRel add popup
		button[3] = new CtrlButton(698, 390, null,"img/lab/10.png",77,77,0);//saveVelneRel 

		if ( m.idxWorldmapScript >= 0 ) {
			script = new EventScript(m, m.idxWorldmapScript);
			if ( script.ls.length < 0 ) {
				script = null;					//script가 존재하지 않으면 버튼UI 결정
				m.setXbutton(true);
			}
		}else {
			m.setXbutton(true);
			script = null;
		}
		for ( i=0; i<4; i++ ) {
			m.control.addCtrl(button[i]);
		}
		// setSkill needs cSb and button[0] already built, so it must come after them.
		setSkill(0);
	}
	/**
	 * Each record holds an icon byte, the skill index, x and y, five prices, the max level, a mode
	 * byte and up to three prerequisite indices, where a negative index ends the list.
	 */
	void setSkill(int idx) {
		catalog = idx;
		skillData = new LoadScript("skill" + idx);
		icon = new Bitmap[skillData.length];
		skillIdx = new int[skillData.length];
		pos = new POS[skillData.length];
		avail = new boolean[skillData.length];
		
		price = new int[skillData.length][5];
		skillMaxLevel = new int[skillData.length];
		for ( int i=0; i<skillData.length; i++ ) {
			skillData.goOffset(i);
			icon[i] = Graphics.loadImg("img/skill/" + skillData.getByte1() + ".png");
			skillIdx[i] = skillData.getByte2();
			pos[i] = new POS();
			pos[i].x = skillData.getByte2();
			pos[i].y = skillData.getByte2();
			int j;
			for ( j=0; j<5; j++ ) {
				price[i][j] = skillData.getByte2();
			}
			skillMaxLevel[i] = skillData.getByte1();
			// Mode 0 means any one prerequisite unlocks: with list {2, 5}, owning level 1 of skill
			// 5 is enough, and a negative first entry means no prerequisites.
			if ( skillData.getByte1() == 0 ) {
				avail[i] = false;
				for ( j=0; j<3; j++ ) {
					int prereq = skillData.getByte1();
					if ( prereq < 0 ) {
						if ( j == 0 ) { 
							avail[i] = true;
						}
						break;
					}else if ( prereq >= 0 ) {
						if ( preSkill[ idx][ prereq] >= 1 ) {
							avail[i] = true;
							break;
						}
					}
				}
			}else {
				// Any other mode needs every listed prerequisite at level 1 or more; a negative
				// entry is skipped, not treated as the end.
				avail[i] = true;
				for ( j=0; j<3; j++ ) {
					int prereq = skillData.getByte1();
					if ( prereq >= 0 ) {
						if ( preSkill[ idx][ prereq] < 1 ) {
							avail[i] = false;
							break;
						}
					}
				}
			}
		}
		Skill.sDrawIndex = -1;
		// Clamped because Skill levels run from 0 to max-1: with max 3 and 3 owned, the preview
		// shows level 2.
		skill = new Skill(skillIdx[0], Math.min(preSkill[ idx][ 0], skillMaxLevel[0] - 1));

		imgTree = Graphics.loadImg("img/lab/" + ( 12 + idx) + ".png");
		
		// Extra 20 pixels let the bottom row scroll fully into the clip area.
		cSb.setMaxLength(imgTree.getHeight()+20);
		cSb.setFocus(0);
		select = 0;
		
		// Image 6 marks the add button as buyable, image 5 as not; the price lookup runs only once
		// the level is below max.
		if ( preSkill[ catalog][ 0] < skillMaxLevel[0] && avail[0] && m.getVelnerel() >= price[0][ preSkill[ catalog][ 0]] ) {
			button[0].setBaseImage("img/lab/6");

		}else {
			button[0].setBaseImage("img/lab/5");
			
		}
	}
	/**
	 * The velnerel charge uses the level before the increment. Buying level 0 to 1 costs
	 * price[idx][0].
	 */
	void addSkill(int idx) {
		if ( preSkill[ catalog][ idx] < skillMaxLevel[idx] ) {
			m.addVelnerel(- price[idx][ preSkill[ catalog][ idx]] );
			m.skillSpendMoney += price[idx][ preSkill[ catalog][ idx]];
			preSkill[ catalog][ idx]++;
			// The preview level never passes max-1; at that cap the button turns unbuyable
			// straight away.
			if ( skill.level < skillMaxLevel[idx] - 1 )
				skill.level++;
			else
				button[0].setBaseImage("img/lab/5");
			Skill.sDrawIndex = -1;
		}
		// Re-reads every record to refresh avail after a level rises, since the new level may
		// unlock others; the skipped reads must match the field order in setSkill exactly.
		for ( int i=0; i<skillData.length; i++ ) {
			skillData.goOffset(i);
			skillData.getByte1();
			skillData.getByte2();
			skillData.getByte2();
			skillData.getByte2();
			int j;
			for ( j=0; j<5; j++ ) {
				skillData.getByte2();
			}
			skillData.getByte1();
			if ( skillData.getByte1() == 0 ) {
				avail[i] = false;
				for ( j=0; j<3; j++ ) {
					int prereq = skillData.getByte1();
					if ( prereq < 0 ) {
						if ( j == 0 ) { 
							avail[i] = true;
						}
						break;
					}else if ( prereq >= 0 ) {
						if ( preSkill[ catalog][ prereq] >= 1 ) {
							avail[i] = true;
							break;
						}
					}
				}
			}else {
				avail[i] = true;
				for ( j=0; j<3; j++ ) {
					int prereq = skillData.getByte1();
					if ( prereq >= 0 ) {
						if ( preSkill[ catalog][ prereq] < 1 ) {
							avail[i] = false;
							break;
						}
					}
				}
			}
		}

		if ( preSkill[ catalog][ idx] < skillMaxLevel[idx] && avail[idx] && m.getVelnerel() >= price[idx][ preSkill[ catalog][ idx]] ) {
			button[0].setBaseImage("img/lab/6");
		}else {
			button[0].setBaseImage("img/lab/5");
		}
	}
	Bitmap imgIconBox;
	@Override
	public void draw(Graphics g, int delay) {
		if ( script != null ) {
			if ( script.control() ) {
				m.setXbutton(true);//script가 끝나면 버튼UI 결정
				script = null;
			}
		}else {
			if ( (tab.getEvent() & 3) != 0 ) {
				//카테고리 변경되면 스킬트리 교체
				setSkill(tab.select);				
				
			}else {
				for ( int i=0; i<button.length; i++ ) {
					if ( button[i].getEvent() == 1 ) {
						switch ( i ) {
						case 0://add skill
							// Checks the same conditions again, so a tap on the button image never
							// buys a maxed, locked or unaffordable skill.
							if ( preSkill[ catalog][ select] < skillMaxLevel[select] && avail[select] && m.getVelnerel() >= price[select][ preSkill[ catalog][ select]] ) {
								addSkill(select);
							}
							break;
						case 1:
							//emptyVelnerel
							if (def.bFreeVersion == true) {
								m.popup(51); //FREE-popup1
							}else {
								if ( Graphics.W <= 320 ) {
									m.popup(23);//velnerel redirect
								}else {
									m.control.addCtrl(new CtrlBuyCoin());
								}
							}
							break;
						case 2://추가구입
							if (def.bFreeVersion == true) {
								m.popup(51); //FREE-popup1
							}else {
								CtrlList optionList = new CtrlList(8, m.hW - 120, m.hH - 80, 240, 160, 1, 2);
								optionList.showBox(true, 0);
								for ( int j=0; j<optionList.getButtonNumber(); j++ ) {
									CtrlButton cb = optionList.getButton(j);
									cb.setBaseImage("img/shop/" + "m" + (j+2));
									cb.setFocusImage("img/shop/" + "f" + (j+2));
								}
								m.control.addCtrl(optionList);
							}
							break;
						case 3:
							m.popup(42);
							break;
						}
					}
				}
			}
		}
		// preSelect starts at -1, so the first frame always builds the preview and the button
		// state.
		if ( preSelect != select ) {
			preSelect = select;
			if ( preSkill[ catalog][ select] < skillMaxLevel[ select] ) {
				skill = new Skill(skillIdx[select], preSkill[ catalog][ select]);
				if ( avail[select] && m.getVelnerel() >= price[select][ preSkill[ catalog][ select]] ) {
					button[0].setBaseImage("img/lab/6");
				}else {
					button[0].setBaseImage("img/lab/5");
				}
			}else {
				skill = new Skill(skillIdx[select], skillMaxLevel[ select] - 1);
				button[0].setBaseImage("img/lab/5");
			}
		}
		focus = cSb.getFocus();
		g.drawImage(imgUI[0], 0, 0 );
		g.setClip(30, 114, 433, 333);
		g.drawImage(imgTree, 32, 119 + focus);
		for ( int i=0; i<skillData.length; i++ ) {
			int x = pos[i].x + 34;
			int y = pos[i].y + 121 + focus;
			g.drawImage(imgIconBox, x - 2, y - 2 );
			if ( avail[i] ) {
				g.drawImage(icon[i], x, y );
			}else {
				// Locked skills are drawn with a colour tint over the icon.
				g.drawImageColor(icon[i], x, y, 0xA0500000 );
			}
			
			// Stars are 17 pixels apart and shifted 9 pixels per missing level to centre them:
			// with max 3, stars sit at x+18, x+35 and x+52; filled stars show owned levels.
			for ( int s=0; s<skillMaxLevel[i]; s++ ) {
				if ( preSkill[ catalog][ i] > s ) {
					g.drawImage(imgStar[1], x + s * 17 + (5 - skillMaxLevel[i]) *9 , y + 71);
				}else {
					g.drawImage(imgStar[0], x + s * 17 + (5 - skillMaxLevel[i]) *9 , y + 71);
				}
			}
		}
		
		aniCsr.draw(g, pos[select].x + 34 + 42, pos[select].y + 121 + focus + 33);
		g.resetClip();
		// On alternate timer frames the info panel switches between the next level to buy and the
		// level now owned.
		if ( timer.isNextFrame() ) {
			Skill.sDrawIndex = -1;
			if ( timer.getFrame() % 2 == 0 ) {
				if ( preSkill[ catalog][ select] < skillMaxLevel[select] )
					skill.level = preSkill[ catalog][ select];
			}else {
				if ( preSkill[ catalog][ select] > 0 )
					skill.level = preSkill[ catalog][ select] - 1;
				else
					skill.level = 0;
			}
		}
		// The flag is true while the preview shows the level that is next to buy.
		skill.drawInfo(g, 494, 0, skill.level == preSkill[ catalog][ select]? true : false);

		// The icon is placed left of the drawn number, using the value drawNumber returns as an
		// offset.
		g.drawImage(imgUI[11], m.W - m.number[6].drawNumber(g, m.getDrawVelnerel(), m.W - 32, 352, true, 1, 0) - 56, 346);

		if ( preSkill[ catalog][ select] < skillMaxLevel[select] ) {
			// Price is shown only while the skill can still level up, which also keeps the price
			// index in range.
			g.drawImage(imgUI[11], m.W - m.number[6].drawNumber(g, price[select][ preSkill[ catalog][ select]], m.W - 182, 290, true, 1, 0) - 206, 284);
		}
		
		if ( script != null ) {
			script.draw(g);
		}
	}

	@Override
	public void point(int event, int x, int y) {
		if ( script != null ) {
			script.point();
		}else {
			if(event != 1){
				// Hit box is 88 by 80 pixels from each icon's tree position, shifted by the scroll
				// focus.
				for ( int i=0; i<skillData.length; i++ ) {
					if ( pos[i].x + 32 < x && pos[i].x + 32 + 88 > x ) {
						if ( pos[i].y + 119 + focus < y && pos[i].y + 119 + focus + 80 > y ) {
							select = i;
							break;
						}
					}
				}
			} else {
				// The top-right 75-pixel corner acts as the exit; any difference between preSkill
				// and m.haveSkill shows popup 6 instead of changing scene.
				if ( x > m.W - 75 && y < 75 ) {
					for ( int  k = 0; k < 4; k ++){
						for ( int i=0; i<preSkill[k].length; i++ ) {
							if ( preSkill[k][i ] != m.haveSkill[ k][ i] ) {
								m.popup(6); //메시지 팝업
								return;
							}
						}
					}
					m.nextScene(3);
				}
			}
		}
	}

	@Override
	public void key(int event, int kc) {
		
	}
	
	@Override
	public void changeShot(int cShot) {
		// Negative shot values are ignored.
		if ( cShot >= 0 ) {
			nShot = cShot;
		}
	}
}
