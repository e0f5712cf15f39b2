/*
 * Shows the title screen as a phase machine kept in nShot, whose bits 0xf00 choose the phase and
 * whose low bits count within it. Phase 0 fades in from black and starts the music, phase 0x100
 * plays the title animation, and a touch or key press jumps to 0x200, which shows the menu. The
 * menu is added to the control list once and then polled for a choice each frame.
 */
package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlHelp;
import velnerel.lib.CtrlList;
import velnerel.lib.CtrlOption;
import velnerel.lib.Graphics;
import velnerel.lib.MMR;
import velnerel.lib.Recommend;
import velnerel.lib.Scene;
import velnerel.lib.Sound;

public class SceneTITLE extends Scene{
	Bitmap imgBg[] = new Bitmap[1];
	Bitmap menuBg[] = new Bitmap[2];
	CtrlList menu;
	MMR mmr;
	
	SceneTITLE() {
		super();

		m.drawLoadImage();
		int i;
		for ( i=0; i<1; i++ ) {
			imgBg[i] = Graphics.loadImg( "title/" + i + ".png");
		}
		m.drawLoadImage();
		for ( i=0; i<2; i++ ) {
			menuBg[i] = Graphics.loadImg( "img/menu/" + i + ".png");
		}
		m.drawLoadImage();
		mmr = new MMR("eff/title");
		
		m.drawLoadImage();
		nShot = 0;
		// Button 0 becomes a 176-pixel square in the bottom-right corner; buttons 1 to 3 are
		// 70-pixel squares along the bottom at x = 12, 102 and 192.
		menu = new CtrlList( 5, 0, 0, m.W, m.H, 1, 4 );
		for ( i=0; i<4; i++ ) {
			CtrlButton cb = menu.getButton(i);
			if ( i == 0 ) {
				cb.rt.x = m.W - 176;
				cb.rt.y = m.H - 176;
				cb.rt.w = 176;
				cb.rt.h = 176;
			}else {
				cb.rt.x = (i - 1) * 90 + 12;
				cb.rt.y = m.H - 85;
				cb.rt.w = 70;
				cb.rt.h = 70;
			}
			m.drawLoadImage();
		}
		m.drawLoadImage();
	}
	@Override
	public void draw(Graphics g, int delay) {
		g.clearScreen(0);
		g.drawImage( imgBg[0], 0, 0);

		switch ( nShot & 0xf00 ) {
		case 0:			////////////////////////////// 기본
			nShot += 1;
			// Frames 1 to 4 fade with alpha 215, 175, 135 and 95, frame 5 starts music loop 1, and
			// frame 7 enters the animation phase at 256.
			if ( nShot == 7 ) {
				mmr.setFrame(0);
				nShot = 256;
			} else if ( nShot < 5 ) {
				g.fillScreenAlpha( 0, 255 - nShot * 40);
			} else if ( nShot == 5 ) {
				Sound.loop( 1);
			}
			break;
		case 256:		////////////////////////////// 에니메이션 
			// When the animation reports it has ended, frame 4 is drawn as a still image from then
			// on.
			if ( mmr.draw(g, m.hW + 200, m.hH + 120) ) { // 에니메이션 끝나면
				mmr.setFrame(4);	//stop frame
				mmr.draw(g, m.hW + 200, m.hH + 120);
			}
			break;
		case 512:
			g.fillScreenAlpha( 0, 30);
			g.drawImage( menuBg[0], m.W-menuBg[0].getWidth(), m.H-menuBg[0].getHeight());
			g.drawImage( menuBg[1], 0, m.H-menuBg[1].getHeight());
			// Low bits are 0 only on the first menu frame, so the menu is added once; the
			// increment stops it being added again.
			if ( (nShot & 0xff) == 0 ) {
				m.control.addCtrl( menu );
				nShot ++;
			}else {
				if ( menu.getEvent() == 1 ) {
					switch( menu.select ) {
					case 0:		// start
						m.nextScene( 3);
						break;
						
					case 1:		// option
						m.control.addCtrl( new CtrlOption() );
						break;
					case 2:		// help
						m.control.addCtrl( new CtrlHelp() );
						break;
					case 3:		// recommend
						m.control.addCtrl( new Recommend() );
						break;
					case 4:		// exit
						m.popup( 48 ); //메시지 팝업
						break;
					} // end of switch
				}
			}
			break;
		}	
	}

	@Override
	public void point(int event, int x, int y) {
		// Only during the animation does a touch skip to the menu; touches in other phases are
		// ignored.
		switch ( nShot & 0xf00 ) {
		case 0x100:///
			nShot = 512;
			break;
		}
	}

	@Override
	public void key(int event, int kc) {
		switch ( event ) {
		case 1:
			switch ( nShot & 0xf00 ) {
			case 0x100:///
				nShot = 512;
				break;
			}
			break;
		}
	}

	@Override
	public void changeShot ( int cShot ) {
		if ( cShot >= 0 ) {
			nShot = cShot;
		}
	}
}
