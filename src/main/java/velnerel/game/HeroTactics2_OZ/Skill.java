/*
 * Builds one skill from its record in the "skill" script, pulling per-level numbers from the
 * "magic" script, then checks and pays its stone cost, draws its icon and info panel, and carries
 * out a cast on a Stage. The constructor and the static lookups share the static script cursors,
 * so each read jumps with goOffset and then reads fields in record order. castSkill branches on
 * the skill type to summon creatures, place them on seats, add effects or pick targets. After a
 * successful cast it calls setTimer, and that timer's frame state gates later casts and the icon's
 * cooldown drawing.
 */
package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

import velnerel.lib.Ctrl;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

public class Skill {
	String name;	//技能名称
	int dataIndex;	//召唤怪物编号
	int value;		//魔法数值
	int ownerSide;
	int pick;
	/**
	 * Entries 0 to 3 are colour costs matched against stone_data; entry 4, when above zero,
	 * replaces them with a velnerel cost.
	 */
	byte stone[] = new byte[5];	//蓝魂石消费量
	int castingDelay;				//施法后间隔时间（帧）
	int type;		//技能类别
	Bitmap icon;	//技能图标
	/**
	 * Stays null until the first successful cast, so castSkill and drawIcon treat a never-cast
	 * skill as ready.
	 */
	Timer timer;

	int index;		//技能编号
	int level;
	MMR mmr;

	String text;//描述

	/**
	 * A negative id leaves every field at its default with index -1; otherwise only the low byte
	 * of id picks the record, so id 260 reads record 4.
	 */
	Skill(int id,int l){
		if(id>=0){
			if(skillScript==null)
				skillScript=new LoadScript("skill");
			index=id&0xFF;
			// Clamps the level into 0..4, e.g. l=7 becomes 4 and l=-2 becomes 0.
			if(l<0)l=0;
			else if(l>4)l=4;
			level=l;
			// All skill reads share one static script cursor, so every field must be read in
			// record order straight after goOffset; getStone and getInfoImage skip the same bytes
			// in the same order.
			skillScript.goOffset(index);

			name=skillScript.getVString();
			// This local byte names the icon png and shadows the field assigned below.
			int icon=skillScript.getByte1();
			// This byte is the info image number that getInfoImage returns.
			skillScript.getByte1();
			// Only the low 16 bits are kept, so the delay stays within 0..65535 frames.
			castingDelay=skillScript.getByte2()&0xFFFF;
			type=skillScript.getByte1();
			this.icon=Graphics.loadImg("img/skill/"+icon+".png");
			this.stone[0]=skillScript.getByte1();
			this.stone[1]=skillScript.getByte1();
			this.stone[2]=skillScript.getByte1();
			this.stone[3]=skillScript.getByte1();
			this.stone[4]=skillScript.getByte1();
			dataIndex=skillScript.getByte1();
			text=skillScript.getVString();
			ownerSide=skillScript.getByte1();
			pick=skillScript.getByte1();
			value=skillScript.getByte1();
			// Magic-like casts use the level's magic value; a stone skill keeps its colour in value
			// and gains that many stones.
			if(type>1&&type<9){
				if(value<0)value=getMagicValue(dataIndex,level);
				else ownerSide=getMagicValue(dataIndex,level);
			}
			// Loaded once and shared by all skills: slots 0 to 4 come from ui0 to ui4 and slot 5
			// from ui14; drawIcon uses slots 1 to 5.
			if(imgStone==null){
				imgStone=new Bitmap[6];
				for(int i=0;i<6;i++){
					if(i==5)imgStone[i]=Graphics.loadImg("img/ui/ui14.png");
					else imgStone[i]=Graphics.loadImg("img/ui/ui"+i+".png");
				}
			}
		}else index=-1;
	}

