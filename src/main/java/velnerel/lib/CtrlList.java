/*
 * Lays out a grid of CtrlButton objects inside a rectangle and tracks one selected cell by a
 * row-major index, where index = columnCount*row + column. setButtonList builds the grid, and
 * alignButton spreads the buttons to the edges once their sizes are known. getButton, setSelect
 * and draw all decode select with the same division and remainder. point hit-tests each touch
 * against the buttons, moves or confirms the selection, stores the result in notifyEvent and
 * reports it to ctrlKeyHandler.
 */
package velnerel.lib;

public class CtrlList extends Ctrl{
	boolean isSel;
	int lastEvent;
	int rowCount, columnCount;
	CtrlButton[][] button;
	public MMR cursor;
	Box box;
	public int select;
	void setButtonList(int nx,int ny){
		columnCount=nx;
		rowCount=ny;
		select=0;
		button=new CtrlButton[ny][];
		for(int i=0;i<ny;i++){
			button[i]=new CtrlButton[nx];
			for(int j=0;j<nx;j++){
				// Initial spots split the rectangle evenly: with 2 columns and w 376, the columns
				// start at rt.x+125 and rt.x+250.
				button[i][j]=new CtrlButton(rt.x+rt.w*(j+1)/(nx+1), rt.y+rt.h*(i+1)/(ny+1), null, null, 0, 0, 0);
			}
		}
		if(button[0][0]!=null)button[0][0].isFocus=true;
	}
	public int getButtonNumber(){
		return columnCount*rowCount;
	}
	/**
	 * One-shot flag: it returns true once after a confirm in point, then false until the next
	 * confirm.
	 */
	boolean checkSelect(){
		if(isSel){
			isSel=false;
			return true;
		}
		return false;
	}
	public void alignButton(){
		for(int i=0;i<rowCount;i++){
			for(int j=0;j<columnCount;j++){
				if(button[i][j]==null)continue;
				if(columnCount<=1){
					button[i][j].rt.x=rt.x+rt.w/2-button[i][j].rt.w/2;
				}else{
					// Several columns run flush from the left edge to the right edge: w 376,
					// button width 40 and 2 columns put column 1 at rt.x+336.
					button[i][j].rt.x=rt.x+(rt.w-button[i][j].rt.w)*j/(columnCount-1);
				}
				if(rowCount<=1){
					button[i][j].rt.y=rt.y+rt.h/2-button[i][j].rt.h/2;
				}else{
					button[i][j].rt.y=rt.y+(rt.h-button[i][j].rt.h)*i/(rowCount-1);
				}
			}
		}
	}
	CtrlButton getButton(int idx,boolean columeFirst){
		if(idx>=rowCount*columnCount || idx<0)return null;
		// With columeFirst the index runs down each column first, so in a 2x2 grid idx 1 is row 1
		// column 0 rather than row 0 column 1.
		return columeFirst ? button[idx%rowCount][idx/rowCount] : button[idx/columnCount][idx%columnCount];
	}
	public CtrlButton getButton(int idx){
		if(idx>=rowCount*columnCount || idx<0)return null;
		return button[idx/columnCount][idx%columnCount];
			
	}
	public void draw(Graphics g){
		if(box!=null)box.draw(g);
		for(int iy=0;iy<rowCount;iy++){
			for(int ix=0;ix<columnCount;ix++){
				button[iy][ix].draw(g);
			}
		}
		RECT rt=getButton(select, false).rt;
		if(isFocus && cursor!=null)cursor.draw(g, rt.x + (rt.w>>1), rt.y+(rt.h>>1));
	}
	public void showBox(boolean is,int type){
		if(is){
			if(box==null)box=new Box(type,rt.x, rt.y, rt.w, rt.h);
		}else{
			box=null;
		}
	}
	/**
	 * a must lie in 0..count-1, or the array access throws; focus moves from the old button to the
	 * new one.
	 */
	public void setSelect(int a){
		button[select/columnCount][select%columnCount].isFocus=false;
		select=a;
		button[select/columnCount][select%columnCount].isFocus=true;
	}
	public int point(int eventType, int px, int py) {
		if(px<rt.x || px>rt.x+rt.w || py<rt.y || py>rt.y+rt.h){
			if(eventType==1){
				notifyEvent=4;
				return m.ctrlKeyHandler(ID, 4, 0);
			}
			// Any other event outside clears lastEvent, so later events of types other than 0 are
			// ignored until an event of type 0 lands inside.
			lastEvent=-1;
			return 0;
		}
		if(isLock)return 0;
		if(eventType==0 || lastEvent!=-1){
			/*--- check Button ---*/
			for(int iy=0;iy<rowCount;iy++){
				for(int ix=0;ix<columnCount;ix++){
					if(px>=button[iy][ix].rt.x && px<=button[iy][ix].rt.x+button[iy][ix].rt.w &&
					py>=button[iy][ix].rt.y && py<=button[iy][ix].rt.y+button[iy][ix].rt.h){
						isFocus=true;
						if(eventType==0 || eventType==2){
							button[select/columnCount][select%columnCount].isFocus=false;
							select=columnCount*iy+ix;
							button[select/columnCount][select%columnCount].isFocus=true;
							lastEvent=eventType;
							notifyEvent=2;
							return m.ctrlKeyHandler(ID, 2, select);
						}else if(eventType==1){
							// Type 1 confirms only on the button already selected; on another
							// button it just moves the selection there.
							if(select==columnCount*iy+ix){
								isSel=true;
								lastEvent=eventType;
								notifyEvent=1;
								return m.ctrlKeyHandler(ID, 1, select);
							}else{
								button[select/columnCount][select%columnCount].isFocus=false;
								select=columnCount*iy+ix;
								button[select/columnCount][select%columnCount].isFocus=true;
								lastEvent=eventType;
								notifyEvent=2;
								return m.ctrlKeyHandler(ID, 2, select);
							}
						}
					}
				}
			}
			// When no button was hit, the previous notifyEvent is returned unchanged.
			return notifyEvent;
		}
		
		return 0;
	}
	public int key(int eventType, int kc) {
		return 0;
	}
	CtrlList(){}
	public CtrlList(int id, int x, int y, int w, int h, int nx,int ny){
		ID=id;
		rt.x=x;
		rt.y=y;
		rt.w=w;
		rt.h=h;
		isFocus=true;
		isLock=false;
		lastEvent=-1;
		setButtonList(nx, ny);
	}
}
