package velnerel.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * Every frame is drawn into an offscreen bitmap of the logical 816x480 screen; rePaint puts it on
 * the real canvas, which the caller has already scaled by scaleW/scaleH.
 */
public class Graphics{
	public static Context mContext;
	public static Paint drawPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	public static float scaleW=1, scaleH=1;
	public static int W;
	static final HashMap<String,Bitmap> cache=new HashMap<String,Bitmap>();
	static{
		drawPaint.setTextSize(20);
	}
	Bitmap screen=Bitmap.createBitmap(816, 480, Bitmap.Config.ARGB_8888);
	Canvas canvas=new Canvas(screen);
	Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint imgPaint=new Paint(Paint.FILTER_BITMAP_FLAG);
	Paint screenPaint=new Paint(Paint.FILTER_BITMAP_FLAG);
	boolean isClip;

	public static void setContext(Context ctx){
		mContext=ctx;
	}
	/**
	 * Decoded once per path and kept. A missing asset gives null and a log line.
	 */
	public static Bitmap loadImg(String path){
		synchronized(cache){
			Bitmap b=cache.get(path);
			if(b!=null)return b;
			try{
				InputStream is=mContext.getAssets().open(path);
				b=BitmapFactory.decodeStream(is);
				is.close();
				if(b!=null)cache.put(path, b);
			}catch(Exception e){
				Log.e("Graphics", "image missing: "+path);
			}
			return b;
		}
	}
	/**
	 * Splits on '\n' and wraps each line to width pixels of drawPaint, at a space where one fits,
	 * else between characters.
	 */
	public static String[] getMultiString(String text,int width){
		Vector<String> v=new Vector<String>();
		for(String line:text.replace("&c&", "").split("\n", -1)){
			while(drawPaint.measureText(line)>width){
				int n=1;
				while(n<line.length() && drawPaint.measureText(line, 0, n+1)<=width)n++;
				int sp=line.lastIndexOf(' ', n);
				if(sp>0){
					v.add(line.substring(0, sp));
					line=line.substring(sp+1);
				}else{
					v.add(line.substring(0, n));
					line=line.substring(n);
				}
			}
			v.add(line);
		}
		return v.toArray(new String[v.size()]);
	}
	public static void setFontSize(float size){
		drawPaint.setTextSize(size);
	}
	public static void setScale(int realW,int realH){
		scaleW=realW/816f;
		scaleH=realH/480f;
		W=realW;
	}
	public void drawImage(Bitmap img,int x,int y){
		if(img!=null)canvas.drawBitmap(img, x, y, imgPaint);
	}
	public void drawImageAlpha(Bitmap img,int x,int y,int alpha){
		imgPaint.setAlpha(alpha);
		drawImage(img, x, y);
		imgPaint.setAlpha(255);
	}
	/**
	 * Tints the image: argb is laid over its opaque pixels (SRC_ATOP).
	 */
	public void drawImageColor(Bitmap img,int x,int y,int argb){
		ColorFilter old=imgPaint.getColorFilter();
		imgPaint.setColorFilter(new PorterDuffColorFilter(argb, PorterDuff.Mode.SRC_ATOP));
		drawImage(img, x, y);
		imgPaint.setColorFilter(old);
	}
	public void drawImageScale(Bitmap img,float x,float y,float w,float h){
		if(img!=null)canvas.drawBitmap(img, null, new RectF(x, y, x+w, y+h), imgPaint);
	}
	/**
	 * A colour with a zero alpha byte is opaque (0xffff00 is opaque yellow).
	 */
	public void setColor(int c){
		if((c>>>24)==0)c|=0xFF000000;
		paint.setColor(c);
		drawPaint.setColor(c);
	}
	public void setAlpha(int alpha){
		paint.setAlpha(alpha);
		drawPaint.setAlpha(alpha);
	}
	/**
	 * y is the top of the text.
	 */
	public void drawString(String str,int x,int y){
		canvas.drawText(str, x, y-drawPaint.ascent(), drawPaint);
	}
	public void drawLine(int x1,int y1,int x2,int y2){
		canvas.drawLine(x1, y1, x2, y2, paint);
	}
	public void fillRect(int x,int y,int w,int h){
		canvas.drawRect(x, y, x+w, y+h, paint);
	}
	public void drawRoundRect(int x,int y,int w,int h,int rx,int ry){
		canvas.drawRoundRect(new RectF(x, y, x+w, y+h), rx, ry, paint);
	}
	/**
	 * c1 is at the x/y side and c2 at the other; a negative w or h extends left or up from x/y.
	 * dir def.V runs the gradient vertically, anything else horizontally.
	 */
	public void gradientFillRect(int x,int y,int w,int h,int c1,int c2,int dir){
		Paint p=new Paint();
		p.setShader(dir==def.V ? new LinearGradient(x, y, x, y+h, c1, c2, Shader.TileMode.CLAMP)
				: new LinearGradient(x, y, x+w, y, c1, c2, Shader.TileMode.CLAMP));
		canvas.drawRect(Math.min(x, x+w), Math.min(y, y+h), Math.max(x, x+w), Math.max(y, y+h), p);
	}
	public void clearScreen(int rgb){
		canvas.drawColor(0xFF000000|rgb);
	}
	public void fillScreenAlpha(int rgb,int alpha){
		canvas.drawColor((alpha<<24)|(rgb&0xFFFFFF));
	}
	/**
	 * Replaces any clip set before.
	 */
	public void setClip(int x,int y,int w,int h){
		resetClip();
		canvas.save();
		canvas.clipRect(x, y, x+w, y+h);
		isClip=true;
	}
	public void setClip(RECT r){
		setClip(r.x, r.y, r.w, r.h);
	}
	public void resetClip(){
		if(isClip)canvas.restore();
		isClip=false;
	}
	/**
	 * Applies to the image draws that follow, until resetColorFilter.
	 */
	public void setColorFilter(int argb){
		imgPaint.setColorFilter(new PorterDuffColorFilter(argb, PorterDuff.Mode.SRC_ATOP));
	}
	public void resetColorFilter(){
		imgPaint.setColorFilter(null);
	}
	public void rePaint(Canvas c){
		c.drawBitmap(screen, 0, 0, screenPaint);
	}
}
