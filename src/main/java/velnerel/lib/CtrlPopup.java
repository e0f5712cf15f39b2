/*
 * Builds a message box from a "popup" script entry or from a given string. It substitutes %1 to %3
 * with m.popupVal, wraps the text at width 310 and sizes the box to the line count. type decides
 * the buttons: 0 gives one button, 1 and 2 give two, and 3 gives none, drawing an animated row of
 * '>' instead. A confirmed button is reported to ctrlKeyHandler as (ID, index, menu.select), where
 * index is the script entry, or -1 for a popup built from a string.
 */
package velnerel.lib;

import velnerel.game.HeroTactics2_OZ.MainView;

public class CtrlPopup extends Ctrl{
	int select;
	String[] textStr;
	public Box box;
	public CtrlList menu;
	int index,type;
	public CtrlPopup(int idx){
		index=idx;
		ID=1;
		LoadScript script=new LoadScript("popup");
		script.goOffset(idx);
		// Each entry starts with a type byte, followed by the message text.
		type=script.getByte1();
		String dataStr=script.getVString();
		for(int i=1;i<4;i++){
			int pos;
			// Every occurrence of each placeholder is replaced and its 2-character token dropped,
			// so popupVal[0] takes the place of every %1.
			while((pos=dataStr.indexOf("%"+i))>=0){
				dataStr=dataStr.substring(0, pos)+m.popupVal[i-1]+dataStr.substring(pos+2,dataStr.length());
			}
		}
		textStr=Graphics.getMultiString(dataStr, 310);
		rt.x=MainView.hW-190;
		// Height is 100 plus 28 per line, centred on hH: 3 lines give h 184 and y hH-92.
		rt.y=MainView.hH-50-(textStr.length*28>>1);
		rt.w=380;
		rt.h=100+textStr.length*28;
		
		box=new Box(0,rt.x,rt.y, rt.w, rt.h);
		if(type==1 || type==2){
			menu=new CtrlList(0,box.rt.x+30, box.rt.y+box.rt.h-76, box.rt.w-60, 64, 2, 1);
			for(int i=0;i<2;i++){
				CtrlButton cb=menu.getButton(i);
				cb.setBaseImage(i==0&&type==2?"img/5":"img/"+(3+i));
				cb.setFocusImage(i==0&&type==2?"img/5a":"img/"+(3+i)+"a");
			}
			menu.alignButton();
			// Type 2 draws img/5 on the first button and starts with the second button selected.
			if(type==2)menu.setSelect(1);
		}else if(type==0){
			menu=new CtrlList(0,box.rt.x+box.rt.w-136, box.rt.y+box.rt.h-76, 120, 64, 1, 1);
			for(int i=0;i<1;i++){
				CtrlButton cb=menu.getButton(i);
				cb.setBaseImage("img/"+(3+i));
				cb.setFocusImage("img/"+(3+i)+"a");
			}
			menu.alignButton();
		}
	}
	/**
	 * Same layout as the script constructor, but the caller supplies the text and type, and index
	 * is -1.
	 */
	public CtrlPopup(String dataStr, int t, int height){
		index=-1;
		ID=1;
		type=t;
		for(int i=1;i<4;i++){
			int pos;
			while((pos=dataStr.indexOf("%"+i))>=0){
				dataStr=dataStr.substring(0, pos)+m.popupVal[i-1]+dataStr.substring(pos+2,dataStr.length());
			}
		}
		textStr=Graphics.getMultiString(dataStr, 310);
		rt.x=MainView.hW-190;
		rt.y=MainView.hH-50-(textStr.length*28>>1);
		rt.w=380;
		rt.h=100+textStr.length*28;
		
		box=new Box(0,rt.x,rt.y, rt.w, rt.h);
		if(type==1 || type==2){
			menu=new CtrlList(0,box.rt.x+30, box.rt.y+box.rt.h-76, box.rt.w-60, 64, 2, 1);
			for(int i=0;i<2;i++){
				CtrlButton cb=menu.getButton(i);
				cb.setBaseImage(i==0&&type==2?"img/5":"img/"+(3+i));
				cb.setFocusImage(i==0&&type==2?"img/5a":"img/"+(3+i)+"a");
			}
			menu.alignButton();
			if(type==2)menu.setSelect(1);
		}else if(type==0){
			menu=new CtrlList(0,box.rt.x+box.rt.w-136, box.rt.y+box.rt.h-76, 120, 64, 1, 1);
			for(int i=0;i<1;i++){
				CtrlButton cb=menu.getButton(i);
				cb.setBaseImage("img/"+(3+i));
				cb.setFocusImage("img/"+(3+i)+"a");
			}
			menu.alignButton();
		}
	}
	@Override
	public void draw(Graphics g) {
		box.draw(g);
		g.setColor(-1);
		if(type==3){
			String str="";
			for(int i=0;i<Timer.getFrame(1, 21, 60);i++){
				str+='>';
			}
			g.drawString(str,MainView.hW-164,box.rt.y+box.rt.h-60);
		}else{
			menu.draw(g);
		}
		for(int i=0;i<textStr.length;i++)g.drawString(textStr[i], MainView.hW-164,box.rt.y+i*28+22);
	}
	@Override
	public int key(int etype, int kc) {
		return -1;
	}

	@Override
	public int point(int event, int px, int py) {
		// Type 3 has no menu, so it ignores all touches and returns -1.
		if(type!=3){
			if(px>rt.x && px<rt.x+rt.w && py>rt.y && py<rt.y+rt.h){
				menu.point(event, px, py);
				if(menu.getEvent()==1){
					return m.ctrlKeyHandler(ID, index, menu.select);
				}
			}else{
				// An event of type 1 outside dismisses the popup with choice 0 for the one-button
				// type and choice 1 otherwise, the same result as the second button.
				if(event==1)return (type==0)?m.ctrlKeyHandler(ID, index, 0) : m.ctrlKeyHandler(ID, index, 1);
			}
			return 4;
		}
		return -1;
	}
}
