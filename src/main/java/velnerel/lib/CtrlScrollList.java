/*
 * Lays a grid of buttons out in a clipped viewport and scrolls it with an attached CtrlScrollBar.
 * drawRt is the same object as the bar's touchRect, so the viewport follows setTouchArea; draw
 * reads the bar's getFocus offset, moves rt to drawRt plus that offset and shifts every button by
 * the change. Pointer events go to the bar first and then select buttons inside the viewport. Keys
 * move the selection with wraparound and call setSelectAlign, which brings the selected button
 * into view and writes the offset back with setFocus.
 */
package velnerel.lib;

public class CtrlScrollList extends CtrlList{
	POS cursorPos = new POS();
	
	int scrollDraw;
	CtrlScrollBar scrollBar;
	public RECT drawRt;
		
	public CtrlScrollList(int id, int x, int y, int w, int h, int nx,int ny, int type) {
		ID = id;
		rt.x = x;
		rt.y = y;
		rt.w = w;
		rt.h = h;
		isFocus = true;
		isLock = false;
		scrollDraw = 0;
		cursorPos.x = -1;
		cursorPos.y = -1;
		
		// The bar sits on the right edge (vertical) or bottom edge (horizontal) with visible and
		// total length both equal to the list's span, so getFocus returns 0 until setMaxLength is
		// called.
		if(type== def.V)
			scrollBar = new CtrlScrollBar(rt.w+rt.x, rt.y, rt.h, rt.h, rt.h, type);
		else
			scrollBar = new CtrlScrollBar(rt.x, rt.y+rt.h, rt.w, rt.w, rt.w, type);
		
		drawRt = scrollBar.touchRect;	//그려지는 rect는 scrollbar에 touch영역으로 정한다.
		setButtonList(nx, ny);
	}
	
	@Override
	public void draw(Graphics g){
		g.setClip(scrollBar.touchRect);
		if(scrollBar.VH == def.V){
			int preH = rt.y;
			// Buttons move by the change in origin: rt.y 100, drawRt.y 100 and getFocus -30 give
			// rt.y 70 and preH 30, and every button moves up 30.
			rt.y = drawRt.y+scrollBar.getFocus();
			preH -= rt.y;
			for(int iy = 0; iy < rowCount; iy++)
				for(int ix =0; ix < columnCount; ix++){
						button[iy][ix].rt.y -=preH;
						button[iy][ix].draw(g);
				}
		}else{
			int preH = rt.x;
			rt.x = drawRt.x+scrollBar.getFocus();
			preH -= rt.x;
			for(int iy = 0; iy < rowCount; iy++)
				for(int ix =0; ix < columnCount; ix++){
						button[iy][ix].rt.x -=preH;
						button[iy][ix].draw(g);
				}
		}
		
		if(isFocus){
			// This local rt hides the field and holds the selected button's rectangle; the cursor
			// is drawn at its centre.
			RECT rt = getButton(select).rt;
			if(cursor != null){
				cursor.draw(g, rt.x+(rt.w>>1), rt.y+(rt.h>>1));
			}
		}
		
		//scrollbar 그리기
		g.resetClip();
		scrollBar.draw(g);
		
	}
	
	@Override
	public int point(int type, int px, int py){
		if(isLock)
			return 0;
		
		// The bar's return value is ignored; a drag over the viewport both scrolls and can change
		// the selection below.
		scrollBar.point(type, px, py);
		if(scrollBar.touchRect.isBound(px, py)){
			for(int iy = 0 ; iy < rowCount; iy++){
				// Edges are inclusive, so a point on a border shared by two buttons hits the
				// earlier one in row-major order.
				for(int ix = 0 ; ix < columnCount; ix++)
					if(px >= button[iy][ix].rt.x && 
						px <= button[iy][ix].rt.x + button[iy][ix].rt.w &&
						py >= button[iy][ix].rt.y && 
						py <= button[iy][ix].rt.y + button[iy][ix].rt.h){
						
						isFocus = true;
						if(type == 0 || type == 2){	// down, drag
							// Index mapping: select = columnCount*row + column, e.g. with 3
							// columns select 7 is row 2, column 1.
							button[select/columnCount][select%columnCount].isFocus = false;
							select = columnCount*iy+ix;
							button[select/columnCount][select%columnCount].isFocus = true;
							lastEvent = type;
							notifyEvent = 2;
							return m.ctrlKeyHandler(ID, notifyEvent, select);
						}else if(type == 1){	// up
							// An up on the already selected button activates it (code 1); an up on
							// another button only moves the selection (code 2).
							if(select == columnCount*iy+ix){
								isSel = true;
								lastEvent = type;
								notifyEvent = 1;
								return m.ctrlKeyHandler(ID, notifyEvent, select);
							}
							else{
								button[select/columnCount][select%columnCount].isFocus = false;
								select = columnCount*iy+ix;
								button[select/columnCount][select%columnCount].isFocus = true;
								lastEvent = type;
								notifyEvent = 2;
								return m.ctrlKeyHandler(ID, notifyEvent, select);
							}
						}
					}
			}
		}
		
		return 0;
	}
	
