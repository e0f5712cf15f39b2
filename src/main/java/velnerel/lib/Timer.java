package velnerel.lib;

/**
 * Counts whole delays since the start; the count freezes while paused.
 */
public class Timer{
	long start, pauseTime;
	int delay;
	boolean paused;
	/**
	 * The frame seen by the last isNextFrame call, -1 before the first.
	 */
	int seen=-1;
	public Timer(int d){
		delay=d;
		start=System.currentTimeMillis();
	}
	long now(){
		return paused?pauseTime:System.currentTimeMillis();
	}
	public int getFrame(){
		return (int)((now()-start)/delay);
	}
	public void setFrame(int n){
		start=now()-(long)n*delay;
	}
	/**
	 * Back to frame 0 as a new timer; a paused timer stays paused.
	 */
	public void reset(){
		seen=-1;
		start=now();
	}
	public void pause(){
		if(paused)return;
		pauseTime=System.currentTimeMillis();
		paused=true;
	}
	public void resume(){
		if(!paused)return;
		start+=System.currentTimeMillis()-pauseTime;
		paused=false;
	}
	public boolean isPause(){
		return paused;
	}
	/**
	 * True once for each frame reached: frame 0 of a new timer at the first call, then each later one.
	 */
	public boolean isNextFrame(){
		int f=getFrame();
		boolean next=f!=seen;
		seen=f;
		return next;
	}
	/**
	 * Milliseconds into the current frame.
	 */
	public int getInterval(){
		return (int)((now()-start)%delay);
	}
	public int getDelay(){
		return delay;
	}
	/**
	 * A new timer at the same frame and pause.
	 */
	public Timer getTimer(){
		Timer t=new Timer(delay);
		t.start=start;
		t.pauseTime=pauseTime;
		t.paused=paused;
		return t;
	}
	/**
	 * Ping-pong over global time: min..max..min, one step per delay ms.
	 */
	public static int getFrameLoop(int min,int max,int delay){
		int span=max-min;
		int p=(int)(System.currentTimeMillis()/delay%(2*span));
		return min+(p<=span?p:2*span-p);
	}
	/**
	 * Cycles min..max inclusive over global time, one step per delay ms.
	 */
	public static int getFrame(int min,int max,int delay){
		return min+(int)(System.currentTimeMillis()/delay%(max-min+1));
	}
}
