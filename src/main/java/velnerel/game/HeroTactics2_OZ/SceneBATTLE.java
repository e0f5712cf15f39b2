/*
 * Runs one battle screen. The constructor loads the stage, images and skill timers and leaves the
 * stage paused; draw moves nShot through LOADING, READYGO, INBATTLE and then CLEAR or LOSE; point
 * turns taps and drags into skill targets. A release in battle only queues a cast through casting,
 * and the next draw calls cast, which fires the skill and spends stones only if it succeeds. The
 * pause menu opens from draw when changeShot(-1) set isCallSubMenu or the x button fired, and its
 * choices are handled at the end of draw. Results write stars, records and currency into m and
 * save them.
 */
package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlHelp;
import velnerel.lib.CtrlList;
import velnerel.lib.CtrlOption;
import velnerel.lib.Graphics;
import velnerel.lib.MMR;
import velnerel.lib.Scene;
import velnerel.lib.Sound;

public class SceneBATTLE extends Scene {
	/**
	 * Values of nShot; draw moves LOADING to READYGO to INBATTLE by incrementing, so their order
	 * matters, while CLEAR and LOSE are set directly when an HP value reaches zero.
	 */
	static final int LOADING = 0;
	static final int READYGO = 1;
	static final int INBATTLE = 2;
	static final int CLEAR = 3;
	static final int LOSE = 4;
	Stage stage;

	public Bitmap img;

	@Override
	public void key(int keyType, int keyCode) {
	
	}

	/**
	 * Set by changeShot(-1) and consumed by the next draw, which opens the pause menu and skips
	 * the rest of that frame.
	 */
	boolean isCallSubMenu = false;

	/**
	 * Pending cast filled by casting and consumed by cast; castSkill is -1 when nothing is queued.
	 * The target is copied here because point resets selectLane right after queuing.
	 */
	int castSkill;
	int castLane;
	int castOffset;
	int castSide;
	
	MMR mmr;
	
	/**
	 * Queues only when nothing is pending, so a second release before the next draw keeps the
	 * first target.
	 */
	void casting() {
		if (castSkill < 0) {
			castSkill = m.mySkill.select;

			castLane = selectLane;
			castOffset = selectOffset;
			castSide = selectSide;
		}
	}

	/**
	 * castSkill is cleared before the checks, so a cast that fails for lack of stones or a
	 * rejected target is dropped rather than retried next frame. Stones are spent only after
	 * castSkill returns true.
	 */
	boolean cast() {
		if (stage.ai.isPause || castSkill < 0)
			return false;

		final int idx = castSkill;
		castSkill = -1;

		if (m.mySkill.skill[idx] == null
				|| m.mySkill.skill[idx].available(stage.playerStone) == false

				|| m.mySkill.skill[idx].castSkill(stage, 1, castLane,
						castOffset, castSide) == false) {
			return false;
		}
		m.mySkill.skill[idx].spendStone(stage.playerStone);
		return true;
	}

