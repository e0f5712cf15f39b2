/*
 * Keeps a stage's creatures in one Vector, gives each a running ID, and applies or withdraws lane
 * auras (ability castTime 3) as creatures arrive and leave. The constructor must run before addMob
 * because it sets the static Creature.stage shared by every creature and loads the mob script
 * once. Each frame draw sorts the list, runs a combat pass that moves idle creatures into attack
 * state and resolves timed strikes, then draws each creature and removes finished ones, undoing
 * their auras. The add*Value methods recompute aura multipliers from living creatures, and
 * pause/resume forward to every creature's animation and timers.
 */
package velnerel.game.HeroTactics2_OZ;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

public class  CreatureList{
	int mobNum;
	/**
	 * Reused by getPosInScreen, so every caller receives this same object and the next call
	 * overwrites its coordinates.
	 */
	POS p = new POS();
	Stage stage;
	/**
	 * Next ID to hand out; it only increments, so IDs are not reused while this list lives.
	 */
	int summonNum;
	int playerSummonCnt;
	MemberComparator mc;
	Vector<Creature> list;
	/**
	 * mobScript is static and loaded only by the first list, while Creature.stage is overwritten
	 * by every new list.
	 */
	CreatureList(Stage s){
		stage = s;
		summonNum = 0; playerSummonCnt = 0;
		if(Creature.mobScript==null){
			Creature.mobScript = new LoadScript("mob");
		}
		Creature.stage=s;
		mc = new MemberComparator();
		list = new Vector<Creature>();		
	}
	/**
	 * Returns the new creature after it is appended at the end of the list; its place changes on
	 * the next sortList.
	 */
	Creature addMob(MMR mmr, int idx, int lane, int side, int level){
		Creature cr = new Creature(idx, lane, side, mmr, level);
		cr.ID = summonNum;
		summonNum++;
		if(side == 1){
			playerSummonCnt++;
		}
		// A castTime 3 ability is a lane aura. It is applied to creatures already in the list
		// before the new one is added, so the summoner is never scaled by its own aura. With percent
		// 20, maxAP 50 becomes 50*120/100 = 60.
		if(cr.ability!=null&&cr.ability.castTime==3){
			int max = list.size();
			if(cr.ability.type == 0){
				stage.lane[cr.lane].addAP[cr.side] += cr.ability.percent;
				for(int i=0;i<max;i++){
					Creature cr1 = list.elementAt(i);
					if(cr1!=null&&cr1.lane == cr.lane&&cr1.side == cr.side){
						cr1.maxAP = (cr1.maxAP*(cr.ability.percent+100))/100;
					}
				}
			}else if(cr.ability.type == 1){
				// HP grows by the same amount as maxHP, so damage already taken is kept: maxHP 100
				// and HP 70 at percent 20 become 120 and 90.
				stage.lane[cr.lane].addHP[cr.side] += cr.ability.percent;
				for(int i=0;i<max;i++){
					Creature cr1 = list.elementAt(i);
					if(cr1!=null&&cr1.lane == cr.lane&&cr1.side == cr.side){
						int oldMaxHP = cr1.maxHP;
						cr1.maxHP = (cr1.maxHP*(cr.ability.percent+100))/100;
						cr1.HP += cr1.maxHP-oldMaxHP;
					}
				}
			}else if(cr.ability.type == 2){
				// Types 2 and 3 act on the opposing side, stretching enemy range or MV, and record
				// the percent in that side's lane counters.
				stage.lane[cr.lane].addAP[1-cr.side] += cr.ability.percent;
				for(int i=0;i<max;i++){
					Creature cr1 = list.elementAt(i);
					if(cr1!=null&&cr1.lane == cr.lane&&cr1.side == 1-cr.side){
						cr1.range = (cr1.range*(cr.ability.percent+100))/100;
					}
				}
			}else if(cr.ability.type == 3){
				stage.lane[cr.lane].addHP[1-cr.side] += cr.ability.percent;
				for(int i=0;i<max;i++){
					Creature cr1 = list.elementAt(i);
					if(cr1!=null&&cr1.lane == cr.lane&&cr1.side == 1-cr.side){
						cr1.MV = (cr1.MV*(cr.ability.percent+100))/100;
					}
				}
			}else if(cr.ability.type == 4){
				// Type 4 uses a plain counter rather than a percent, adding one flying level per
				// aura.
				stage.lane[cr.lane].fly += 1;
				for(int i=0;i<max;i++){
					Creature cr1 = list.elementAt(i);
					if(cr1!=null&&cr1.lane == cr.lane&&cr1.side == cr.side){
						cr1.flying += 1;
					}
				}
			}
		}
		list.addElement(cr);
		// The summon sound plays only while the AI is not paused.
		if(stage.ai.isPause == false){
			Sound.play(11);
		}
		return cr;
	}
	
