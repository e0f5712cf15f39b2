/*
 * Shows a help panel centred on hW,hH. It starts as a four-entry topic menu and switches to a
 * titled text page taken from the "help" script. A touch goes to the text box first, then either
 * to the menu, whose confirm calls setText to open a topic, or to the two arrow buttons. The
 * arrows' confirm events are polled in draw and turned into setText calls for the previous or next
 * page. type records the mode: -1 for the menu, otherwise the topic number given to setText. An
 * event of type 1 outside the panel steps back from a page to the menu, or from the menu closes
 * the help through ctrlKeyHandler.
 */
package velnerel.lib;

import android.graphics.Bitmap;

import velnerel.game.HeroTactics2_OZ.MainView;

public class CtrlHelp extends Ctrl{
	int select, textLen;
	CtrlTextBox textBox;
	CtrlList menu, uBar;
	String[] textStr;
	String titleStr;
	Box box;
	LoadScript script;
	Bitmap[] imgHelp=new Bitmap[2];
	Bitmap background;
	/**
	 * type is -1 while the menu is shown; index is the current page of topic 2.
	 */
	int type,index=0;
	public CtrlHelp(){
		ID=9;
		rt.x=MainView.hW-200;
		rt.y=MainView.hH-240;
		rt.w=400;
		rt.h=480;
		type=-1;
		script=new LoadScript("help");
		index=0;
		
		box=new Box(0, rt.x, rt.y, rt.w, rt.h);
		imgHelp[1]=Graphics.loadImg("img/menu/s0.png");
		background=Graphics.loadImg("img/gr.png");
		
		menu=new CtrlList(0,rt.x+(rt.w>>1)-120, rt.y+14, 240,162, 1, 4);
		for(int i=0;i<4;i++){
			CtrlButton cb=menu.getButton(i);
			cb.setBaseImage("img/menu/h"+i);
		}
		menu.alignButton();
		menu.isFocus=true;
		
		uBar=new CtrlList(0,rt.x+(rt.w>>1)-188, rt.y+19, 376,40, 2, 1);
		for(int i=0;i<2;i++){
			CtrlButton cb=uBar.getButton(i);
			cb.setBaseImage("img/"+(2-i)+"a");
		}
		uBar.alignButton();
		uBar.isFocus=true;
	}
	/**
	 * Picks the script entry for a topic. Topics 0 and 1 read entries 0 and 1, and topic 3 reads
	 * the last entry. Topic 2 pages through entries 2 to length-2, with idx clamped to
	 * 0..length-4; with length 8, idx 9 is clamped to 4 and reads entry 6. The arrows are hidden
	 * except in topic 2, where the left one is hidden on the first page and the right one on the
	 * last.
	 */
	void setText(int set,int idx){
		if(set<2){
			script.goOffset(set);
			index=0;
			for(int i=0;i<2;i++){
				CtrlButton cb=uBar.getButton(i);
				cb.setBaseImage(null);
			}
		}else if(set==3){
			script.goOffset(script.length-1);
			index=0;
			for(int i=0;i<2;i++){
				CtrlButton cb=uBar.getButton(i);
				cb.setBaseImage(null);
			}
		}else if(set==2){
			if(idx<0)idx=0;
			else if(idx>script.length-4)idx=script.length-4;
			
			script.goOffset(idx+2);
			index=idx;
			if(idx==0){
				for(int i=0;i<2;i++){
					CtrlButton cb=uBar.getButton(i);
					if(i==0)cb.setBaseImage(null);
					else cb.setBaseImage("img/"+(2-i)+"a");
				}
			}else if(idx==script.length-4){
				for(int i=0;i<2;i++){
					CtrlButton cb=uBar.getButton(i);
					if(i==1)cb.setBaseImage(null);
					else cb.setBaseImage("img/"+(2-i)+"a");
				}
			}else{
				for(int i=0;i<2;i++){
					CtrlButton cb=uBar.getButton(i);
					cb.setBaseImage("img/"+(2-i)+"a");
				}
			}
		}
		uBar.alignButton();
		// Each entry holds the title followed by the body text, so the two getVString calls must
		// stay in this order.
		titleStr=script.getVString();
		if(textBox!=null){
			textBox.setString(script.getVString());
		}else{
			textBox=new CtrlTextBox(0, rt.x+20, rt.y+75, rt.w-40, rt.h-90, script.getVString());
		}
		textBox.isFocus=true;
		type=set;
	}
	public void draw(Graphics g){
		// A confirmed arrow moves one page: button 0 goes back and button 1 goes forward, and
		// setText clamps the new index at either end.
		if(uBar.getEvent()==1){
			if(uBar.select==0)setText(type, --index);
			else setText(type, ++index);
		}
		box.draw(g);
		if(type<0){
			menu.draw(g);
			g.drawImage(imgHelp[1], menu.getButton(menu.select).rt.x-34,
					menu.getButton(menu.select).rt.y-2+Timer.getFrameLoop(0, 2, 120));
			g.drawImage(imgHelp[1], menu.getButton(menu.select).rt.x+menu.getButton(menu.select).rt.w+3,
					menu.getButton(menu.select).rt.y-2+Timer.getFrameLoop(0, 2, 120));
			g.drawImage(background,rt.x+(rt.w-background.getWidth())/2, rt.y+195);
		}else{
			uBar.draw(g);			
			textBox.draw(g);
			g.setColor(0xffff00);
			g.drawString(titleStr, rt.x+(rt.w>>1)-((int)Graphics.drawPaint.measureText(titleStr)>>1), rt.y+18);			
		}
	}
	public int point(int eventType,int px, int py){
		// The text box gets the event first, so a touch it handles never also reaches the menu or
		// the arrows.
		if(textBox!=null && textBox.point(eventType, px, py)!=0)return 2;
		
		if(px<rt.x || px>=rt.x+rt.w ||
		   py<rt.y || py>=rt.y+rt.h){
			if(eventType==1){
				if(type<0)return m.ctrlKeyHandler(ID, 4, 0);
				type=-1;
				textBox=null;
			}
		}else{
			if(type>=0){
				uBar.point(eventType, px, py);
				return 1;
			}
			menu.point(eventType, px, py);
			if(menu.getEvent()==1){
				setText(menu.select, 0);
			}
		}
		return -1;
	}
	public int key(int eventType,int kc){
		return -1;
	}
}
