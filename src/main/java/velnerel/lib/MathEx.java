/*
 * Integer helpers for game logic: random rolls from one shared static Random, and sine, cosine,
 * angle, distance and square root in fixed point, where 1000 stands for 1.0. sin() interpolates
 * the table t, and getAngle() uses the same table with getLength()'s estimate. These methods share
 * the static scratch fields x, y and z.
 */
package velnerel.lib;

import java.util.Random;

public class MathEx
{
	static Random rand = new Random();
	///////////////////////////////////////////////////////////////////////////
	//
	//	Random.
	//
	///////////////////////////////////////////////////////////////////////////
	int dice(int time,int d){
		// Sum of time rolls of 1..d, e.g. dice(2,6) gives 2 to 12; a time of 0 gives 0.
		int val=0;
		for(int a=0;a<time;a++) val+= rand(1,d);
		return val;
	}
	public static int rand(int a, int f){
		// Inclusive range a..f; when f is not above a it returns a.
		return (f>a) ? (Math.abs(rand.nextInt()) % (f-a+1)+a) : a;
	}
	boolean rnd100(int a){
		return (Math.abs(rand.nextInt())%100)<a;
	}

	public static boolean rate(int a){
		// True about one time in a+1.
		return (rand(0,a)==0);
	}

	boolean isOK(){
		return (Math.abs(rand.nextInt())%2)>0;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//
	//	SIN & COS
	//
	///////////////////////////////////////////////////////////////////////////
	static int i,x,y,z;
	public MathEx() {
		rand.setSeed(rand.nextInt());
	}
	/**
	 * Degrees in 10-degree steps, counterclockwise with screen y growing down: a target to the
	 * right gives 0, above gives 90, to the left gives 180, and equal points give 0.
	 */
	int getAngle(int x1,int y1, int x2, int y2)
	{
		x = length(x1,y1,x2,y2);
		if(x==0) return 0;

		if((x2-x1)>0){
			y = (y1-y2);
			if(y<0) { y = (x2-x1);z=270; }
			else z=0;
		}
		else{
			y = (y2-y1);
			if(y<0) { y = (x1-x2);z=90; }
			else z=180;
		}

		y = Math.abs(y);
		for(int i=0;i<10;i++)
			if(y*1000/x<=t[i]) return z+i*10;
		return 1;
	}
	public static int sin(int a){
		a = a%360;
		x = 1;
		if(a<0) a+=360;
		if(a==0||a==180) return 0;
		else if(a==90) return  1000;
		else if(a==270) return -1000;
		// Folds into 0..89 and keeps the sign in x, e.g. 200 becomes 20 with x = -1, giving -342.
		if(a>=180){a-=180;x=-1;}
		if(a>=90)a=180-a;
		// Linear interpolation between 10-degree entries, e.g. sin(25) = 342 + (500-342)*5/10 =
		// 421.
		return (t[a/10]+(t[a/10+1]-t[a/10])*(a%10)/10)*x;
	}
	public static int cos(int a){ return sin(a+90); }


	static int t[] =
	 {   0,
		173,
		342,
		500,
		643,
		766,
		866,
		939,
		989,
		1000
	};

	// Does nothing: Java passes ints by value
	void swap(int a,int b){}


	int length(int x1, int y1, int x2, int y2)
	{ return getLength(x2-x1,y2-y1); }


	int sqr(int a){ return a*a; }
	/**
	 * Newton iteration from 1, stopping when two guesses differ by at most 1 and then stepping
	 * down until y*y fits; e.g. 10 goes 5, 3, 3 and returns 3.
	 */
	public int isqrt(int number)
	{
		x = 1;
		y = (x + number / x) >> 1;
		while(Math.abs(y-x)>1){
			x = y;
			y = (x + number / x) >> 1;
		}
		while(y*y>number)y--;
		return y;
	}

	/**
	 * Octagonal distance estimate with no square root, e.g. (3,4) gives 4*(18-32/7)/10 = 5.
	 */
	int getLength(int x, int y)
	{
		if(x<0)x=-x;
		if(y<0)y=-y;
		if(x+y==0)return(0);
		else if(x>y)return(x*(18-((x<<3)/(x+y)))/10);
		else return(y*(18-((y<<3)/(x+y)))/10);
	}

}