	/**
	 * Returns a list position, not an ID, or -1; the position is only valid until the next sort or
	 * removal.
	 */
	int findMob(int idx){
		int max = list.size();
		for(int i=0;i<max;i++){
			Creature cr = list.elementAt(i);
			if(cr.index==idx){
				return i;
			}
		}
		return -1;
	}
	Creature getMob(int i){
		return i>=0&&i<list.size()?list.elementAt(i):null;
	}
	/**
	 * Looks up by the ID set in addMob and returns the first match or null.
	 */
	Creature getMobID(int idx){
		int max = list.size();
		for(int i=0;i<max;i++){
			Creature cr = list.elementAt(i);
			if(cr.ID==idx)return cr;
		}
		return null;
	}
	/**
	 * A non-negative side counts only type-0 creatures of that side. A negative one counts
	 * everything.
	 */
	public int getMobNum(int side){if(side>=0){
		int cnt = 0;
		int max = list.size();
		for(int i=0;i<max;i++){
			Creature cr = list.elementAt(i);
			if(cr.type==0&&cr.side==side)cnt++;
		}
		return cnt;
	}else return list.size();
	}
	public int getMobNum(){
		return list.size();
	}
	/**
	 * Each step of posInLane moves the creature 2 pixels left and 1 down from the lane origin:
	 * posInLane 10 gives lane x + 40 and lane y + 18.
	 */
	POS getPosInScreen(Creature c){
		p.x = stage.lane[c.lane].pos.x + 60 - (c.posInLane<<1);
		p.y = stage.lane[c.lane].pos.y + 8 + c.posInLane;
		return p;
	}
	/**
	 * Compounds one factor per living (state not 2) type-1 aura on this lane and side, truncating
	 * each time: two 20% auras turn 100 into 120, then 144.
	 */
	int addHPValue(int value,int lane, int side){
		int max = list.size();
		for(int i=0;i<max;i++){
			Creature cr = list.elementAt(i);
			if(cr!=null&&cr.ability != null&&cr.lane == lane&&cr.side == side&&cr.state!=2 && cr.ability.castTime == 3&&cr.ability.type == 1){
				value = (cr.ability.percent+100)*value/100;
			}
		}
		return value;
	}
	
	int addAPValue(int value,int lane, int side){
		int max = list.size();
		for(int i=0;i<max;i++){
			Creature cr = list.elementAt(i);
			if(cr!=null&&cr.ability != null&&cr.lane == lane&&cr.side == side&&cr.state!=2 && cr.ability.castTime == 3&&cr.ability.type == 0){
				value = (cr.ability.percent+100)*value/100;
			}
		}
		return value;
	}
	