	/**
	 * Image loads alternate with drawLoadImage calls so the loading screen keeps updating; the
	 * stage ends paused and is resumed only when the READYGO animation finishes.
	 */
	SceneBATTLE() {
		nShot = LOADING;
		m.drawLoadImage();
		stage = new Stage(m);
		m.setXbutton(true);
		m.drawLoadImage();
		stoneList = new CtrlList(3, 200, 4, 216, 80, 3, 1);
		m.drawLoadImage();
		// The stone buttons are forced to 80 by 80 before alignButton lays them out, and the list
		// starts without focus.
		for (int i = 0; i < stoneList.getButtonNumber(); i++) {
			CtrlButton button = stoneList.getButton(i);
			button.rt.w = 80;
			button.rt.h = 80;
		}
		castSkill = -1;
		stoneList.alignButton();

		stoneList.isFocus = false;
		MainView.control.addCtrl(stoneList);
		skillNameLen = 0;
		
		m.drawLoadImage();
		m.drawLoadImage();
		for (int i = 0; i < imgUI.length; i++) {
			String path;

			// Slots 14 and 15 take other files than their index: 14 loads ui15 and 15 the wave
			// picture, while every other slot i loads ui{i}.
			if (i == 14) {
				path = "img/ui/ui15.png";
			} else if (i == 15) {
				path = "img/wave1.png";
			} else {
				path = "img/ui/ui" + i + ".png";
			}
			imgUI[i] = Graphics.loadImg(path);
		}
		m.drawLoadImage();
		keyInfo[0] = Graphics.loadImg("img/ui/ui13.png");
		keyInfo[1] = Graphics.loadImg("img/ui/ui13a.png");
		m.drawLoadImage();

		m.mySkill.setRect(0, 0, 180, MainView.H - 20);

		imgBg = Graphics.loadImg("img/bg" + stage.getBgType()
				+ ".png");
		m.drawLoadImage();

		// Index 0 of an HP array is the value checked against zero for defeat; both entries start
		// at 15 for the player.
		stage.myHP[0] = stage.myHP[1] = 15;
		
		idxInfoSkill = -1;

		stage.setEnemy(0);
		m.drawLoadImage();
		stage.enemyStone = stage.ai.stone;
		stage.isAutoGet = false;
		// Seven skill slots get their timers started; if any of them has type 10, stage.isAutoGet
		// is turned on.
		for (int i = 0; i < 7; i++) {
			if (m.mySkill.skill[i] != null) {
				m.mySkill.skill[i].setTimer();
				
				if( m.mySkill.skill[i].type == 10 ) {
					stage.isAutoGet = true;
				}				
			}
			m.drawLoadImage();
		}

		stage.pause();
		stage.scene = this;
		m.mySkill.isFocus = true;
		selectLane = -1;
		
		m.drawLoadImage();
		price = 0;
		Sound.stop();
	}

	/**
	 * Skill under the finger during a drag, refreshed on each non-release event while the game
	 * timer runs and checked again on release before a cast is queued.
	 */
	Skill dragSkill;

	int dragX, dragY;
	int cnt = 0;
	 
	CtrlList subMenu;
	CtrlList stoneList;
	Bitmap[] imgUI = new Bitmap[16];
	Bitmap[] imgStar = new Bitmap[4];
	Bitmap[] keyInfo = new Bitmap[2];

	
	Bitmap imgBg;

	/**
	 * Draws the HP plate with hpArray[1] inside it and hpArray[0], the value that ends the battle
	 * at zero, drawn above it to the left.
	 */
	void drawHP(Graphics g, int[] hpArray, int x, int y) {
		g.drawImage(imgUI[9], x, y);
		MainView.number[3].drawNumber(g, hpArray[1], x + 10, y + 6);
		MainView.number[2].drawNumber(g, hpArray[0], x - 22, y - 10, true, 1, 0);
	}

	/**
	 * Width of the selected skill's name plus 80, recomputed each draw and used by point as the
	 * tap area for opening the skill info panel.
	 */
	int skillNameLen;
	int selectLane;
	int selectOffset;
	int selectSide;
	
	/**
	 * Index of the skill whose info panel is shown, -1 when closed; while it is open the stage
	 * stays paused until the next plain tap in battle.
	 */
	int idxInfoSkill;
	
	/**
	 * Stars earned by this clear, 1 to 3, set on the frame the enemy's HP reaches zero.
	 */
	int clearValue;
	// the stars on record before this clear, for the result screen's frames 5 and 6
	int oldClearValue;
	/**
	 * Currency earned this battle: each picked coin adds 1 and a better star result adds 100 per
	 * new star; it is credited through MainView.addVelnerel on win or loss.
	 */
	int price;

	
	/**
	 * Creates the seven-button menu only once, so a repeat request while it is open does nothing;
	 * opening it pauses the stage.
	 */
	void initSubMenu() {
		if (subMenu != null)
			return;

		subMenu = new CtrlList(7, MainView.hW - 100, MainView.hH - 160, 200,
				320, 1, 5);

		for (int i = 0; i < subMenu.getButtonNumber(); i++) {
			CtrlButton button = subMenu.getButton(i);
			button.setBaseImage("img/smenu/m" + i);
			button.setFocusImage("img/smenu/f" + i);
		}
		subMenu.alignButton();

		MainView.control.addCtrl(subMenu);
		stage.pause();
	}