	/**
	 * Created on first use; a call that reads between another method's goOffset and its reads
	 * would shift their fields.
	 */
	static LoadScript skillScript;
	static LoadScript magicScript;
	static Bitmap imgStone[]=null;
	static Bitmap imgInfo[]=new Bitmap[13];
	/**
	 * drawInfo caches its stats and info image for the skill index drawn last; -1 means nothing is
	 * cached yet.
	 */
	static int sDrawIndex=-1;
	static int sStat[]=new int[5];

	/**
	 * Only types 0 and 1 get a creature animation; every other type leaves mmr null, and castSkill
	 * passes that null to es.add.
	 */
	void setMMR(){
		mmr=null;
		switch(type){
		case 0:
		case 1:
			mmr=Creature.getCreatureMMR(dataIndex);
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		case 5:
			break;
		case 6:
			break;
		case 7:
			break;
		}
	}

	boolean available(int stone_data[]){
		// A nonzero stone[4] means the cost is paid from the shared velnerel pool instead, and
		// the four colour stones are then ignored.
		if(this.stone[4]>0){
			if(Ctrl.m.getVelnerel()>=this.stone[4])
				return true;
			return false;
		}

		// Every colour must cover its cost, e.g. cost {2,0,1,0} against {3,5,0,9} fails on index
		// 2; stone_data needs at least four entries.
		int i;
		for(i=0;i<4;i++){
			if(stone_data[i]<this.stone[i])return false;
		}
		return true;
	}

	static String getName(int id){
		if(skillScript==null)skillScript=new LoadScript("skill");
		skillScript.goOffset(id);
		return skillScript.getVString();
	}

	static int getMagicMMRIndex(int id){
		if(magicScript==null)magicScript=new LoadScript("magic");
		magicScript.goOffset(id);
		int index=magicScript.getByte2();
		// Division binds tighter than the shift, so 305 becomes (3<<16)+5 = 196613, while 99 and
		// below pass through unchanged.
		if(index>99)index=(index/100<<16)+index%100;
		return index;
	}

	static int getMagicType(int id){
		if(magicScript==null)magicScript=new LoadScript("magic");
		magicScript.goOffset(id);
		//跳过MMR部分
		magicScript.getByte2();
		return magicScript.getByte1();
	}

	static int getMagicValue(int id,int level){
		if(magicScript==null)magicScript=new LoadScript("magic");
		magicScript.goOffset(id);
		//跳过MMR部分
		magicScript.getByte2();
		magicScript.getByte1();
		// Each level has its own two-byte entry, so level 2 skips two entries and returns the
		// third.
		for(int i=0;i<level;i++)
			magicScript.getByte2();
		return magicScript.getByte2();
	}
	
	/**
	 * Reads the same five cost bytes the constructor stores, without loading images, into a new
	 * array on each call.
	 */
	static byte[] getStone(int id){
		byte temp_stone[] = new byte[5];
		if(skillScript==null)skillScript=new LoadScript("skill");
		skillScript.goOffset(id);
		//跳过前面两个
		skillScript.getVString();
		skillScript.getByte1();
		//跳过3的部分
		skillScript.getByte1();
		skillScript.getByte2();
		skillScript.getByte1();
		for(int i=0;i<5;i++){
			temp_stone[i] = skillScript.getByte1();
		}
		return temp_stone;
	}
	
	static int getInfoImage(int id){
		if(skillScript==null)skillScript=new LoadScript("skill");
		skillScript.goOffset(id);
		skillScript.getVString();
		//跳过前面两个
		skillScript.getByte1();
		return skillScript.getByte1();
		
	}

	void removeMMR(){
		mmr=null;
	}

