/*
 * Abstract game screen with draw, touch and key hooks; nShot is the screen's current step, and m
 * is the shared MainView.
 */
package velnerel.lib;

import velnerel.game.HeroTactics2_OZ.MainView;

public abstract class Scene{
	public static MainView m;
	public int nShot;
	public int preEventType;
	public abstract void draw(Graphics g,int delay);
	public abstract void point(int type,int x,int y);
	public abstract void key(int type,int kc);
	public abstract void changeShot(int shot);
}
