package velnerel.lib;

import android.graphics.Bitmap;

/**
 * Animation of the asset images name/0.png, name/1.png, ..., 100 ms a frame, drawn centred on its
 * point.
 */
public class MMR{
	static final int DELAY=100;
	String name;
	Bitmap[] img;
	Timer timer=new Timer(DELAY);
	boolean isLoop;
	/**
	 * posX -1 hides it: MainView draws it only while posX > 0.
	 */
	public int posX, posY;
	/**
	 * True while the frame bitmaps are held. Set false to drop them; draw loads them again.
	 */
	public boolean localImage;
	public MMR(String n){
		this(n, 0, 0);
	}
	public MMR(String n,int x,int y){
		name=n;
		posX=x;
		posY=y;
		int count=0;
		try{
			for(String f:Graphics.mContext.getAssets().list(n)){
				if(f.matches("\\d+\\.png"))count=Math.max(count, Integer.parseInt(f.substring(0, f.length()-4))+1);
			}
		}catch(Exception e){}
		img=new Bitmap[count];
		load();
	}
	void load(){
		for(int i=0;i<img.length;i++)img[i]=Graphics.loadImg(name+"/"+i+".png");
		localImage=true;
	}
	public boolean draw(Graphics g){
		return draw(g, posX, posY);
	}
	/**
	 * Returns true once the last frame has played (never when looping); the last frame stays
	 * drawn.
	 */
	public boolean draw(Graphics g,int x,int y){
		if(!localImage)load();
		Bitmap b=img[getFrame()];
		if(b!=null)g.drawImage(b, x-(b.getWidth()>>1), y-(b.getHeight()>>1));
		return !isLoop && timer.getFrame()>=img.length;
	}
	public int getFrame(){
		int f=timer.getFrame();
		return isLoop?f%img.length:Math.min(f, img.length-1);
	}
	public void setFrame(int n){
		timer.setFrame(n);
	}
	public void setLoop(boolean loop){
		isLoop=loop;
	}
	public void setPos(int x,int y){
		posX=x;
		posY=y;
	}
	public void pause(){
		timer.pause();
	}
	public void resume(){
		timer.resume();
	}
}
