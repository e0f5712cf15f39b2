package velnerel.lib;

public class RECT{
	public int x,y,w,h;
	public RECT(){}
	public RECT(RECT r){
		x=r.x;
		y=r.y;
		w=r.w;
		h=r.h;
	}
	/**
	 * Edges count as inside: x..x+w and y..y+h.
	 */
	public boolean isBound(int px,int py){
		return px>=x && px<=x+w && py>=y && py<=y+h;
	}
}
