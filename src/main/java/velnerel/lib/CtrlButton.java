package velnerel.lib;

import android.graphics.Bitmap;

/**
 * Image button. The focus image shows while it is pressed (or selected by a CtrlList); a release
 * on a pressed button sends event 1.
 */
public class CtrlButton extends Ctrl{
	Bitmap base, focus;
	/**
	 * Paths include ".png". A w or h of 0 takes the size of the base image, or of the focus image
	 * when there is no base.
	 */
	public CtrlButton(int x,int y,String basePath,String focusPath,int w,int h,int id){
		rt.x=x;
		rt.y=y;
		ID=id;
		if(basePath!=null)base=Graphics.loadImg(basePath);
		if(focusPath!=null)focus=Graphics.loadImg(focusPath);
		Bitmap b=base!=null?base:focus;
		rt.w=(w==0 && b!=null)?b.getWidth():w;
		rt.h=(h==0 && b!=null)?b.getHeight():h;
	}
	/**
	 * The path has no ".png"; null clears the image and keeps the size.
	 */
	public void setBaseImage(String path){
		base=path==null?null:Graphics.loadImg(path+".png");
		setSize(base);
	}
	public void setFocusImage(String path){
		focus=path==null?null:Graphics.loadImg(path+".png");
		setSize(focus);
	}
	void setSize(Bitmap b){
		if(b==null)return;
		rt.w=b.getWidth();
		rt.h=b.getHeight();
	}
	public void draw(Graphics g){
		g.drawImage(isFocus && focus!=null?focus:base, rt.x, rt.y);
	}
	public int point(int type,int px,int py){
		if(!rt.isBound(px,py)){
			isFocus=false;
			return 0;
		}
		if(type==1){
			if(isFocus)notifyEvent=1;
			isFocus=false;
		}else{
			isFocus=true;
		}
		return 1;
	}
	public int key(int type,int kc){
		return 0;
	}
}
