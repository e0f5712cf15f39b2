package velnerel.lib;

import velnerel.game.HeroTactics2_OZ.MainView;

/**
 * Base of every control. Touch types: 0 down, 1 up, 2 drag.
 */
public abstract class Ctrl{
	public static MainView m;
	public RECT rt=new RECT();
	public int ID;
	public int notifyEvent;
	public boolean isFocus;
	public boolean isLock;
	/**
	 * Read-and-clear: each event is reported once.
	 */
	public int getEvent(){
		int e=notifyEvent;
		notifyEvent=0;
		return e;
	}
	public abstract void draw(Graphics g);
	public abstract int point(int type,int x,int y);
	public abstract int key(int type,int kc);
}
