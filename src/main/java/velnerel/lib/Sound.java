/*
 * Plays game audio: effects go through one SoundPool, built on the first play and shared by every
 * later call, and music through a single MediaPlayer that loop replaces and stop, pause and resume
 * act on. The static volume scales both.
 */
package velnerel.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import velnerel.game.HeroTactics2_OZ.MainView;
import velnerel.game.HeroTactics2_OZ.R;

/**
 * Sounds by index into res/raw (s00 .. s17): play for one-shot effects, loop for the background
 * music. Volume 0..5; 0 plays nothing. Media errors are ignored.
 */
public class Sound{
	/**
	 * Index i of play and loop selects entry i here, so this order fixes each sound's number.
	 */
	static final int[] RID={R.raw.s00_battlestart, R.raw.s01_bg_title, R.raw.s02_bg_world,
		R.raw.s03_ef_clear, R.raw.s04_ef_elec, R.raw.s05_ef_expl, R.raw.s06_ef_getstone,
		R.raw.s07_ef_hit, R.raw.s08_ef_lose, R.raw.s09_ef_start, R.raw.s10_ef_strike,
		R.raw.s11_ef_summon, R.raw.s12_ef_warn, R.raw.s13_ef_wind, R.raw.s14_msintro,
		R.raw.s15_wap45, R.raw.s16_ef_attack, R.raw.s17_ef_die};
	static SoundPool pool;
	/**
	 * A zero entry means the effect was never requested, so the next play call loads it instead of
	 * playing it.
	 */
	static int[] soundID=new int[RID.length];
	static MediaPlayer player;
	static int volume;
	/**
	 * Each effect is loaded on its first request and plays when its load completes.
	 */
	public static void play(int i){
		if(volume==0)return;
		try{
			if(pool==null){
				pool=new SoundPool.Builder().setMaxStreams(4).build();
				pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
					public void onLoadComplete(SoundPool sp,int id,int status){
						// Status 0 is a successful load; volume 3 plays at 3/5 = 0.6 on both
						// channels.
						if(status==0)sp.play(id, volume/5f, volume/5f, 1, 0, 1f);
					}
				});
			}
			if(soundID[i]==0)soundID[i]=pool.load(Graphics.mContext, RID[i], 1);
			else pool.play(soundID[i], volume/5f, volume/5f, 1, 0, 1f);
		}catch(Exception e){}
	}
	/**
	 * Starts background music i, looping, in place of any earlier one.
	 */
	public static synchronized void loop(int i){
		// Stopping first releases the earlier player even when volume 0 then skips the new one.
		stop();
		if(volume==0)return;
		try{
			player=MediaPlayer.create(Graphics.mContext, RID[i]);
			player.setLooping(true);
			player.setVolume(volume/5f, volume/5f);
			player.start();
		}catch(Exception e){}
	}
	public static synchronized void stop(){
		try{
			if(player!=null){
				player.stop();
				player.release();
			}
		}catch(Exception e){}
		// Cleared even if stop or release threw, so pause and resume then do nothing.
		player=null;
	}
	public static synchronized void pause(){
		try{
			if(player!=null)player.pause();
		}catch(Exception e){}
	}
	public static synchronized void resume(){
		try{
			if(player!=null)player.start();
		}catch(Exception e){}
	}
	public static synchronized void setVolume(int v){
		// Clamped to 0..5, so 7 becomes 5 and -2 becomes 0; a playing track takes the new level at
		// once.
		volume=Math.max(0, Math.min(5, v));
		try{
			if(player!=null)player.setVolume(volume/5f, volume/5f);
		}catch(Exception e){}
	}
	public static int getVolume(){
		return volume;
	}
	public static void vib(int ms){
		// Vibration follows MainView's isVib switch, not the volume.
		if(!MainView.isVib)return;
		try{
			((Vibrator)Graphics.mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
		}catch(Exception e){}
	}
}