	/**
	 * Stats are recomputed only when a different skill index is drawn: slot 0 is HP, slot 1 is AP,
	 * slots 2 to 4 hold ability or magic values, and only positive slots are drawn.
	 */
	void drawInfo(Graphics g,int x,int y,boolean isdrawLevelUp){
		if(sDrawIndex!=index){
			// Slot 1 stands in as the load-once flag for slots 1 to 12, while slot 0 is reloaded
			// for each skill.
			if(imgInfo[1]==null){
				for(int i=0;i<9;i++){
					imgInfo[i+4]=Graphics.loadImg("img/skill/info/a"+i+".png");
				}
				for(int i=0;i<3;i++)
					imgInfo[i+1]=Graphics.loadImg("img/skill/info/star"+i+".png");
			}
			imgInfo[0]=Graphics.loadImg("img/skill/info/"+getInfoImage(index)+".png");

			for(int i=0;i<5;i++)sStat[i]=0;
			if(type<2){
				sStat[0]=Creature.getCreatureHP(dataIndex,level);
				sStat[1]=Creature.getCreatureAP(dataIndex,level);

				Ability ab;
				int v=Creature.getCreatureAbility(dataIndex,level);
				if(v>0){
					ab=new Ability(v-1,level);
					// Only abilities with castTime 3 count; types 2 and 3 store the negated
					// percent, so a negative percent shows as a positive number.
					if(ab.castTime==3){
						switch(ab.type){
						case 0:
							sStat[2]=ab.percent;
							break;
						case 1:
							sStat[3]=ab.percent;
							break;
						case 2:
							sStat[4]=-ab.percent;
							break;
						case 3:
							sStat[4]=-ab.percent;
							break;
						}
					}
				}
			}else if(type<9){
				// A negative magic value shows in slot 4 as positive, e.g. -30 gives 30; zero or
				// above goes to slot 3.
				int a=getMagicValue(dataIndex,level);
				if(a<0)sStat[4]=-a;
				else sStat[3]=a;
			}

			sDrawIndex=index;
		}
		//框框
		g.drawImage(imgInfo[0],24+x,49+y);
		g.setColor(0xFFFFFFFF);
		Graphics.setFontSize(24f);
		g.drawString(name,x+20,y+14);
		Graphics.setFontSize(20f);
		// Draws one star per level plus one, so level 4 gives five, on an arc with angle step 0.4
		// starting at -0.8; the newest star is tinted when isdrawLevelUp is set.
		for(int i=0;i<level+1;i++){
			g.drawImage(imgInfo[3],(int)(x+60+Math.sin(i*0.4-0.8)*62),(int)(y+72+Math.cos(i*0.4-0.8)*55));
			if(isdrawLevelUp&&i==level)g.drawImageColor(imgInfo[3],(int)(x+60+Math.sin(i*0.4-0.8)*62),(int)(y+72+Math.cos(i*0.4-0.8)*55), 0x88FF0000);
		}
		String lines[]=Graphics.getMultiString(text, 260);
		for(int i=0;i<lines.length;i++)
			g.drawString(lines[i], x+30,168+i*28+y);
		lines=null;
		int tempX=0;
		if (isdrawLevelUp) g.setColor(0xff5555);
		
		// Drawn stats are packed left to right, 108 px apart, so a skipped slot leaves no gap.
		for(int i=0;i<5;i++){
			if(sStat[i]<=0)continue;
			//绘制数值图片
			g.drawImage(imgInfo[i+4],107-3+tempX+x,57+y);
			g.drawString(""+sStat[i],149+3+tempX+x,67+y);
			tempX+=108;
		}
		g.setColor(0xffffffff);
		tempX=0;
		// Colour costs use info images 9 to 12, 60 px apart; the velnerel cost is not shown here.
		for(int i=0;i<4;i++){
			if(stone[i]<=0)continue;
			g.drawImage(imgInfo[i+9],143+tempX*60+x,100+y);
			g.drawString(""+stone[i],176+tempX*60+x,110+y);
			tempX++;
		}
		
	}
	
