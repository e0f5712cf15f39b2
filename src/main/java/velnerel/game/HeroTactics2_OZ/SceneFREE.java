/*
 * Shows three full-screen images in turn, each tap moving to the next, and offers a two-button
 * menu on the last one. Taps only set nextShot, and draw consumes the flag, so at most one step
 * happens per frame. Button 0 moves to scene 5; the other posts message 4 with FREE_PID to
 * m.mHandler.
 */
package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;
import android.os.Message;

import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlList;
import velnerel.lib.Graphics;
import velnerel.lib.Scene;

public class SceneFREE extends Scene {
	public static String FREE_PID = "YOUR_APP_ID";
	Bitmap[] imgBg = new Bitmap[3];
	boolean		nextShot;
	CtrlList	menu;
	
    SceneFREE() {
        m.drawLoadImage();
        for(int i=0; i<3; ++i)
        	imgBg[i] = Graphics.loadImg("img/f"+i+".png");
        menu = new CtrlList(5, 0, 0, m.W, m.H, 1, 2);
        // Both buttons are 317 by 137 at y 124; the first ends 3 pixels left of the centre and the
        // second starts at it.
        for(int i =0; i < 2; i++){
        	CtrlButton cb = menu.getButton(i);        	
        	if(i==0){
        		cb.rt.x = m.hW-320;
        		cb.rt.y = 124;
        		cb.rt.w = 317;
        		cb.rt.h = 137;
        	} else {
        		cb.rt.x = m.hW;
        		cb.rt.y = 124;
        		cb.rt.w = 317;
        		cb.rt.h = 137;
        	}
        }
        this.nShot = 0;
        nextShot = false;
    }

    public void draw(Graphics g, int delay){    	
        g.drawImage(imgBg[nShot], 0,0);
        if(nextShot){        	
        	if(nShot<2){
        		nShot++;
        	} else {
        		// On the last image a tap only triggers this menu check; the menu gets its touches
        		// through point.
        		if(menu.getEvent() == 1) {
	        		if(menu.select == 0){
	        			m.nextScene(5);
	        		} else {
			               m.mHandler.sendMessage(Message.obtain(m.mHandler, 4,FREE_PID));	        			
	        		}
        		}
        	}
        	nextShot = false;
        }
    }
    
    public void key(int type, int keyCode) {
        switch( type ) {
	        case 1:
	            if( (nShot&0xf00) == 1<<8 )	nShot = 1<<9;
	            break;
        }
	}

	public void point(int event, int x, int y) {
        switch( event ) {
        	case 1:
        		nextShot = true;
        		break;
        }
        // Touches are forwarded to the menu only while the last image is shown.
        if(nShot == 2) menu.point(event, x, y);
	}

	public void changeShot(int cShot) {
		// Negative values are ignored.
		if(cShot >= 0) 
			nShot = cShot;
	}
	
}
