/*
 * Shows wrapped text in 30-pixel lines inside rt, scrolled by a vertical CtrlScrollBar whose total
 * length is the line count times TEXT_HEIGHT. Text is wrapped to rt.w minus TEXT_HEIGHT, and draw
 * offsets every line by the bar's getFocus. point forwards each event to the bar and tracks a
 * press, drag and release that starts inside rt.
 */
package velnerel.lib;

public class CtrlTextBox extends Ctrl {
	static final int TEXT_HEIGHT =30;
	
	POS prePos= new POS();
	int scrollPos;
	int scrollShow;
	
	String text[];
	int len;
	
	CtrlScrollBar scrollBar;
	
	CtrlTextBox(int id, int x, int y, int w, int h, String text){
		this.rt.x = x;
		this.rt.y =y;
		this.rt.w = w;
		this.rt.h = h;
	
		scrollPos = 0;
		scrollShow = 0;
		notifyEvent = -1;
		
		// With null text len stays 0, so the bar raises its total length 0 to the visible length h
		// and nothing scrolls.
		if(text != null){
			this.text = Graphics.getMultiString(text, rt.w-TEXT_HEIGHT);
			len = this.text.length;
		}
		
		scrollBar = new CtrlScrollBar(x+w, y, h, h, len*TEXT_HEIGHT, def.V);
		// The touch area leaves out the right TEXT_HEIGHT pixels of the box.
		scrollBar.setTouchArea(x, y, w-TEXT_HEIGHT, h);
	}
	
	void setString(String str){
		text = Graphics.getMultiString(str, rt.w-TEXT_HEIGHT);
		len = text.length;
		scrollPos = 0;
		
		scrollBar.setMaxLength(len*TEXT_HEIGHT);
	}
	
	@Override
	public void draw(Graphics g) {
		g.setColor(0xFFFFFFFF);
		g.setClip(rt);
		
		for(int i = 0; i <len; i++)
			g.drawString(text[i], rt.x, rt.y+i*TEXT_HEIGHT+scrollBar.getFocus());
		
		g.resetClip();
		scrollBar.draw(g);
	}

	@Override
	public int key(int type, int kc) {
		return 0;
	}

	@Override
	public int point(int type, int px, int py) {
		scrollBar.point(type, px, py);	//scroll bar
		
		if(type == 0){	// down
			if(px >= rt.x && px < rt.x +rt.w && py >= rt.y && py < rt.y +rt.h){
				notifyEvent = type;
				prePos.x = px;
				prePos.y = py;
			}
			
		}
		else{
			// Only events after a down inside rt are handled; an up resets notifyEvent to -1, so
			// the next sequence needs a new down.
			if(notifyEvent >= 0){
				if(type == 2){	// drag
					scrollPos +=prePos.y-py;	//누른부분에서 현재 부분 차이만큼 옮겨줌.
					
					// Upper clamp first, then lower: with h 300 (10 lines) and len 5 the bound is
					// -150, and the lower clamp makes it 0.
					if(scrollPos > (len-rt.h/TEXT_HEIGHT)*TEXT_HEIGHT) 
						scrollPos = (len-rt.h/TEXT_HEIGHT)*TEXT_HEIGHT;
					if(scrollPos < 0)
						scrollPos = 0;
				}
				
				if(rt.h/TEXT_HEIGHT < len) //한 화면안에 목록이 전부다 나올경우 에는 scroll하지 않는다.
				{
					scrollShow += 2;
					if(scrollShow > 10) scrollShow = 10;
				}
				
				prePos.x = px;
				prePos.y = py;
				
				notifyEvent = type;
				if(notifyEvent == 1)	// up: 사용했던 이벤트를 무효화함.
					notifyEvent = -1;
				return 2;	//마우스 중 drag일때를 필요로한다.
			}
		}
		return 0;
	}
}
