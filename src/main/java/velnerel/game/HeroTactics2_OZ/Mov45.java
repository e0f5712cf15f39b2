/*
 * Runs a timed splash sequence as a Scene, with nScene as a small state machine that draw advances
 * once per frame. The intro state paints IntroVelnerel for 100 frames and then jumps to the static
 * image state. That state waits and then hands control to scene 0 through m.nextScene. The
 * wave-logo state 1 and the state 2 to 3 circle sequence are entered only through changeShot;
 * state 3 ends in state 4 after 3.5 seconds.
 */
package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

import velnerel.lib.Graphics;
import velnerel.lib.MS_RMS;
import velnerel.lib.MathEx;
import velnerel.lib.Scene;
import velnerel.lib.Sound;

public class Mov45 extends Scene{
	IntroVelnerel	im;
    /**
     * Lookup table indexed modulo 9 by the wave effect; each entry is multiplied by the row number
     * and shifted right by 8.
     */
    final byte[] sin = {0, 41, 63, 55, 21, -21, -55, -63, -41};
    Bitmap []		img = new Bitmap[3];    
    /**
     * Centre used by drawFuzzyCircle: the horizontal middle of the screen, 73 pixels above the
     * vertical middle.
     */
    int				cx, cy;
    int				nScene;
    int				nAniTicker;
    /**
     * Millisecond timestamp that states 1, 3 and 4 compare against; state 1 treats it as a
     * deadline, states 3 and 4 as a start time.
     */
    long 			tmStart;
	long			_lt;

    public Mov45() {
        m.cSequence = 5;
        img[0] = Graphics.loadImg("img/logo.png");
        img[1] = Graphics.loadImg("img/45wap.png");
        img[2] = Graphics.loadImg("img/allgr.png");
        nScene = 0;
        nAniTicker = 0;
        cx = m.W/2;
        cy = m.H/2 - 73;
        
		im = new IntroVelnerel();
		im.reset();
    }

    public void draw(Graphics g, int frameTime){
    	new MS_RMS();
        switch(nScene) {
	        case 0:
	        	g.clearScreen(0x00ffffff);
	        	// First frame only, so the intro sound starts once.
	        	if(nAniTicker==0){        		
					Sound.play(14);        		
					g.clearScreen(0x00ffffff);
					g.setColor(0x000000);	        		
	        	}
	        	nAniTicker++;	        	
	        	im.paint(g);
	        	// After 100 frames it goes to state 4 with tmStart 2200 ms ahead, so with state
	        	// 4's 2000 ms test the final image stays about 4200 ms.
	        	if(nAniTicker > 100){
	        		nScene = 4;
	        		tmStart = System.currentTimeMillis()+2200;
	        	}
	        	break;
			case -1:
				g.clearScreen(0x00ffffff);
				break;
            case 1:
            	g.clearScreen(0x00ffffff);
            	g.drawImage(img[0], m.hW-(img[0].getWidth()>>1), m.hH-44);
                g.setColor(0xffffff);
                g.fillRect(m.hW-60, m.hH, 120, 48);
                int tick = Math.abs((int)System.currentTimeMillis() );
                // draw the logo line by line with a wave offset
                for(int y = 0; y <  48; ++y) {
                	// A one-pixel-high clip makes each drawImage paint only row y, so each row
                	// gets its own horizontal offset; the offset grows with y, so lower rows sway
                	// further.
                	g.setClip(0, m.hH+y, m.W, 1);
                	g.drawImage(img[0], 
	                		  m.hW-(img[0].getWidth()>>1) + ((sin[(tick+y)%9]*y) >> 8), 
	                		  m.hH-44);
                }
                // Once the deadline passes it resets tmStart, giving state 4 its full 2000 ms.
                if(tmStart<System.currentTimeMillis()){
                	nScene = 4;
                	tmStart = System.currentTimeMillis();
                }
            
            	break;
            case 2:
            	// Lasts one frame: starts the timer and sound, then moves to state 3.
            	tmStart = System.currentTimeMillis();
            	Sound.play(15);
            	g.drawImage(img[1], m.W/2-(img[1].getWidth()>>1), m.H/2 - (img[1].getHeight()>>1)+50);
            	nScene++;
            	break;
            case 3:
            	g.clearScreen(0x00ffffff);	            	
            	g.drawImage(img[1], m.W/2-(img[1].getWidth()>>1), m.H/2 - (img[1].getHeight()>>1)+50);
            	long timeSpend = System.currentTimeMillis()-tmStart;
            	// Circle i gets radii (i+10)*nF/10 and (i+11)*nF/10; at 1000 ms nF is 100, so
            	// circle 0 spans 100 to 110 and circle 4 spans 140 to 150.
            	int nF = (int)timeSpend / 10;            	
            	for(int i=0; i<5; ++i) {
            		drawFuzzyCircle(g, 
		            		((i+10)*nF)/10,
		            		((i+11)*nF)/10);
            	}
            	if(timeSpend>3500){
            		nScene++;
            		tmStart = System.currentTimeMillis();
            	}
            	
            	break;
            case 4:
            	g.clearScreen(0x00ffffff);
            	g.drawImage(img[2], m.W/2-(img[2].getWidth()>>1), m.H/2-(img[2].getHeight()>>1));
            	if(System.currentTimeMillis()-tmStart>2000) nScene++;
            	break;
			case 5:
				// Returns before resetClip; this state sets no clip.
				m.nextScene(0);
				return;
        }

        // Clears the per-row clip left by state 1 so later drawing is not confined to one row.
        g.resetClip();
    }

    public void point(int event, int x, int y) {
        if( event != 1 ) {
            return;
        }
    	// Both branches jump to state 4, so any state below 4 other than 0 skips straight to the
    	// final image; the intro and states 4 and 5 ignore taps.
    	if(nScene!=0){
			if(nScene<3){
				nScene = 4;
			} else if(nScene<4){
				nScene = 4;
			}
    	}
    }

    /**
     * Draws a closed, jagged ring around (cx, cy). The angle advances by a random step from
     * MathEx.rand(15, 45), and the vertices alternate between the two radii; the first vertex uses
     * radius2 because r is toggled before use. The degree-0 vertex is saved without drawing a
     * line, and the final line joins the last vertex back to it. Shifting by 10 divides the
     * MathEx.cos and MathEx.sin products by 1024.
     */
    public void drawFuzzyCircle(Graphics g, int radius1, int radius2) {
        int px = 0, py = 0;
        int x = 0, y = 0;
        int x0 = 0, y0 = 0;
        int r = radius1;
        int degree = 0;
        g.setColor(0x846EE4);
        for (; degree < 360; degree += MathEx.rand(15, 45) ) {
            r = ( r == radius1) ? radius2 : radius1;
            x = (r*MathEx.cos(degree) )>>10;
            y = (r*MathEx.sin(degree) )>>10;
            if (degree > 0) {
                g.drawLine(cx + px, cy + py, cx + x, cy + y);
            } else {
            	x0 = x;
            	y0 = y;
            }
            px = x;
            py = y;
        }
        g.drawLine(cx + x0, cy + y0, cx + x, cy + y);// closing the circle
    }

	public void key(int event, int keyCode) {}

	/**
	 * Negative values leave the state unchanged.
	 */
	public void changeShot(int shot) {
		if(shot>=0) this.nScene = shot;
	}
}
