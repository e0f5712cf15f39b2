/*
 * Keeps one scroll position for a vertical or horizontal scroll bar and maps it to a content
 * offset. The constructor and setRect fix the bar rectangle and the thumb length from the visible
 * and total lengths. point turns drag events into movement of scPos: directly when the pointer is
 * on rt, or scaled and stored in accel when it is on touchRect. draw paints the thumb and, while
 * no drag is in progress, keeps adding accel each frame. Owners read the offset through getFocus
 * and write it back through setFocus.
 */
package velnerel.lib;

public class CtrlScrollBar extends Ctrl{
	/**
	 * Orientation, compared against def.V; any other value is treated as horizontal.
	 */
	public int VH;
	
	/**
	 * Drags here scroll with scaled motion that carries on after release; setTouchArea also takes
	 * viewLength from its span along the axis.
	 */
	RECT touchRect;
	int maxLength;
	int viewLength;
	
	int scBarLen;
	
	//mousecontroll
	int focus;
	/**
	 * Thumb offset in pixels from the start of rt; draw and point clamp it between 0 and the span
	 * minus scBarLen.
	 */
	float scPos;
	
	/**
	 * -1 means no position is recorded yet, so the first drag event of a gesture only records one.
	 */
	int prePointer = -1;
	int preAccel = 0;
	int accel = 0;
	boolean isDrag = false;
	

	public CtrlScrollBar(int x, int y, int l, int vlen, int maxlen, int t) {
		VH = t;
		rt.x = x;
		rt.y = y;
		
		// The rectangle is 55 wide around the 13-pixel thumb drawn at rt.x+21: 21 pixels on each
		// side (21+13+21), starting at the given x minus 21.
		if(t == def.V){
			rt.x -=21;
			rt.w =  55;
			rt.h = l;
		}
		else{
			rt.y -=21;
			rt.w = l;
			rt.h = 55;
		}
		touchRect = new RECT(rt);
		
		maxLength = maxlen;
		viewLength = vlen;
		if(maxLength < viewLength) //한화면을 넘지 않는 경우 (전부 다 보임)
			maxLength = viewLength;
		
		// The thumb length follows the visible share, e.g. l=200, vlen=200, maxlen=800 gives
		// 200*200/800 = 50; clamping maxLength first keeps it no longer than l.
		scBarLen = viewLength*l/maxLength;
		
		scPos = 0;
	}
	
	public void setRect(int x, int y, int l){
		rt.x = x;
		rt.y = y;
		if(VH == def.V){
			rt.x -=21;
			rt.w =  55;
			rt.h = l;
		}
		else{
			rt.y -=21;
			rt.w = l;
			rt.h = 55;
		}
		
		// Uses the stored viewLength and maxLength, so setTouchArea has to run first when the view
		// size changes.
		scBarLen = viewLength*l/maxLength;
		scPos = 0;
	}
	
	public void setMaxLength(int maxlen){
		maxLength = maxlen;
		if(maxLength < viewLength) //한화면을 넘지 않는 경우 (전부 다 보임)
			maxLength = viewLength;
		scPos = 0;
		if(VH == def.V)
			scBarLen = rt.h*viewLength/maxLength;
		else
			scBarLen = rt.w*viewLength/maxLength;
	}
	
	/**
	 * The inverse of getFocus: pos is the zero or negative content offset getFocus returns.
	 */
	public void setFocus(int pos){
		// Example: span 200, scBarLen 50, maxLength 800, viewLength 200 and pos -300 give
		// 300*150/600 = 75; there is no clamp here, the next draw applies it.
		scPos= maxLength>viewLength ? -pos*(float)((VH == def.V ? rt.h : rt.w)-scBarLen)/(maxLength-viewLength) : 0;
	}
	
	public int getFocus(){
		int scdraw;
		// Example: scPos 75 with those numbers gives -75*600/150 = -300. When maxLength equals
		// viewLength the result is 0, even if the divisor is also 0, since the float NaN casts to
		// 0.
		if(VH == def.V)
			scdraw = (int)(-scPos*(maxLength-viewLength)/(rt.h-scBarLen));
		else
			scdraw = (int)(-scPos*(maxLength-viewLength)/(rt.w-scBarLen));
		
		return scdraw;
	}
	
