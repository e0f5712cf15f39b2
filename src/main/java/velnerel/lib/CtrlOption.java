/*
 * Shows an options panel with two rows, sound volume and vibration, each made of a label button
 * and a value icon in a 2x2 CtrlList. Touches go to the list, a confirmed tap is replayed as key
 * code 1, and select tracks the row as the list index divided by 2. key applies each change to
 * MainView.snd or MainView.isVib, redraws the icons through setIcon and saves with m.SaveOption. A
 * DSPshot other than 0 marks a second state in which the list is not drawn and only key codes 6
 * and 1 act.
 */
package velnerel.lib;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import velnerel.game.HeroTactics2_OZ.MainView;

public class CtrlOption extends Ctrl {
		Box box;
    CtrlList optionList;
    MMR cursor;
    boolean inGame;
    Bitmap[] img = new Bitmap[17];
    int DSPshot,select;
    public CtrlOption(){
        rt.x = MainView.hW - 165;
        rt.y = MainView.hH - 169;
        rt.w = 340;
        rt.h = 346;
        ID = 10;
        DSPshot = 0;
        Sound.stop();
        select = 0;
        box=new Box(0,rt.x, rt.y, rt.w, rt.h);
        img[0] = Graphics.loadImg("img/option/0.png");
        img[1] = Graphics.loadImg("img/menu/s0.png");
        optionList=new CtrlList(0, rt.x+50, rt.y+90, rt.w-140, rt.h-160, 2, 2);
        for(int i=0;i<optionList.getButtonNumber();i++){
        	CtrlButton cb=optionList.getButton(i);
        	if(i%2==0)cb.setBaseImage("img/option/"+(i/2+1));
        }
        setIcon();
    }
    /**
     * Only the odd buttons carry value icons. Button 1 shows volume+11, with volume 0 using image
     * 10, so volume 3 gives image 14. Button 3 shows image 11 when vibration is on and 10 when it
     * is off.
     */
    void setIcon(){
    	for(int i=0;i<optionList.getButtonNumber();i++){
    		CtrlButton cb=optionList.getButton(i);
    		int z;
    		if(i==1){
    			z=MainView.snd.getVolume()+11;
    			if(z==11)z=10;
    		}else if(i==3){
    			z=MainView.isVib?11:10;
    		}else{
    			continue;
    		}
    		cb.setBaseImage("img/option/"+z);
    	}
    	optionList.alignButton();
    }
    @Override
    public int point(int type, int px, int py) {
    	if(px>=rt.x && px<rt.x+rt.w && py>=rt.y && py<rt.y+rt.h){
    		optionList.point(type, px, py);
    		if(optionList.getEvent()==1){
    			// A confirmed tap acts like key code 1, which steps the volume up with wrap-around
    			// or toggles vibration.
    			key(type,1);
    		}
    		select=optionList.select/2;
    		return -1;
    	}
    	// Any touch outside passes key code 6, which for event type 1 closes the panel.
    	return key(type,6);
    }
    @Override
    public int key(int type, int kc) {
        if (type == 1) {
        	if (DSPshot == 0) {
                if (kc == 5){
                	// Key codes 5 and 4 move between the two rows, wrapping at both ends.
                	select = ++select % 2;
                }else if (kc == 4){
                    --select;
                    if (select < 0)
                        select = 1;
                }else if(kc == 2){
                	if(select == 0){
                		MainView.snd.setVolume(MainView.snd.getVolume() - 1);
                		MainView.snd.play(1);
                	}else if(select == 1){
                		MainView.isVib = !MainView.isVib;
                		if(MainView.isVib)MainView.snd.vib(100);
                	}
                	setIcon();
                	m.SaveOption();
                }else if(kc == 3 || kc==1){
                	if(select == 0){
                		// Key code 1 cycles the volume, wrapping from 5 back to 0, while key code
                		// 3 only adds one.
                		if(kc==1 && MainView.snd.getVolume()==5)MainView.snd.setVolume(0);
                		else MainView.snd.setVolume(MainView.snd.getVolume() + 1);
                		MainView.snd.play(6);
                	}else if(select == 1){
                		MainView.isVib = !MainView.isVib;
                		if(MainView.isVib)MainView.snd.vib(100);
                	}else if(select == 2 && kc==1){
                		if(new MS_RMS().open("ht2o_user", false)){
                			DSPshot=2;
                		}else{
                			DSPshot = 1;
                		}
                	}
                	setIcon();
                	m.SaveOption();
                }else if (kc == 6)return m.ctrlKeyHandler(ID, 4, 0);
                return 1;
            } else{
            	if(DSPshot==1 || DSPshot==2){
	                // In the second state, key code 6 returns to the list, and key code 1 opens
	                // popup 24 when DSPshot is 2.
	                if (kc == 6){
	                	DSPshot = 0;
	                }else if(kc ==1 && DSPshot==2){
	                	m.popup(24);
	                }
	            }
	            return -1;
            }
        }
        return -1;
    }
	@Override
    public void draw(Graphics g) {
		box.draw(g);
		g.drawImage(img[0],rt.x+(rt.w>>1)-(img[0].getWidth()>>1),rt.y+9);
        if (DSPshot==0) {
        	int key=MainView.getLastKeyCode();
        	// Hardware volume keys change the volume outside this control, so the icon is
        	// refreshed and the option saved here.
        	if(key!=0){
	            switch (key) {
		            case KeyEvent.KEYCODE_VOLUME_UP:
		            case KeyEvent.KEYCODE_VOLUME_DOWN:
		            	MainView.snd.play(6);
		            	setIcon();
	                	m.SaveOption();
		            	break;
	            }
        	}
            optionList.draw(g);
            CtrlButton cb=optionList.getButton(select*2);
            g.drawImage(img[1], cb.rt.x-16,cb.rt.y-1+ Timer.getFrameLoop(0, 2, 60));
            // The second arrow sits rt.w-101 pixels to the right of the first, beside the value
            // icon.
            g.drawImage(img[1], cb.rt.x-16+rt.w-85-16,cb.rt.y-1+ Timer.getFrameLoop(0, 2, 60));
        }
    }
}
