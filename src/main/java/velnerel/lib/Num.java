package velnerel.lib;

import android.graphics.Bitmap;

/**
 * Number drawn with the digit images num/name/0.png .. 9.png.
 */
public class Num{
	Bitmap[] img=new Bitmap[10];
	int gap;
	/**
	 * gap is the advance per digit in pixels; 0 takes each digit image's width.
	 */
	public Num(String name,int gap){
		this.gap=gap;
		for(int i=0;i<10;i++)img[i]=Graphics.loadImg("num/"+name+"/"+i+".png");
	}
	public int drawNumber(Graphics g,int n,int x,int y){
		return drawNumber(g, n, x, y, false, 1, 0);
	}
	/**
	 * Draws |n| with at least minDigits digits (zero padded) and extraGap pixels between digits.
	 * rightAlign puts the right edge at x. Returns the drawn width.
	 */
	public int drawNumber(Graphics g,int n,int x,int y,boolean rightAlign,int minDigits,int extraGap){
		String s=Integer.toString(Math.abs(n));
		while(s.length()<minDigits)s="0"+s;
		int w=-extraGap;
		for(int i=0;i<s.length();i++)w+=advance(s.charAt(i)-'0')+extraGap;
		if(rightAlign)x-=w;
		for(int i=0;i<s.length();i++){
			int d=s.charAt(i)-'0';
			g.drawImage(img[d], x, y);
			x+=advance(d)+extraGap;
		}
		return w;
	}
	int advance(int d){
		return gap>0?gap:img[d].getWidth();
	}
}