	void exitSubMenu() {
		// Only a running battle goes on; the intro and the result screens keep it paused.
		if (nShot == INBATTLE)
			stage.resume();
		MainView.control.removeCtrl(subMenu);
		subMenu = null;
	}

	@Override
	public void draw(Graphics g, int deltaTime) {
		// The first draw only creates the intro animation and moves to READYGO; nothing else is
		// drawn that frame.
		if (nShot==LOADING) {
			mmr = new MMR("eff/50");
			mmr.setFrame(0);
			nShot++;
			
			Sound.play(9);
		} else {

			// Returning here skips drawing for this frame, including the menu block at the end of
			// draw, so the menu first appears on the next frame.
			if (isCallSubMenu
					|| m.xbutton.getEvent() == 1) {
				initSubMenu();
				isCallSubMenu = false;
				return;
			}

			// Runs the AI step once per drawn frame, only during INBATTLE; a true result pauses
			// the stage.
			if( nShot==INBATTLE && stage.ai.control() ) {
				stage.pause();
			}
			
			g.clearScreen(0);

			// Fires the skill queued by the last release, at most once per frame.
			cast();
			g.drawImage(imgBg, 0, 0);

			stage.draw(g);

			m.mySkill.draw(g, stage.playerStone);
			
			if( stage.gameType==5 ) {
				// Countdown for game type 5: t is stageClearTime[2] minus elapsed frames, drawn as
				// t/10 and t%10 around imgUI[14]; for t = 125 that is 12 and 5. At zero the
				// player's HP is set to 0, which the loss check below picks up in the same frame
				// while the battle runs.
				int t = stage.stageClearTime[2] - stage.playTimeTimer.getFrame();
				
				int tx = MainView.number[2].drawNumber(g, t / 10, 78, 88);				
				g.drawImage(imgUI[14], 112 + tx, 100);
				MainView.number[2].drawNumber(g, t % 10, 102 + tx, 90);
				if( t<=0 ) {
					stage.myHP[0] = 0;
				}
			} else if (stage.isUnlimit && stage.gameType!=6) {
				g.drawImage(
						imgUI[15],
						114 + MainView.number[2].drawNumber(g,
								stage.waveCounter, 78, 88), 100);
			}

			switch (stage.gameType) {
			case 0:
			case 4:
			case 5:				
				drawHP(g, stage.enemyHP, stage.enemyPos.x - 180,
						stage.enemyPos.y - 85);
				break;

			case 2:
				if( nShot==READYGO )
					break;
				
				// goalVar packs the target stone index in bits 16 and up and the goal count in its
				// low byte; 0x2000F gives stone 2 with goal 15, shown beside the player's current
				// count of that stone.
				final int stoneIdx = stage.goalVar >> 16;
				g.drawImage(
						imgUI[5 + stoneIdx], MainView.W - 196, 32);

				g.drawImage(imgUI[9],
						MainView.W - 80, 60);
				MainView.number[3].drawNumber(g,
						stage.goalVar & 0xFF, MainView.W - 70, 66);

				MainView.number[2].drawNumber(g,
						stage.playerStone[stoneIdx], MainView.W - 102, 50,
						true, 1, 0);

				break;
				
			case 6:
				// Game type 6 shows enemyHP[1] minus enemyHP[0], the same figure stored as the
				// record when the battle ends.
				MainView.number[2].drawNumber(g, stage.enemyHP[1]-stage.enemyHP[0], stage.enemyPos.x, stage.enemyPos.y, true, 1, 0);		
				break;
			}

			drawHP(g, stage.myHP, stage.playerPos.x,
					stage.playerPos.y);
			if (m.mySkill.isFocus
					&& m.mySkill.skill[m.mySkill.select] != null) {

				g.setColor(0xFFFFFFFF);

				skillNameLen = (int) (80 + Graphics.drawPaint.measureText(m.mySkill.skill[m.mySkill.select].name));
				g.drawString(
						m.mySkill.skill[m.mySkill.select].name,
						MainView.W - skillNameLen, m.mySkill.rt.y - 40);

				g.drawImage(imgUI[12], MainView.W - 72, m.mySkill.rt.y - 74);
			} else {
				// With -11 the info hit test needs x > W + 3, which no tap reaches.
				skillNameLen = -11;
			}

			if (idxInfoSkill >= 0) {
				m.mySkill.skill[idxInfoSkill].drawInfo(g, MainView.hW - 164, MainView.hH - 200, false);
			}

			// The intro keeps playing while the menu is open, but the battle starts only on a
			// frame where the animation is finished and the menu is closed.
			if( nShot == READYGO) {
				if( mmr.draw(g, MainView.hW, MainView.hH) ) {
					if( subMenu==null ) {
						mmr = null;
						stage.resume();
					
						stage.playTimeTimer.reset();
						nShot++;
					}
				}
			} else if( nShot==LOSE ) {
				// The darkening grows by 20 alpha per animation frame, up to 140 at frame 7, then
				// holds at 150 with any earned currency shown.
				if( mmr.getFrame()<8 ) {
					g.fillScreenAlpha(0x0, mmr.getFrame()*20);
				} else {
					g.fillScreenAlpha(0x0, 150);
					
					if( price>0 ) {
						g.drawImage(imgStar[3], MainView.hW-60, MainView.hH+70);		
						MainView.number[7].drawNumber(g, price, MainView.hW-30, MainView.hH+76);
					}
				}
				
				// Once the animation reports its end it is reset to frame 12 and drawn again, so
				// the overlay stays on that frame until a tap after frame 8 leaves the scene.
				if( mmr.draw(g, MainView.hW, MainView.hH) ) {
					mmr.setFrame(12);
					mmr.draw(g, MainView.hW, MainView.hH);
				}
 			} else if (nShot==CLEAR) {
				g.fillScreenAlpha(0x0, 140);

				// The clear animation holds on frame 10 the same way; point leaves only when the
				// frame is past 9.
				if (mmr.draw(g, MainView.hW, MainView.hH) ) {
					mmr.setFrame(10);
					mmr.draw(g, MainView.hW, MainView.hH);
				}
								
				final int frame = mmr.getFrame(); 
								
				// Frames 5 and 6 show the previous record's stars at two positions and tints; from
				// frame 7 on, the new stars, the play time in the same t/10 and t%10 form, and any
				// currency are shown.
				if( frame>6 ) {
					for (int i = 0; i < 3; i++) {
						g.drawImage(imgStar[clearValue > i ? 1 : 0], MainView.hW - 116 + 76 * i, MainView.hH - 112);
					}
					
					final int t = stage.playTimeTimer.getFrame();
					int tx = MainView.number[2].drawNumber(g, t / 10, MainView.hW - 70, MainView.hH - 152);				
					g.drawImage(imgUI[14], MainView.hW - 36 + tx, MainView.hH - 138);
					MainView.number[2].drawNumber(g, t % 10, MainView.hW - 48 + tx, MainView.hH - 152);
					
					
					if( price>0 ) {
						g.drawImage(imgStar[3], MainView.hW-60, MainView.hH+70);		
						MainView.number[7].drawNumber(g, price, MainView.hW-30, MainView.hH+76);
					}

				} else if (frame==6) {
					for (int i = 0; i < 3; i++) {
						g.drawImageColor(imgStar[oldClearValue > i ? 1 : 0], MainView.hW - 126 + 84 * i, MainView.hH - 144, -2900);
					}
				} else if (frame==5 ) {
					for (int i = 0; i < 3; i++) {
						g.drawImageColor(imgStar[oldClearValue > i ? 1 : 0], MainView.hW - 136 + 90 * i, MainView.hH - 140, 0xFFFFFFFF);
					}
				}

			} else if (stage.myHP[0] <= 0) {
				stage.pause();

				
				// A loss still credits the currency from coins picked up, but writes no stars or
				// script progress.
				mmr = new MMR("eff/51");
				mmr.setFrame(0);				
				nShot = LOSE;
				
				stage.opponentState = 0;
				stage.playerState = 0;

		
				Sound.play(8);
				
				imgStar[3] = Graphics.loadImg("img/ui/w2.png");

				MainView.addVelnerel(price);
				
			} else if (stage.enemyHP[0] <= 0) { // next stage
				nShot=CLEAR;
				
				
				stage.pause();


				for(int i=0; i<10; i++) {
					if( stage.ai.skill[i] == null )
						continue;
					if( stage.ai.skill[i].mmr != null )
						stage.ai.skill[i].mmr=null;
				}
					
				for(int i=0; i<7; i++) {
					if( m.mySkill.skill[i] == null )
						continue;
					if( m.mySkill.skill[i].mmr != null )
						m.mySkill.skill[i].mmr=null;
				}

			
				
				mmr = new MMR("eff/52");
				
				for(int i=0; i<4; i++) {
					if( i==3 ) {
						imgStar[3] = Graphics.loadImg("img/ui/w2.png");
					} else			
						imgStar[i] = Graphics.loadImg("img/ui/star" + i + ".png");
				}
			
				final int tmpStage = m.selStage;
				Stage.getStageIndex( tmpStage );
								 
				// A first clear of this stage (record 0) points the world map and skill deck
				// script indexes at the next stage and clears all four required skills.
				if( m.stageClearValue[m.selLevel][tmpStage]==0 ) {
					m.idxWorldmapScript = tmpStage+1;
					m.idxSkilldeckScript = m.idxWorldmapScript;
					
					for(int i=0; i<4; i++)
						m.reqSkill[i]=-1;					
				}
					
				oldClearValue = m.stageClearValue[m.selLevel][tmpStage];
				int playTime = stage.playTimeTimer.getFrame();				
				// Faster play gives more stars: with stageClearTime {600, 300}, a play time of 250
				// gives 3, 400 gives 2 and 700 gives 1.
				if( stage.stageClearTime[1]>playTime ) {
					clearValue = 3;
				} else if( stage.stageClearTime[0]>playTime ) {
					clearValue = 2;
				} else {
					clearValue = 1;
				}
								
				// Only an improvement is stored and paid: going from 1 to 3 stars adds 200 to
				// price, while the same or fewer stars add nothing.
				if( clearValue>m.stageClearValue[m.selLevel][tmpStage] ) {
					price += (clearValue - m.stageClearValue[m.selLevel][tmpStage]) * 100;					
					
					m.stageClearValue[m.selLevel][tmpStage] = (short) clearValue;
				}
				
				MainView.addVelnerel(price);
				// Achievement 23 when the player ends with 10 HP or less, 15 when exactly one
				// summon was made.
				if( stage.myHP[0]<=10 ) {
					MainView.cAchieve.achievement(23);
				}				
				if( stage.mobList.playerSummonCnt == 1 ) {
					MainView.cAchieve.achievement(15);
				}
				m.saveUserData();
				
				stage.opponentState = 0;
				stage.playerState = 0;				
			
				Sound.play(3);
				
				
				mmr.setFrame(0);
			}
			

			if( img!=null )
				g.drawImage(img, 0, 0);

			
		}
		
		if( subMenu!=null ) {
			g.fillScreenAlpha(0x0, 100);
			
			subMenu.draw(g);

			// Menu choices are read every frame while it is open: 0 closes it, 1 and 4 open
			// popups, and 2 and 3 add help and option controls on top.
			int event = subMenu.getEvent();
			if (event == 1) {
				switch (subMenu.select) {
				case 0:
					exitSubMenu();
					break;
				case 1:
					m.popup(2);
					break;
				case 2:	// 도움말
					MainView.control.addCtrl(new CtrlHelp());
					break;
				case 3:
					MainView.control.addCtrl(new CtrlOption());
					break;
				case 4:
					{
						// For stages whose index has a nonzero part above the low byte and low
						// byte 1, stageClearValue holds a best score: the damage figure for type
						// 6, otherwise the wave counter, saved only when higher.
						final int t = Stage.getStageIndex(m.selStage );
						if( t>>8>0 && (t&0xFF)==1	) {
							if( stage.gameType == 6 ) {
								if( m.stageClearValue[m.selLevel][m.selStage] < stage.enemyHP[1]-stage.enemyHP[0] ) {
									m.stageClearValue[m.selLevel][m.selStage] = (short) ( stage.enemyHP[1]-stage.enemyHP[0]);
									
									m.saveUserData();
								}								
							} else {
								if( m.stageClearValue[m.selLevel][m.selStage] < stage.waveCounter) {
									m.stageClearValue[m.selLevel][m.selStage] = (short)stage.waveCounter;
									m.saveUserData();
								}							
							}
						}
							
						m.popup(1);
					}
					break;
				}
			}
		}
	}