	/**
	 * A null stone_data draws the plain icon; an unaffordable skill draws at alpha 70.
	 */
	void drawIcon(Graphics g,int x,int y,int stone_data[]){
		if(stone_data==null){
			g.drawImage(this.icon,x,y);
		}else{
			if(available(stone_data)){
				// While the timer reports frame 0, a full-colour strip interval*68/delay px high
				// covers the dimmed icon, e.g. 30 of 60 gives 34 px.
				if(this.timer==null||this.timer.getFrame()!=0)
					g.drawImage(this.icon,x,y);
				else{
					g.drawImageAlpha(this.icon,x,y,70);
					g.setClip(x,y,100,this.timer.getInterval()*68/this.timer.getDelay());
					g.drawImage(this.icon,x,y);
					g.resetClip();
				}
			}else{
				g.drawImageAlpha(this.icon,x,y,70);
			}
		}
		// Colour stones are drawn 26 px apart from y+42; a velnerel cost draws only the single
		// slot 5 image with its number.
		int xx=0;
		//绘制魂石
		if(stone[4]==0){
			for(int i=0;i<4;i++){
				if(stone[i]>0){
					g.drawImage(imgStone[i+1],x+xx*26,y+42);
					MainView.number[0].drawNumber(g,stone[i],x+xx*26+7,y+42+3);
					xx++;
				}
			}
		}else{
			g.drawImage(imgStone[5],x+xx*26,y+42);
			MainView.number[0].drawNumber(g,stone[4],x+xx*26+26,y+42+3+5);
		}
	}
	
	/**
	 * Call this only after available returned true for the same stone_data, because the
	 * subtraction here has no lower bound.
	 */
	void spendStone(int stone_data[]){
		if(this.stone[4]>0)MainView.addVelnerel(-this.stone[4]);
		else for(int i=0;i<4;i++){
			stone_data[i]-=this.stone[i];
		}
	}

	/**
	 * Reuses the existing timer through reset rather than building a new one.
	 */
	void setTimer(){
		if(timer==null)timer=new Timer(castingDelay);
		else timer.reset();
	}