	/**
	 * Unlike the HP and AP versions, this counts auras on the opposite side, since types 2 and 3
	 * affect enemies.
	 */
	int addMVValue(int value,int lane, int side){
		int max = list.size();
		for(int i=0;i<max;i++){
			Creature cr = list.elementAt(i);
			if(cr!=null&&cr.ability != null&&cr.lane == lane&&cr.side != side&&cr.state!=2 && cr.ability.castTime == 3&&cr.ability.type == 3){
				value = (cr.ability.percent+100)*value/100;
			}
		}
		return value;
	}
	int addRangeValue(int value,int lane, int side){
		int max = list.size();
		for(int i=0;i<max;i++){
			Creature cr = list.elementAt(i);
			if(cr!=null&&cr.ability != null&&cr.lane == lane&&cr.side != side&&cr.state!=2 && cr.ability.castTime == 3&&cr.ability.type == 2){
				value = (cr.ability.percent+100)*value/100;
			}
		}
		return value;
	}
	/**
	 * True as soon as any living type-4 aura creature is found on that lane and side.
	 */
	public boolean getFlyTower(int lane,int side){
		int max = list.size();
		for(int i=0;i<max;i++){
			Creature cr = list.elementAt(i);
			if(cr!=null&&cr.ability != null&&cr.lane == lane&&cr.side == side&&cr.state!=2 && cr.ability.castTime == 3&&cr.ability.type == 4){
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the ID of the first eligible creature, skipping states 2 and 5, type-5 abilities
	 * and, with exceptWall, any non-type-0 creature. Within one lane the sorted list runs by
	 * ascending posInLane, so side 0 scans from the end to get its highest position and other
	 * sides from the start.
	 */
	int checkFirstMob(int l, int s, boolean exceptWall){
		int max = list.size();
		if(s!=0){
			for(int i=0;i<max;i++){
				Creature cr = list.elementAt(i);
				if(cr.lane==l&&cr.side==s&&cr.state!=2&&cr.state!=5&&(exceptWall==false||cr.type==0)&&(cr.ability==null||cr.ability.type!=5)){
					return cr.ID;
				}
			}
		}else{
			for(int i=max-1;i>=0;i--){
				Creature cr = list.elementAt(i);
				if(cr.lane==l&&cr.side==s&&cr.state!=2&&cr.state!=5&&(exceptWall==false||cr.type==0)&&(cr.ability==null||cr.ability.type!=5)){
					return cr.ID;
				}
			}
		}
		return -1;
	}
	/**
	 * Uses the key lane*16 + posInLane, so the order is only current after this runs; draw calls
	 * it first.
	 */
	void sortList(){
		Collections.sort(list, mc);
	}
	/**
	 * A negative type clears everything; otherwise the scan stops early at the first null slot.
	 */
	void destroyAllMob(int type){
		if(type>=0){
			for(int i=0;i<list.size();){
				Creature cr = list.elementAt(i++);
				if(cr == null)break;
				if(cr.type == type){
					// the removed slot is re-checked
					list.remove(--i);
				}
			}
		}else{
			list.removeAllElements();
		}
	}
	/**
	 * Returns false only for a null slot; an index out of range makes elementAt throw. Side-0
	 * removals feed the stage counter, and achievements fire only when it equals exactly 200 or
	 * 300.
	 */
	boolean destroyMob(int idx, boolean isC){
		Creature cr = list.elementAt(idx);
		if(cr==null)return false;
		cr.index = -1;
		if(cr.side == 0){
			stage.destroyMobNum++;
			if(stage.destroyMobNum==200){
				MainView.cAchieve.achievement(7);
			}else if(stage.destroyMobNum==300){
				MainView.cAchieve.achievement(8);
			}
		}
		cr.mmr.localImage = false;
		list.remove(idx);
		return true;
	}
	/**
	 * Pauses each creature's animation plus, where present, its attack timer and ability timer;
	 * resume mirrors this.
	 */
	void pause(){
		int max = list.size();
		for(int i=0;i<max;i++){
			Creature cr = list.elementAt(i);
			cr.mmr.pause();
			if(cr.timer!=null)cr.timer.pause();
			if(cr.ability!=null && cr.ability.timer!=null)cr.ability.timer.pause();
		}
	}
	void resume(){
		int max = list.size();
		for(int i=0;i<max;i++){
			Creature cr = list.elementAt(i);
			cr.mmr.resume();
			if(cr.timer!=null)cr.timer.resume();
			if(cr.ability!=null && cr.ability.timer!=null)cr.ability.timer.resume();
		}
	}
	void draw(Graphics g){
		int max = list.size();
		Creature cr;
		sortList();
		for(int i=0;i<max;i++){
			cr = list.elementAt(i);
			if(cr.isCache)continue;
			// Idle or waiting creatures check every living enemy in the lane whose distance is
			// under their own range; any match switches to attack state with AP refilled,
			// borrowing the timer of an enemy that is already attacking.
			switch(cr.state) {
			case 0:
			case 3:
				if(cr.side == 0){
					for(int c=0;c<max;c++){
						Creature crTemp = list.elementAt(c);
						if(crTemp.isCache)continue;
						if(crTemp.side != cr.side&&crTemp.lane==cr.lane){
							if(Math.abs(crTemp.posInLane-cr.posInLane)<cr.range&&crTemp.HP>0&&cr.HP>0){
								cr.setState(1);
								cr.AP = cr.maxAP;
								if(crTemp.state==1){
									cr.timer = crTemp.timer.getTimer();
								}
							}
						}
					}
				}else{
					for(int c=max-1;c>=0;c--){
						Creature crTemp = list.elementAt(c);
						if(crTemp.isCache)continue;
						if(crTemp.side != cr.side&&crTemp.lane==cr.lane){
							if(Math.abs(crTemp.posInLane-cr.posInLane)<cr.range&&crTemp.HP>0&&cr.HP>0){
								cr.setState(1);
								cr.AP = cr.maxAP;
								if(crTemp.state==1){
									cr.timer = crTemp.timer.getTimer();
								}
							}
						}	
					}
				}
				break;
			// A creature without a timer first gets a 700 timer (paused if the AI is paused) and
			// strikes on a later frame. Damage is dealt once getFrame is above 0 or the attacker
			// is dead; until then side 1 only shows its hit effect and the loop breaks.
			case 1:
				if(cr.timer!=null){
					if(cr.timer.getFrame()>0||cr.HP<=0){
						cr.timer.reset();
					}else{
						if(cr.side == 1&&cr.timer.isNextFrame()){
							if(stage.ai.isPause==false)Sound.play(7);
							for(int c=0;c<max;c++){
								Creature crTemp = list.elementAt(c);
								if(crTemp.side != cr.side&&crTemp.lane==cr.lane&&Math.abs(crTemp.posInLane-cr.posInLane)<cr.range){
									POS p = stage.mobList.getPosInScreen(crTemp);
									stage.es.add(0, p.x+6, p.y-18, -1, null);
								}	
							}
						}
						break;
					}
					int spent = 0;
					// Side 1 walks the list backward and side 0 forward, so the pooled AP is spent
					// on the nearest targets first.
					if(cr.side == 1){
						for(int c=max-1;c>=0;c--){
							Creature crTemp = list.elementAt(c);
							if(crTemp.side != cr.side&&crTemp.lane==cr.lane&&Math.abs(crTemp.posInLane-cr.posInLane)<cr.range){
								spent = 0;
								// 空中攻撃を空中で受けられて0,5倍ダメージ
								if(crTemp.flying>0&&(cr.flying<=0||cr.flycatch==false)){
									// attackType 0 spends all AP on the first target in range, so
									// later targets in the same strike lose nothing.
									if(cr.attackType == 0){
										crTemp.HP -= cr.AP/2;
										cr.AP = 0;
									}else{
										 // Against a flier the pooled AP buys half damage: target
										 // HP 30 and AP 100 give spent 60, so the target loses 30
										 // and 40 AP carries on to the next target in range.
										 spent = Math.max(0, Math.min(crTemp.HP*2, cr.AP));
										cr.AP -= spent;
										crTemp.HP -= spent/2;
									}
								//通常攻撃
								}else if(cr.attackType == 0){
									crTemp.HP -= cr.AP;
									cr.AP = 0;
								}else{
									// Non-zero attackType spends AP as a pool: each target in scan
									// order takes at most its remaining HP, and only these hits
									// set spent and show a damage number.
									spent = Math.max(0, Math.min(crTemp.HP, cr.AP));
									cr.AP -= spent;
									crTemp.HP -= spent;
								}
								if(spent>0){
									POS p = stage.mobList.getPosInScreen(crTemp);
									stage.es.add(100, p.x-19, p.y-20, -spent, null); //与えたダメージを表示
								}
							}
						}
					}else{
						for(int c=0;c<max;c++){
							Creature crTemp = list.elementAt(c);
							if(crTemp.side != cr.side&&crTemp.lane==cr.lane&&Math.abs(crTemp.posInLane-cr.posInLane)<cr.range){
								spent = 0;
								// 空中攻撃を空中で受けられて0,5倍ダメージ
								if(crTemp.flying>0&&(cr.flying<=0||cr.flycatch==false)){
									if(cr.attackType == 0){
										crTemp.HP -= cr.AP/2;
										cr.AP = 0;
									}else{
										 spent = Math.max(0, Math.min(crTemp.HP*2, cr.AP));
										cr.AP -= spent;
										crTemp.HP -= spent/2;
									}
								//通常攻撃
								}else if(cr.attackType == 0){
									crTemp.HP -= cr.AP;
									cr.AP = 0;
								}else{
									spent = Math.max(0, Math.min(crTemp.HP, cr.AP));
									cr.AP -= spent;
									crTemp.HP -= spent;
								}
								if(spent>0){
									POS p = stage.mobList.getPosInScreen(crTemp);
									stage.es.add(100, p.x-19, p.y-20, -spent, null); //与えたダメージを表示
								}
							}
						}
					}
					// A surviving attacker returns to state 3 if its type is not 0, else to 0; a
					// type-8 ability loses one maxAP per strike, never below 0.
					if(cr.HP<=0){
						cr.setState(2);
						
					}else{
						if(cr.type!=0){
							cr.setState(3);
						}else{
							cr.setState(0);
						}
						
						if(cr.ability!=null&&cr.ability.type==8){
							cr.maxAP--;
							if(cr.maxAP<0){
								cr.maxAP=0;
							}
						}
					}
				}else{
					cr.timer = new Timer(700);
					if(stage.ai.isPause)cr.timer.pause();
				}
				break;
			default:
				break;
			}
		}
		// draw
		for(int i=0;i<max;i++){
			cr = list.elementAt(i);
			if(cr.isCache)continue;
			p = getPosInScreen(cr);
			// A true return from draw means the creature is finished. Its aura is withdrawn by
			// dividing by the (100 + percent) percent it added before it is removed.
			if(cr.draw(g, p.x, p.y)){
				if(cr.ability!=null){
					// castTime 1 fires its skill from the creature's current lane position as it
					// leaves.
					if(cr.ability.castTime==1){
						cr.ability.skill.castSkill(stage, cr.side, cr.lane,cr.posInLane, 0);
					}else if(cr.ability.castTime==3){
						if(cr.ability.type == 0){
							 stage.lane[cr.lane].addAP[cr.side] -= cr.ability.percent;
							for(int j=0;j<max;j++){
								Creature cr1 = list.elementAt(j);
								if(cr1!=null&&cr1.lane == cr.lane&&cr1.side == cr.side){
									// Integer division makes the undo lossy: maxAP 51 grows to 61
									// under a 20% aura and drops to 50, not 51, when it is
									// withdrawn.
									cr1.maxAP = cr1.maxAP*100/(100+cr.ability.percent);
								}
							}
						}else if(cr.ability.type == 1){
							stage.lane[cr.lane].addHP[cr.side] -= cr.ability.percent;
							for(int j=0;j<max;j++){
								Creature cr1 = list.elementAt(j);
								if(cr1!=null&&cr1.lane == cr.lane&&cr1.side == cr.side){
									// Only maxHP is divided back; current HP stays as it is.
									cr1.maxHP = cr1.maxHP*100/(100+cr.ability.percent);
								}
							}
						}else if(cr.ability.type == 2){
							stage.lane[cr.lane].addAP[1-cr.side] -= cr.ability.percent;
							for(int j=0;j<max;j++){
								Creature cr1 = list.elementAt(j);
								if(cr1!=null&&cr1.lane == cr.lane&&cr1.side == 1-cr.side){
									cr1.range = cr1.range*100/(100+cr.ability.percent);
								}
							}
						}else if(cr.ability.type == 3){
							stage.lane[cr.lane].addHP[1-cr.side] -= cr.ability.percent;
							for(int j=0;j<max;j++){
								Creature cr1 = list.elementAt(j);
								if(cr1!=null&&cr1.lane == cr.lane&&cr1.side == 1-cr.side){
									cr1.MV = cr1.MV*100/(100+cr.ability.percent);
								}
								cr.timer = new Timer(cr.MV);
								if(cr1.side==1){
									cr.timer.setFrame(220-cr.posInLane);
								}else{
									cr.timer.setFrame(cr.posInLane);
								}
							}
						}else if(cr.ability.type == 4){
							// flying is decremented only once the lane counter reaches 0, and
							// creatures with index 4 are skipped.
							stage.lane[cr.lane].fly -= 1;
							if(stage.lane[cr.lane].fly<=0){
								for(int j=0;j<max;j++){
									Creature cr1 = list.elementAt(j);
									if(cr1!=null&&cr1.lane == cr.lane&&cr1.side == cr.side&&cr1.index!=4){
										cr1.flying -= 1;
									}
								}
							}
						}
					}
				}
				if(destroyMob(i, false)){
					// max shrinks with the list, so later elementAt calls stay in range, and i
					// steps back to the creature that moved into this slot.
					max--;
					i--;
				}				
			}
		}
	}


	
    // 比較用クラス
    class MemberComparator implements Comparator<Creature>{
        @Override
        public int compare(Creature cr1, Creature cr2) {
            // Returns the difference of the keys lane*16 + posInLane; lane 1 at position 5 gives
            // 21.
            return ((cr1.lane<<4)+cr1.posInLane)-((cr2.lane<<4)+cr2.posInLane);
        }
    }
	
}