	/**
	 * Picks up every stone under the point by calling getStone until it returns a negative index.
	 * Indexes 0 to 3 are stones, index 3 worth 3 and the others 1; a total of 200 or more grants
	 * achievement 14. Index 4 adds 1 to price and plays effect 100. Returns true if anything was
	 * picked.
	 */
	boolean eatVelnerel(int x, int y) {
		boolean r = false;
		int stoneIdx;

		while (true) {
			stoneIdx = stage.getStone(x, y);
			if( stoneIdx<0 ) {
				break;
			}
			r = true;
			Sound.play(6);
			
			if (stoneIdx < 4) {

				if( stoneIdx==3)
					stage.playerStone[stoneIdx]+=3;
				else
					stage.playerStone[stoneIdx]++;

				int t=0;
				for( int i=0; i<4; i++ )
					t+=stage.playerStone[i];
				
				if( t>=200 ) {
					MainView.cAchieve.achievement(14);
				}
			} else if (stoneIdx == 4) {
				price++;
				stage.es.add(100, x, y, 1, null);
			}			
		}

		return r;
	}
	
	@Override
	public void point(int kt, int x, int y) {
		// While the AI holds the stage paused, a release goes to ai.point if img is shown, and
		// during battle nothing else is handled; in other states the event goes on to the result
		// logic.
		if( stage.ai.isPause ) {
			if( img!=null && kt==1 ) {
				stage.ai.point();
 			}
			if( nShot==INBATTLE ) return;
		}
		
		// A nonzero result means the skill bar used the event.
		if (m.mySkill.point(kt, x, y) == 0) {
			if (kt == 1) {
				switch (nShot) {
				case INBATTLE:
					// A release that picked up stones, or had no usable skill, is treated as a
					// plain tap: it closes an open info panel, or opens one when it lands in the
					// name area above the skill bar.
					if (eatVelnerel(x, y) || dragSkill == null
							|| !dragSkill.available(stage.playerStone)) {
						if (idxInfoSkill >= 0) {
							idxInfoSkill = -1;
							
							m.mySkill.isFocus = false;
							stage.resume();
							break;
						}
						
						if (x>MainView.W-8-skillNameLen && y>m.mySkill.rt.y-50 && y<=m.mySkill.rt.y) {
							idxInfoSkill = m.mySkill.select;
							stage.pause();
							break;
						}

					} else {
						switch (dragSkill.type) {
						case 0:
						case 2:
						case 6:
							// screen position to lane coordinates
							x = x - (stage.lane[0].pos.x + 20);
							y = y - (stage.lane[0].pos.y - 30);

							// The offsets are turned into lane space by x' = y + x/2 and y' = y -
							// x/2, then y is lowered by 10. For offsets (40, 50): x' = 70, y' =
							// 30, then 20. Lanes are 80 + (4 - laneNum) * 16 wide, so with 3 lanes
							// x' = 70 is lane 0, and x' from 280 on is outside.
							int t = x;
							x = y + (x >> 1);
							y = y - (t >> 1);

							y -= 10;

							selectOffset = -1;
							// Passing this box means 0 < y < 440, so a valid lane gives selectSide
							// 0.
							if (x <= 0 || x >= 280 || y <= 0 || y >= 440) {
								selectLane = -1;
							} else {
								selectLane = x / (80 + (4 - stage.laneNum) * 16);
								if( selectLane>=stage.laneNum ) {
									selectLane = -1;
								} else if (y >= 0 && y < 440) {
									selectSide = 0;
								} else if (y < 0) {
									selectSide = -1;
								} else {
									selectSide = -2;
								}
							}
							break;

						case 1:
						case 7:							
							x = x - (stage.lane[0].pos.x + 20);
							y = y - (stage.lane[0].pos.y - 30);

							t = x;
							x = y + (x >> 1);
							y = y - (t >> 1);

							y -= 20;
							
							selectSide = 0;
							if (x <= 0 || x >= 280 || y <= 0 || y >= 440) {
								selectLane = -1;
							} else {
								selectLane = x / (80 + (4 - stage.laneNum) * 16);
								if( selectLane>=stage.laneNum ) {
									selectLane = -1;
									selectOffset = -1;
								} else if (y >= 0 && y < 440) {
									// Types 1 and 7 keep a position along the lane: y from 1 to
									// 439 gives an offset from 0 to 219.
									selectOffset = y/2;
								} else if (y < 0) {
									selectOffset = -1;
								} else {
									selectOffset = -1;
								}
							}
							break;
							
						case 3:
						case 4:
							// Types 3 and 4 target a creature: selectSide above 0 names creature
							// selectSide - 1 in mobList.
							selectSide = 1 + stage.selectMob(x, y,
									dragSkill.pick);
							break;

						case 5:
							x = x - (stage.lane[0].pos.x + 20);
							y = y - (stage.lane[0].pos.y - 30);

							t = x;
							x = y + (x >> 1);
							y = y - (t >> 1);

							y -= 10;

							selectOffset = -1;
							if (x <= 0 || x >= 280 || y <= 0 || y >= 440) {
								selectLane = -1;
							} else {
								selectLane = x / (80 + (4 - stage.laneNum) * 16);
								if( selectLane>=stage.laneNum )
									selectLane = -1;
								else if (y >= 0 && y < 440) {
									// Type 5 marks a valid lane with selectSide -1.
									selectSide = -1;
								} else if (y < 0) {
									selectSide = -1;
								} else {
									selectSide = -2;
								}
							}	
							break;
						}
						// Queues the chosen target; the actual cast waits for the next draw.
						casting();
					}

					// On release the chosen creature's isTarget flag is cleared, and selectLane is
					// reset so the next drag starts with no lane.
					if( selectSide>0 ) {
						Creature mob = stage.mobList.getMobID(selectSide-1);
						if( mob!=null ) {
							mob.isTarget = false;
						}
					}

					selectLane = -1;
					break;

				case CLEAR:
					// Leaving the result needs the animation past frame 9 on a win or past frame 8
					// on a loss; earlier taps are ignored.
					if( mmr.getFrame()>9 ) {
						mmr=null;
						m.nextScene(6);
					}
					break;
				case LOSE:
					if( mmr.getFrame()>8 ) {
						// Same best score rule as menu choice 4, but the user data is saved even
						// when nothing improved.
						final int t = Stage.getStageIndex(m.selStage );
						if( t>>8>0 && (t&0xFF)==1	) {
							if( stage.gameType == 6 ) {
								if( m.stageClearValue[m.selLevel][m.selStage] < stage.enemyHP[1]-stage.enemyHP[0] ) {
									m.stageClearValue[m.selLevel][m.selStage] = (short) ( stage.enemyHP[1]-stage.enemyHP[0]);
									
								}								
							} else {
								if( m.stageClearValue[m.selLevel][m.selStage] < stage.waveCounter) {
									m.stageClearValue[m.selLevel][m.selStage] = (short)stage.waveCounter;
								}							
							}
						}
						
						m.saveUserData();
						mmr=null;						
						m.nextScene(3);
					}
					break;
				}
			} else {
				// Non-release events only update the preview target while the game timer runs,
				// taking dragSkill from the skill bar's current selection each time.
				if (!stage.gTimer.isPause()) {					
					dragSkill = null;
					if (m.mySkill.isFocus
							&& m.mySkill.select >= 0
							&& m.mySkill.select < m.mySkill.skillNum
							&& m.mySkill.skill[m.mySkill.select] != null) {

						dragSkill = m.mySkill.skill[m.mySkill.select];
					}
					if (dragSkill != null && dragSkill.available(stage.playerStone)) {
						switch (dragSkill.type) {
						case 0:
						case 2:
						case 6:
							// screen position to lane coordinates
							x = x - (stage.lane[0].pos.x + 20);
							y = y - (stage.lane[0].pos.y - 30);

							int t = x;
							x = y + (x >> 1);
							y = y - (t >> 1);

							y -= 10;

							selectOffset = -1;

							if (x <= 0 || x >= 280 || y <= 0 || y >= 440) {
								selectLane = -1;
							} else {
								selectLane = x / (80 + (4 - stage.laneNum) * 16);
								if( selectLane>=stage.laneNum ) {
									selectLane = -1;
								} else if (y >= 0 && y < 440) {
									selectSide = 0;
								} else if (y < 0) {
									selectSide = -1;
								} else {
									selectSide = -2;
								}
							}
							break;

						case 1:
						case 7:							
							x = x - (stage.lane[0].pos.x + 20);
							y = y - (stage.lane[0].pos.y - 30);

							t = x;
							x = y + (x >> 1);
							y = y - (t >> 1);

							y -= 20;
							
							selectSide = 0;
							if (x <= 0 || x >= 280 || y <= 0 || y >= 440) {
								selectLane = -1;
							} else {
								selectLane = x / (80 + (4 - stage.laneNum) * 16);
								if( selectLane>=stage.laneNum ) {
									selectLane = -1;
									selectOffset = -1;
								} else if (y >= 0 && y < 440) {
									selectOffset = y/2;
								} else if (y < 0) {
									selectOffset = -1;
								} else {
									selectOffset = -1;
								}
							}
							break;
							
						case 3:
						case 4:
							selectSide = 1 + stage.selectMob(x, y,
									dragSkill.pick);
							break;

						case 5:
							x = x - (stage.lane[0].pos.x + 20);
							y = y - (stage.lane[0].pos.y - 30);

							t = x;
							x = y + (x >> 1);
							y = y - (t >> 1);

							y -= 10;

							selectOffset = -1;
							if (x <= 0 || x >= 280 || y <= 0 || y >= 440) {
								selectLane = -1;
							} else {
								selectLane = x / (80 + (4 - stage.laneNum) * 16);
								if( selectLane>=stage.laneNum ) {
									selectLane = -1;
								} else if (y >= 0 && y < 440) {
									selectSide = -1;
								} else if (y < 0) {
									selectSide = -1;
								} else {
									selectSide = -2;
								}
							}	
							
							// During a drag, a valid lane for type 5 is stored as -2 instead of
							// its index.
							if( selectLane>=0 ) {
								selectLane = -2;
							}		
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void changeShot(int id) {
		// Only id -1 is handled: it asks the next draw to open the pause menu.
		if (id == -1) {
			isCallSubMenu = true;
		}
	}

}