	//进行技能释放处理。
	//可进行魔法等，所有动作的校验和调用。
	//如果发错了魔法，则返回 false
	boolean castSkill(Stage stage,int side,int sLane,int sOffset,int sSide){
		// Any type is refused while an existing timer reports frame 0.
		if(timer!=null&&timer.getFrame()==0)return false;
		switch (type){
		// If addMob returns null, no effect is added, yet the cooldown still starts and true is
		// returned.
		case 0:	//在路线上召唤怪物
			if(sLane<0||sLane>=stage.laneNum)return false;

			Creature cr;
			{
				cr=stage.mobList.addMob(mmr,dataIndex,sLane,side,level);
				if(cr!=null){
					POS p=stage.mobList.getPosInScreen(cr);
					stage.es.add(2,p.x,p.y,-1,null);
				}
			}

			setTimer();
			if(side==1){
				stage.castMobNum++;
			}
			// Only side 1 summons are counted, and achievement 9 fires only when the count is
			// exactly 500.
			if(stage.castMobNum==500)
				MainView.cAchieve.achievement(9);
			return true;
		case 1:	//在指定位置放置怪物
			{
				// Offsets run 0..219; side 1 may only place at 120 or above and side 0 at 100 or
				// below, and index 47 skips both limits.
				if(sLane<0||sOffset<0||sOffset>=220)return false;
				if(index!=47&&(side==1&&sOffset<120||side==0&&sOffset>100))return false;
				// Snaps to the middle of a 20-unit cell, e.g. sOffset 57 gives 60; a mob of
				// nonzero type already on that lane and seat blocks the placement.
				int seatPos=sOffset/20*20+10;
				for(int i=0;i<stage.mobList.getMobNum();i++){
					Creature mob=stage.mobList.getMob(i);
					if(mob!=null&&mob.type!=0&&mob.posInLane==seatPos&&mob.lane==sLane)return false;
				}
				cr=stage.mobList.addMob(mmr,dataIndex,sLane,side,level);
				if(cr!=null){
					cr.posInLane=seatPos;
					POS p=stage.mobList.getPosInScreen(cr);
					stage.es.add(2,p.x,p.y,-1,null);
					if(index==47)cr.side=2;
				}
				setTimer();
				return true;
			}
		case 2:	//魔法
			{
				if(sLane<0||sLane>=stage.laneNum)return false;
				// The magic type shadows the skill type field: 4 and 5 aim at the lane's offset
				// origin with target side-1 or side, 3 aims at the lane itself, and 0 to 2 pick a
				// creature.
				int type=getMagicType(dataIndex);
				Effect eff;
				if(type==4){
					if(sLane<0||sLane>=stage.laneNum)return false;
					int p=stage.lane[sLane].pos.x-150;
					eff=stage.es.add(getMagicMMRIndex(dataIndex),p,
							stage.lane[sLane].pos.y+100,
							getMagicValue(dataIndex,level),mmr);
					eff.target=side-1;
					setTimer();
					return true;
				}else if(type==5){
					if(sLane<0||sLane>=stage.laneNum)return false;
					int p=stage.lane[sLane].pos.x-150;
					eff=stage.es.add(getMagicMMRIndex(dataIndex),p,
							stage.lane[sLane].pos.y+100,
							getMagicValue(dataIndex,level),mmr);
					eff.target=side;
					setTimer();
					return true;
				}
				if(type==3){
					if(sLane<0||sLane>=stage.laneNum)return false;
					int p=stage.lane[sLane].pos.x;
					eff=stage.es.add(getMagicMMRIndex(dataIndex),p,
							stage.lane[sLane].pos.y,
							getMagicValue(dataIndex,level),mmr);
					eff.target=sLane;
					setTimer();
					return true;
				}
				else{
					// Type 0 takes the first mob of the other side; types 1 and 2 take the first
					// of the caster's side with the flag set.
					int targetID=-1;
					if(type==0)
						targetID=stage.mobList.checkFirstMob(sLane,1-side,false);
					else if(type==1||type==2){
						targetID=stage.mobList.checkFirstMob(sLane,side,true);
					}

					if(targetID>=0){
						cr=stage.mobList.getMobID(targetID);
						// Refused if the creature already has a buff; otherwise its HP is halved
						// and the magic value raises maxAP and lowers MV.
						if(type==2){
							if(cr.buff!=null)return false;
							POS p=stage.mobList.getPosInScreen(cr);
							cr.HP/=2;
							cr.maxAP+=getMagicValue(dataIndex,level);
							cr.MV-=getMagicValue(dataIndex,level);
							cr.timer=new Timer(cr.MV);
							// The new timer's frame follows the lane position, mirrored as
							// 220-posInLane for side 1.
							if(side==1)cr.timer.setFrame(220-cr.posInLane);
							else cr.timer.setFrame(cr.posInLane);
							cr.buff=new MMR("eff/6");
							cr.buff.setLoop(true);
							eff=stage.es.add(getMagicMMRIndex(dataIndex),p.x,p.y,getMagicValue(dataIndex,level),mmr);
							if(eff!=null){
								// Creature targets are stored as ID+1, the same encoding case 3
								// receives in sSide.
								eff.target=cr.ID+1;
								setTimer();
							}
						}else{
							POS p=stage.mobList.getPosInScreen(cr);
							eff=stage.es.add(getMagicMMRIndex(dataIndex),p.x,p.y,getMagicValue(dataIndex,level),mmr);
							if(eff!=null){
								eff.target=cr.ID+1;
								setTimer();
							}
						}
						return true;
					}

				}
			}
			// When no creature is found, control falls through to return false.
			break;
		case 3:{
			// A negative sSide targets a base, -1 the enemy and any other negative value the
			// player, using the raw dataIndex and value.
			if(sSide<0)
			{
				Effect eff = null;
				if(sSide==-1)
					eff=stage.es.add(dataIndex,stage.enemyPos.x,stage.enemyPos.y,value,null);
				else
					eff=stage.es.add(dataIndex,stage.playerPos.x,stage.playerPos.y,value,null);

				if(eff!=null){
					eff.target=sSide;
					setTimer();
				}
				return true;
				}
			else if(sSide>0 || (side==0 && sSide==0) ){
				// For side 0 up to laneNum random lanes are tried and the first mob of side
				// 1-ownerSide is taken; index 30 also adds effect 5 at one base with -value.
				if(side==0){
					stage.initRandLane();
					sSide=0;
					for(int i=0;i<stage.laneNum;i++){
						sSide=stage.mobList.checkFirstMob(stage.getRandLane(),1-ownerSide,true)+1;
						if(sSide>0)break;
					}
				}
				cr=stage.mobList.getMobID(sSide-1);

				if(cr!=null){
					POS p=stage.mobList.getPosInScreen(cr);
					Effect eff=stage.es.add(dataIndex,p.x,p.y,value,mmr);
					if(eff!=null){
						eff.target=sSide;
						if(index==30){
							if(side==0)eff=stage.es.add(5,stage.enemyPos.x,stage.enemyPos.y,-value,null);
							else eff=stage.es.add(5,stage.playerPos.x,stage.playerPos.y,-value,null);
							if(eff!=null)eff.target=-side-1;
						}
						setTimer();
					}
					return true;
				}
				return false;
			}
			else{
				return false;				
				}
			}
		case 4:{
				// Uses the same target choice as case 3 but adds no effect; it succeeds only on an
				// unbuffed creature whose ability is not type 5.
				if(sSide>0||side==0){
					if(side==0){
						stage.initRandLane();
						sSide=0;
						for(int i=0;i<stage.laneNum;i++){
							sSide=stage.mobList.checkFirstMob(stage.getRandLane(),1-ownerSide,true)+1;
							if(sSide>0)break;
						}
					}
					cr=stage.mobList.getMobID(sSide-1);
					if(cr!=null&&cr.buff==null){
						if(cr.ability!=null&&cr.ability.type==5)return false;
						setTimer();
						return true;
					}
				}
				return false;
			}
		case 5:
		case 6:
			{
				if(sLane<0||sLane>=stage.laneNum)return false;
				Effect eff;
				// Indexes 25 and 37 place the effect at the midpoint between the player and enemy
				// positions, shifted 80 left and 50 down.
				if(index==25 || index==37){
					int p=stage.playerPos.x+((stage.enemyPos.x-stage.playerPos.x)>>1);
					eff=stage.es.add(getMagicMMRIndex(dataIndex),p-80,
									stage.playerPos.y+((stage.enemyPos.y-stage.playerPos.y)>>1)+50,
									getMagicValue(dataIndex,level),mmr);
					eff.target=side;
				}else if((index==31)||(index==32)||(index==33)||(index==39)||(index==40)||(index==41)||(index==43)||(index==44)||(index==45)||(index==46)){
					Sound.play(6);
					// Adds ownerSide stones to colour value and shows effect 65545 at x =
					// value*37+13, e.g. 87 for value 2.
					stage.playerStone[value]+=ownerSide;
					stage.es.add(65545,value*37+13,15,-1,null);
					
				}else{
					int p=stage.lane[sLane].pos.x-80;
					eff=stage.es.add(getMagicMMRIndex(dataIndex),p,
							stage.lane[sLane].pos.y+50,
							getMagicValue(dataIndex,level),mmr);
					eff.target=sLane;
				}
				
				setTimer();
				return true;
			}
		case 7:{
			if(sLane<0||sOffset<0)return false;
			
			// The target packs the lane above the low 8 bits and the seat cell below them: lane 2
			// at seat 70 gives (2<<8)+3 = 515.
			int seatPos=sOffset/20*20+10;
			POS p=stage.getPosInScreen(sLane,seatPos);
			Effect eff=stage.es.add(dataIndex,p.x+18,p.y,
					value,mmr);
			if(eff!=null){
				eff.target=(sLane<<8)+(seatPos/20);
				setTimer();
			}
				return true;
			}
		}
		// Types outside 0..7 reach this line as well.
		return false;
	}

}
