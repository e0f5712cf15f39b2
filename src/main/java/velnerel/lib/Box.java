package velnerel.lib;

/**
 * Panel frame drawn with primitives: a rounded panel with a lighter border. Type 0 popup (dark
 * blue), 1 jigsaw board (dark brown), 2 list panel (dark green); white text stays readable on all.
 */
public class Box{
	static final int[] FILL={0xFF182850, 0xFF3C2814, 0xFF183A22};
	static final int[] LINE={0xFF8CA4E0, 0xFFC09860, 0xFF80C890};
	public RECT rt=new RECT();
	int type;
	public Box(int t,int x,int y,int w,int h){
		type=t;
		rt.x=x;
		rt.y=y;
		rt.w=w;
		rt.h=h;
	}
	public void draw(Graphics g){
		g.setColor(LINE[type]);
		g.drawRoundRect(rt.x, rt.y, rt.w, rt.h, 14, 14);
		g.setColor(FILL[type]);
		g.drawRoundRect(rt.x+3, rt.y+3, rt.w-6, rt.h-6, 11, 11);
	}
}