	void setSelectAlign(){	//선택된 번호를 화면에 보여주기 위해서 설정.
		CtrlButton cb = button[select/columnCount][select%columnCount];
		// Example: touchRect y 100, h 300 and a button at y 380, h 40 ending at 420 move rt.y up
		// by 20.
		if(cb.rt.y < scrollBar.touchRect.y ){
			rt.y -= cb.rt.y-scrollBar.touchRect.y;
		}else if(cb.rt.y+cb.rt.h > scrollBar.touchRect.y+scrollBar.touchRect.h){
			rt.y -= cb.rt.y+cb.rt.h - (scrollBar.touchRect.y+scrollBar.touchRect.h);
		}
		// The bar keeps the new origin, since draw recomputes it from getFocus.
		scrollBar.setFocus(scrollBar.VH == def.V ? rt.y-drawRt.y : rt.x-drawRt.x);
		
		alignButton();
	}
	
	@Override
	public int key(int type, int kc) {
		if(isLock)
			return 0;
		
		if(type == 1){
			// Keys 2 and 3 step to the previous or next index with wraparound, 4 and 5 move by one
			// row; these return 0 without calling the handler, while 1 and 6 report codes 1 and 4.
			switch(kc){
			case 1:
				lastEvent = type;
				notifyEvent = 1;
				return m.ctrlKeyHandler(ID, notifyEvent, select);
			case 2:
				button[select/columnCount][select%columnCount].isFocus = false;
				select--;
				if(select < 0) select = (columnCount*rowCount-1);
				notifyEvent = 2;
				setSelectAlign();
				this.scrollDraw = 10;
				break;
			case 3:
				button[select/columnCount][select%columnCount].isFocus = false;
				select++;
				if(select > (columnCount*rowCount-1)) select = 0;
				notifyEvent = 2;
				setSelectAlign();
				this.scrollDraw = 10;
				break;
			case 4:
				button[select/columnCount][select%columnCount].isFocus = false;
				select-=columnCount;
				// Example with 4 rows and 3 columns: select 1 becomes -2, then 12-2 = 10, the same
				// column in the last row.
				if(select < 0) select = (rowCount*columnCount+select);
				notifyEvent = 2;
				setSelectAlign();
				this.scrollDraw = 10;
				break;
			case 5:
				button[select/columnCount][select%columnCount].isFocus = false;
				select+=columnCount;
				// Same grid: select 10 becomes 13, then 13-12 = 1.
				if(select >= rowCount*columnCount) select-=rowCount*columnCount;
				notifyEvent = 2;
				setSelectAlign();
				this.scrollDraw = 10;
				break;
			case 6:
				lastEvent = type;
				notifyEvent = 4;
				return m.ctrlKeyHandler(ID, notifyEvent, select);
			}
		}
		
		// Runs for every event that reaches here, giving focus to the current selection after a
		// case above cleared the old one.
		button[select/columnCount][select%columnCount].isFocus = true;
		
		return 0;
	}
	
	public void setDrawRect(int x, int y, int w, int h){
		// Order matters: setTouchArea sets viewLength, which setRect then uses for the thumb
		// length; h is passed as the bar length.
		scrollBar.setTouchArea(x, y, w, h);
		scrollBar.setRect(x, y, h);
	}
	
	public void setScrollPos(int x, int y , int l){
		scrollBar.setRect(x, y, l);
	}
	
	public RECT getDrawRect(){
		// The same object as drawRt.
		return scrollBar.touchRect;
	}

}
