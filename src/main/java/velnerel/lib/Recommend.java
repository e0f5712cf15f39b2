package velnerel.lib;

import android.os.Message;

import velnerel.game.HeroTactics2_OZ.ArmActivityLG;
import velnerel.game.HeroTactics2_OZ.MainView;

/**
 * Title menu's "recommend" panel: its button opens the store's search for the maker's other
 * games. The button or a release outside closes the panel.
 */
public class Recommend extends Ctrl{
	Box box;
	CtrlButton button;
	String[] textStr;
	public Recommend(){
		ID=14;
		rt.x=MainView.hW-190;
		rt.y=MainView.hH-80;
		rt.w=380;
		rt.h=160;
		box=new Box(0, rt.x, rt.y, rt.w, rt.h);
		textStr=Graphics.getMultiString("다른 게임을 스토어에서 찾아보세요", 310);
		button=new CtrlButton(0, 0, "img/3.png", "img/3a.png", 0, 0, 0);
		button.rt.x=rt.x+rt.w-76-(button.rt.w>>1);
		button.rt.y=rt.y+rt.h-44-(button.rt.h>>1);
	}
	public void draw(Graphics g){
		box.draw(g);
		g.setColor(-1);
		for(int i=0;i<textStr.length;i++)g.drawString(textStr[i], rt.x+26, rt.y+22+i*28);
		button.draw(g);
	}
	public int point(int type,int px,int py){
		if(!rt.isBound(px, py)){
			if(type==1)return m.ctrlKeyHandler(ID, 4, 0);
			return -1;
		}
		button.point(type, px, py);
		if(button.getEvent()==1){
			m.mHandler.sendMessage(Message.obtain(m.mHandler, ArmActivityLG.GO_OZSEARCH));
			return m.ctrlKeyHandler(ID, 4, 0);
		}
		return -1;
	}
	public int key(int type,int kc){
		return -1;
	}
}