	public void setTouchArea(int x, int y, int w, int h){
		touchRect.x = x;
		touchRect.y = y;
		// Changes viewLength but not scBarLen; setRect or setMaxLength recompute it.
		if(VH == def.V){
			touchRect.w = w;
			touchRect.h = h;
			viewLength = h;
		}
		else{
			viewLength = touchRect.w = w;
			touchRect.h = h;
		}
	}
	
	@Override
	public void draw(Graphics g) {
		g.setColor(0x80836932);
		if(VH == def.V){
			g.drawRoundRect(rt.x+21, ((int)scPos+rt.y), 13, scBarLen, 5, 5);
			
			// After release accel keeps its last drag value, so the thumb keeps moving every frame
			// until the clamp stops it at an end.
			if(isDrag == false)//mouse
				scPos += accel;
			
			if (scPos < 0) scPos = 0;
			else if (scPos >= (rt.h-scBarLen)) scPos = (rt.h-scBarLen);
		}
		else {
			g.drawRoundRect(((int)scPos+rt.x), rt.y+21, scBarLen, 13, 5, 5);
			
			if(isDrag == false)//mouse
				scPos += accel;
			
			if (scPos < 0) scPos = 0;
			else if (scPos >= (rt.w-scBarLen)) scPos = (rt.w-scBarLen);
		}
	}

	@Override
	public int key(int type, int kc) {
		return -1;
	}

	@Override
	public int point(int type, int px, int py) {
		System.out.println("T="+type+"  x="+px+" y="+py);
		// Each drag event first clears accel and isDrag; only a drag on touchRect sets them again.
		if(type == 2){	// drag
			isDrag = false;
			accel = 0;
			if(rt.isBound(px, py)){//scroll bar 부분을 drag할경우	
				if(VH == def.V){
					if(prePointer >= 0){
						// Moves the thumb by exactly the pointer movement, in the same direction.
						scPos += py-prePointer;	//차이만큼 증가
						if (scPos < 0) scPos = 0;
						else if (scPos >= (rt.h-scBarLen)) scPos = (rt.h-scBarLen);
					}
					prePointer = py;
					
				}else{
					if(prePointer >= 0){
						scPos += px-prePointer;	//차이만큼 증가
						if (scPos < 0) scPos = 0;
						else if (scPos >= (rt.w-scBarLen)) scPos = (rt.w-scBarLen);
					}
					prePointer = px;
				}
				return type;
			}else if(touchRect.isBound(px, py)){//터치 영역을 drag 할 경우
				if(VH == def.V){
					if(prePointer >= 0){
						// Opposite direction, with integer division: viewLength 200, scBarLen 50,
						// maxLength 800 and a 40-pixel move upward give 40*150/800 = 7; moves of 5
						// pixels or less give 0.
						accel = (prePointer-py)*(viewLength-scBarLen)/maxLength;	//높이값이 될곳 (보여지는길이를 총길이로 나누어서 화면비율에 비례하도록)
						scPos += accel;
						if (scPos < 0) scPos = 0;
						else if (scPos >= (rt.h-scBarLen)) scPos = (rt.h-scBarLen);
					}
					prePointer = py;
				}else{
					if(prePointer >= 0){//터치 drag되는 패턴을 만들기 위해서 그전에 drag값이 있을시에 가중치를 더해줌.
						// accel was cleared above, so += gives the same value as the vertical
						// branch.
						accel += (prePointer-px)*(viewLength-scBarLen)/maxLength;	//넓이값이 될곳 (보여지는길이를 총길이로 나누어서 화면비율에 비례하도록)
						scPos += accel;
						if (scPos < 0) scPos = 0;
						else if (scPos >= (rt.w-scBarLen)) scPos = (rt.w-scBarLen);
					}
					prePointer = px;
				}
				isDrag = true;
				return type;	//drag pattern이용
			}
		}else{
			// Returns 1 only when prePointer is positive; a down (type 0) or any other type
			// returns 0.
			if(type == 1){	// up
				isDrag = false;
				if(prePointer > 0){
					prePointer = -1;
					return 1;
				}
			}
		}
		return 0;
	}
}
