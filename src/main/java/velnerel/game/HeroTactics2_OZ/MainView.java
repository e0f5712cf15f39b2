/*
 * Runs the game's single drawing surface: it loads scripts and saved progress, owns the current
 * scene and the stack of on-screen controls, and routes touches and control events between them. A
 * background thread started in surfaceCreated sleeps about 20 ms per frame, swaps scenes when
 * nextScene has asked for one, and draws the scene, then the controls, the close button, the click
 * effect and the achievement button. Scene changes are only requested from other code and carried
 * out on the drawing thread under the same lock that onTouchEvent holds. Currency, skills, stage
 * results, pieces and achievements are saved and loaded by paired methods that must read and write
 * the same fields in the same order.
 */
package velnerel.game.HeroTactics2_OZ;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import velnerel.lib.Controller;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlPopup;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.MS_RMS;
import velnerel.lib.MathEx;
import velnerel.lib.Num;
import velnerel.lib.POS;
import velnerel.lib.Scene;
import velnerel.lib.Sound;
import velnerel.lib.Wipi_Ranking;

public class MainView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	static Graphics g;
	long appTimeDelay = 0;
	private SurfaceHolder mSH;
	private Thread thread;
	public Context mContext;
	
	public static Handler mHandler;


	/**
	 * Logical screen size; touch coordinates are divided by the Graphics scale so scenes always
	 * work in this space.
	 */
	public static int W;
	public static int H;
	public static int hW;
	public static int hH;

	public static Sound snd = new Sound();
	public static Num[] number;
	public static boolean isVib = true;

	static Controller control = new Controller();
	static Wipi_Ranking rank = null;

	/**
	 * Scene requested by nextScene; cSequence becomes equal to it only once the new scene has been
	 * built.
	 */
	static int nSequence;
	static int lastKeyCode = 0;

	int cSequence;
	int idxWorldmapScript;
	int idxSkilldeckScript;

	// kept multiplied by UIPos_X; read back through getVelnerel()
	static long myVelnerel;
	int drawStone;

	/**
	 * 0 when idle, 1 just after nextScene, 2 on the frame that builds the new scene.
	 */
	int isChangeScene;

	int skillSpendMoney;
	int[] reqSkill = new int[4];
	int[][] haveSkill = new int[4][];
	int[][] skillIdx = new int[4][];
	CtrlSkillList mySkill;


	public String popupVal[] = new String[3];

	Piece []piece = new Piece[64];

	Scene scene;

	CtrlButton xbutton;

	static final int UIPos_X = 135;
	static CtrlAchieve cAchieve;
	
	short stageClearValue[][] = new short[3][65]; 
	
	long oldTime;
	long frameStartTime;
	
	int ctrlVar;
	int delayRunTime;
	int delay;

	static boolean[] buyItem;
	long appMasterTime;
	Bitmap imgBg;
	Drawable imgDraw;
	boolean isTouch;
	int lastType;
	long loadingTime;
	float px;
	float py;
	int selStage;
	String tempStr;
	Bitmap imgLoad[] = new Bitmap[3];
	boolean isLowMem;
	POS clickPos;
	int selLevel;
	MMR mmrClick;
	
	public MainView(Context c, Handler _h){
		super(c);
		
		mContext = c;
		mHandler = _h;
		mSH = getHolder();
		mSH.addCallback(this);
		g = new Graphics();
		Graphics.setContext(mContext);


		// Fixed design resolution; the canvas is scaled to the real surface in run.
		W = 816;
		H = 480;
		hW = W / 2;
		hH = H / 2;

		setFocusable(true);
		this.scene = null;

		mScale = 1;
		mAngle = 0;
		Ctrl.m = this;
		Scene.m = this;
		
		MainView.number = new Num[8];
		MainView.number[0] = new Num("0", 12);
		MainView.number[1] = new Num("1", 20);
		MainView.number[2] = new Num("2", 28);
		MainView.number[3] = new Num("3", 12);
		MainView.number[4] = new Num("4", 0);
		MainView.number[5] = new Num("5", 0);
		MainView.number[6] = new Num("6", 22);
		MainView.number[7] = new Num("7", 28);
		
		isLowMem = false;
		clickPos = new POS();
		cAchieve = new CtrlAchieve();
		selLevel = 0;
		
		mmrClick = new MMR("eff/click", -1, 0);
		clickPos.x = -1;		
		
		// Each skill script record starts with one skipped byte followed by a 2-byte skill index;
		// the array lengths set here also fix how many values the save file holds per skill group.
		for(int i=0; i<4; i++)
		{
			LoadScript loader = new LoadScript("skill" + i);
			haveSkill[i] = new int[loader.length];
			skillIdx[i] = new int[loader.length];
			for(int j=0; j<skillIdx[i].length; j++)
			{
				loader.goOffset(j);
				loader.getByte1();
				skillIdx[i][j] = loader.getByte2();
			}
		}
		
		mySkill = new CtrlSkillList();
		mySkill.init();
		
		for(int i=0; i<3; i++)
			imgLoad[i] = Graphics.loadImg("img/load"+i+".png");
		
		// Must come after mySkill exists and skillIdx is sized, since loading writes
		// mySkill.skillNum and fills haveSkill rows of those lengths.
		loadUserData();
		Stage.m = this;
		LoadScript loader = new LoadScript("rule");
		// The rule script assigns its first six records to combat and stage constants in order;
		// any further records are read and ignored.
		for(int i=0; i<loader.length; i++)
		{
			loader.goOffset(i);
			switch(i)
			{
				case 0:
					Creature.ATTACK_DELAY = loader.getInt();
					break;
				case 1:
					Creature.SIEGE_DELAY = loader.getInt();
					break;
				case 2:
					Stage.INTERVAL_POPSTONE_IN_GROUND = loader.getInt();
					break;
				case 3:
					Stage.INTERVAL_POPSTONE_IN_CENTER = loader.getInt();
					break;
				case 4:
					Stage.INTERVAL_POPSTONE_LEVEL = loader.getInt();
					break;
				case 5:
					Stage.HP_LEVEL = loader.getInt();
					break;
				default:
					loader.getInt();
					break;
			}
		}
		
		loadOption();
		
		// The start scene depends on the free-version flag: 7 builds SceneFREE, 5 builds Mov45.
		if(!def.bFreeVersion)
			nextScene(5);
		else
			nextScene(7);
	}

	/**
	 * The Wipi_Ranking object is kept in rank so the drawing loop can disconnect and drop it once
	 * its state reaches -1 or 4.
	 */
	public static void charge(int mMoney)
	{
		rank = new Wipi_Ranking();
		rank.link("cash", mMoney+"");
		rank.doNetwork();
	}
	/**
	 * Posts message code 1 with obj to the activity handler and returns whether it was queued.
	 */
	public static boolean showPurchaseDialog(Object obj) {
		return mHandler.sendMessage(Message.obtain(mHandler, 1, obj));
	}
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized (mSH) {
		}

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Each new surface gets a new drawing thread; run clears the field only if it still refers
		// to that thread.
		thread = new Thread(this);
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.interrupt();
	}
	
	/**
	 * Returns true when a saved record existed. The read order here must match the write order in
	 * saveUserData exactly, or every later field shifts.
	 */
	boolean loadUserData()
	{
		MS_RMS file = new MS_RMS();
		if(file.open("ht2o_user", false))
		{
			idxWorldmapScript = file.readInt();
			idxSkilldeckScript = file.readInt();
			myVelnerel = 0;
			// Any amount left in the temp record is folded into the currency here, and the temp
			// record is deleted by loadTempData.
			addVelnerel(file.readInt() + loadTempData());
			
			mySkill.skillNum = file.readInt();
			for(int i=0; i<stageClearValue.length; i++)
				for(int j=0; j<stageClearValue[i].length; j++)
					stageClearValue[i][j] = (short)file.readInt();
			for(int i=0; i<4; i++)
			{
				reqSkill[i] = file.readInt();
			}
			for(int i=0; i<haveSkill.length; i++)
			{
				for(int j=0; j<haveSkill[i].length; j++)
				{
					int temp = file.readInt();
					// Zero or negative stored values leave the entry as it was, so the starting
					// skills set elsewhere are not cleared by this loop.
					if(temp > 0)
						haveSkill[i][j] = temp;
				}
			}
			for(int i=0; i<piece.length; i++)
			{
				piece[i] = new Piece();
				piece[i].x = file.readInt();
				piece[i].y = file.readInt();
				piece[i].show = file.readBool();
			}
			
			for(int i=0; i<cAchieve.ls.length; i++)
			{
				cAchieve.ac[i] = file.readByte();
			}
			
			skillSpendMoney = file.readInt();
			file.close();
			// Saving at once writes back the merged temp amount, now that its record is gone.
			saveUserData();
			return true;
		}
		else
		{
			// First run: no skill requests, the starting skill in each group, random piece
			// positions and -1 for every stage result.
			for(int i=0; i<4; i++)
			{
				reqSkill[i] = -1;
			}

			idxWorldmapScript = 0;
			idxSkilldeckScript = 0;
			haveSkill[0][0] = 1;
			haveSkill[1][1] = 1;
			haveSkill[2][1] = 1;
			haveSkill[3][1] = 1;
			for(int i=0; i<piece.length; i++)
			{
				piece[i] = new Piece();
				// Each coordinate comes from MathEx.rand(200, 700).
				piece[i].x = MathEx.rand(200, 700);
				piece[i].y = MathEx.rand(200, 700);
				piece[i].show = false;
			}
			for(int i=0; i<stageClearValue.length; i++)
				for(int j=0; j<stageClearValue[i].length; j++)
					stageClearValue[i][j] = -1;
			drawStone = 0;
			skillSpendMoney = 0;
			file.close();
			return false;
		}
	}
	/**
	 * Counts owned entries whose skill index from the script is below 60; higher indices are left
	 * out of the count.
	 */
	int getUserSkillNum()
	{
		int nCount = 0;
		for(int i=0; i<4; i++){
			for(int j=0; j<haveSkill[i].length; j++){
				if(haveSkill[i][j] != 0 && skillIdx[i][j] < 60)
					nCount ++;
			}
		}
		return nCount;
	}
	
	void saveTempData(int tempData)
	{
		MS_RMS file = new MS_RMS();
		file.open("ht2o_temp", true);
		file.writeInt(tempData);
		file.close();
	}
	/**
	 * Reads one int and deletes the record, so a pending amount is returned once; without a record
	 * the result is 0.
	 */
	int loadTempData()
	{
		MS_RMS file = new MS_RMS();
		int temp = 0;
		if(file.open("ht2o_temp", false))
		{
			temp = file.readInt();
			file.close();
			MS_RMS.delete("ht2o_temp");
		}else{
			file.close();
		}
		return temp;
	}
	
	void saveUserData()
	{
		MS_RMS file = new MS_RMS();
		file.open("ht2o_user", true);
		file.writeInt(idxWorldmapScript);
		file.writeInt(idxSkilldeckScript);
		file.writeInt(getVelnerel());
		file.writeInt(mySkill.skillNum);
		
		for(int i=0; i<stageClearValue.length; i++)
			for(int j=0; j<stageClearValue[i].length; j++)
				file.writeInt(stageClearValue[i][j]);
		
		for(int i=0; i<4; i++)
			file.writeInt(reqSkill[i]);
		for(int i=0; i<haveSkill.length; i++)
		{
			for(int j=0; j<haveSkill[i].length; j++)
				file.writeInt(haveSkill[i][j]);
		}
		for(int i=0; i<piece.length; i++)
		{
			file.writeInt(piece[i].x);
			file.writeInt(piece[i].y);
			file.writeBool(piece[i].show);
		}
		
		for(int i=0; i<cAchieve.ls.length; i++)
			file.writeByte(cAchieve.ac[i]);
		
		file.writeInt(skillSpendMoney);
		file.close();
	}
	
	public void SaveOption()
	{
		MS_RMS file = new MS_RMS();
		file.open("ht2o_cfg", true);
		file.writeBool(isVib);
		file.writeInt(Sound.getVolume());
		file.close();
	}
	
	/**
	 * Without a saved config, vibration is on and volume is set to 2; returns whether a config was
	 * found.
	 */
	boolean loadOption()
	{
		boolean ret = false;
		MS_RMS file = new MS_RMS();
		if(file.open("ht2o_cfg", false))
		{
			ret = true;
			isVib = file.readBool();
			int vol = file.readInt();
			file.close();
			Sound.setVolume(vol);
		}
		else{
			isVib = true;
			file.close();
			Sound.setVolume(2);
		}
		return ret;
	}
	
	/**
	 * Removes any open control with ID 1 before adding the new popup, so at most one such popup is
	 * open through this call.
	 */
	public void popup(int _id)
	{
		control.removeID(1);
		control.addCtrl(new CtrlPopup(_id));
	}
	
	/**
	 * Reopens the text script on each call and reads the record at Index.
	 */
	String getString(int Index)
	{
		LoadScript loader = new LoadScript("text");
		loader.goOffset(Index);
		return loader.getVString();
	}
	
	/**
	 * _id names the control that raised the event, _event the popup or action, and _item the
	 * chosen button, where 0 is the first. A return of -1 after a popup call skips the removeID(1)
	 * below, so the newly opened popup stays on screen.
	 */
	public int ctrlKeyHandler(int _id, int _event, int _item)
	{
		switch (_id) {
		case 1:
			switch (_event) {
			case 1:
				if(_item == 0)
					nextScene(3);
				break;
			case 2:
				if(_item == 0)
					nextScene(2);
				break;
			case 5:
				if(_item == 0)
				{
					((SceneWORLDMAP)scene).arrangePiece();
				}
				break;
			case 6:
				if(_item == 0)
				{
					SceneSKILLUP sceneSkillUp = (SceneSKILLUP)scene;
					// Each level that the skill-up screen added to the skill in group 0, slot 6,
					// also raises mySkill.skillNum by one before the whole preview is copied over.
					while(sceneSkillUp.preSkill[0][6] - haveSkill[0][6] > 0)
					{
						mySkill.skillNum++;
						haveSkill[0][6]++;
					}
					for(int i=0; i<4; i++)
						System.arraycopy(sceneSkillUp.preSkill[i], 0, haveSkill[i], 0, haveSkill[i].length);
					saveUserData();
					// Called only to delete the temp record; the returned value is not used.
					loadTempData();
					nextScene(3);
				}
				else
				{
					// Declining reloads the saved data, throwing away the changes made on the
					// skill-up screen.
					loadUserData();
					nextScene(3);
				}
				break;
			case 12:
				if(_item == 0){
					// Costs 100: the chosen stage's result is set to 0 and progress saved; with
					// too little currency popup 7 opens instead.
					if(getVelnerel() >= 100){
						stageClearValue[selLevel][selStage] = 0;
						addVelnerel(-100);
						
						saveUserData();
					}
					else
					{
						popup(7);
						return -1;
					}
				}
				break;
			case 13:
				if(_item == 0){
					CtrlNetwork ctrl = (CtrlNetwork)control.getCtrlID(13);
					ctrl.shot = 2;
					popup(15);
					return -1;
				}
				control.removeID(13);
				break;
			case 14:
				if(_item == 0){
					CtrlNetwork ctrl = (CtrlNetwork)control.getCtrlID(13);
					ctrl.shot = 10;
					popup(16);
					return -1;
				}
				control.removeID(13);
				break;
			case 18:
			case 19:
				control.removeID(13);
				break;
			case 24:
				if(_item == 0){
					control.removeID(1);
					popup(25);
					return -1;
				}
				break;
			case 33:
			case 36:
				nextScene(0);
				break;
			case 37:
				if(_item == 0)
				{
					CtrlBuyCoin cnt = (CtrlBuyCoin)control.getCtrlID(12);
					cnt.shot = 1;
				}
				break;
			case 42:
				if(_item == 0)
				{
					// Refunds 80% of what was spent on skills, e.g. 250 spent gives 200 back, then
					// restores the starting skill set as on first run.
					addVelnerel(skillSpendMoney*80/100);
					skillSpendMoney = 0;
					for(int i=0; i<4; i++)
						for(int j=0; j<haveSkill[i].length; j++)
							haveSkill[i][j] = 0;
						
					haveSkill[0][0] = 1;
					haveSkill[1][1] = 1;
					haveSkill[2][1] = 1;
					haveSkill[3][1] = 1;
					mySkill.skillNum = 2;
					
					cAchieve.achievement(24);
					saveUserData();
					nextScene(6);
				}
				break;
			case 46:
				if(_item == 0)
				{
					popup(42);
					return -1;
				}
				break;
			case 51:
				if(_item == 0)
				{
					mHandler.sendMessage(Message.obtain(mHandler, 4, SceneFREE.FREE_PID));
				}	
				break;
			}
			// Every popup event ends by closing popup ID 1 unless a branch above already returned.
			control.removeID(1);
			return 4;
		case 6:
			switch (_event) {
			case 4:
				((SceneWORLDMAP)scene).selectUI = 0;
				control.removeID(_id);
				return 4;
			default:
				return -1;
			}
		case 8:
			switch(_event)
			{
			case 1:
				if(_item == 0)
				{
					control.addCtrl( new CtrlNetwork(true) );
					return 1;
				}
				else if(_item == 1)
				{
					control.addCtrl( new CtrlNetwork(false) );
					return 1;
				}
				else
				{
					control.removeID(_id);
					return 4;
				}
			case 4:
				control.removeID(_id);
				return 4;
			default:
				return -1;
			}
		case 9:
		case 11:
		case 12:
		case 13:
		case 14:
			switch(_event)
			{
			case 4:
				control.removeID(_id);
				return 4;
			default:
				return 0;
			}
		case 10:
			switch(_event)
			{
			case 4:
				// Sequences 0 and 4 both build the title scene; their looping sound is restarted
				// when this control closes.
				if(cSequence == 0 || cSequence == 4)
					Sound.loop(1);

				control.removeID(_id);
				return 4;
			default:
				return 0;
			}
		}
		return 0;
	}

	/**
	 * The button is created only if missing, at the top-right corner; nextScene always clears it,
	 * so each scene must turn it on again.
	 */
	public void setXbutton(boolean set)
	{
		if(set){
			if(xbutton == null)
				xbutton = new CtrlButton(W-93,-10,"img/x0.png","img/x1.png", 93, 74, 0);
		}
		else
			xbutton = null;
	}
	
	/**
	 * Only records the request; the drawing thread performs the switch two frames later.
	 */
	void nextScene(int _seq)
	{
		setXbutton(false);
		isChangeScene = 1;
		nSequence = _seq;
	}

	/**
	 * Synchronized with the drawing block in run so input never lands on a scene being replaced.
	 * Events are offered to the controls from top to bottom; the first that returns nonzero
	 * consumes it, otherwise the scene and the close button get it. Exceptions are swallowed and
	 * true is always returned.
	 */
	public synchronized boolean onTouchEvent(MotionEvent event){
		try {
			if(this.scene == null)
			{
				return true;
			}
			int type = event.getAction();
			int ix = (int)(event.getX()/Graphics.scaleW);
			int iy = (int)(event.getY()/Graphics.scaleH);
			// secondary pointers are mapped to plain down/up at that pointer's position; the
			// index bits are 0 when the first finger is the one that goes down or up
			if( (type & 0x0f) >= MotionEvent.ACTION_POINTER_DOWN)
			{
				if( (type & 0x0f) == MotionEvent.ACTION_POINTER_DOWN)
				{
					ix = (int)(event.getX( (type >> 8) & 0x0f )/Graphics.scaleW);
					iy = (int)(event.getY( (type >> 8) & 0x0f )/Graphics.scaleH);
					type = MotionEvent.ACTION_DOWN;
				}
				else if( (type & 0x0f)  == MotionEvent.ACTION_POINTER_UP){
					ix = (int)(event.getX( (type >> 8) & 0x0f )/Graphics.scaleW);
					iy = (int)(event.getY( (type >> 8) & 0x0f )/Graphics.scaleH);
					type = MotionEvent.ACTION_UP;
				}
			}
			
			for (int i = control.getLength() - 1; i >= 0; i--) {
				Ctrl c = control.getCtrlAt(i);
				if(c == null)
					break;
				
				if(c.point(type, ix,iy) != 0)
					return true;
			}
			scene.point(type, ix, iy);
			if(xbutton != null)
				xbutton.point(type, ix, iy);
			
			// The click effect restarts at the release point; the drawing loop hides it again once
			// its animation reports done.
			if(type == MotionEvent.ACTION_UP)
			{
				mmrClick.setPos(ix, iy);
				mmrClick.setFrame(0);
			}
			
			return true;
		} catch (Exception e) {}
		return true;
	}
	
	float mScale;
	float mAngle;
	
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			Canvas canvas = null;
			// appTimeDelay is the time since the previous frame began, including the 20 ms sleep,
			// and is handed to the scene as its elapsed time.
			appTimeDelay = System.currentTimeMillis() - frameStartTime;
			frameStartTime = System.currentTimeMillis();
			try{Thread.sleep(20);}catch(InterruptedException e){ Thread.currentThread().interrupt(); }
            try {
                canvas = mSH.lockCanvas(null);
                // The same lock as onTouchEvent, so a touch never sees the scene or the controls
                // half switched.
                synchronized (this) {
                	// Recomputed each frame from the canvas so logical 816x480 drawing fills
                	// whatever surface size is current.
                	Graphics.setScale( canvas.getWidth(), canvas.getHeight() );
                	canvas.scale(Graphics.scaleW, Graphics.scaleH);
                	if(rank != null)
                		switch(rank.fState)
                		{
                			case -1:
                			case 4:
                				rank.disconnect();
                				rank = null;
                				break;
                		}
	                	
                	
                	if(isChangeScene != 0)
    				{
    					// The first frame after a request only dims the screen and advances the
    					// state; nothing else is drawn in that frame.
    					if(isChangeScene == 1)
    					{
    						g.fillScreenAlpha(0,150);
    						isChangeScene++;
    					}
    					else if(isChangeScene == 2)
    					{
    						// The old scene and every control are dropped before the new scene is
    						// built.
    						scene = null;
    						control.removeAllElement();
    						System.gc();
    						switch (nSequence) {
    						case 0:
								scene = new SceneTITLE();
								break;
    						case 1:
    							scene = new SceneSKILLDECK();
    							break;
    						case 2:
    							scene = new SceneBATTLE();
    							break;
    						case 3:
    							scene = new SceneWORLDMAP();
    							break;
    						case 4:
    							scene = new SceneTITLE();
    							// Sequence 4 is the title scene entered with changeShot(512) and
    							// its looping sound already started.
    							scene.changeShot(512);
    							Sound.loop(1);
    							break;
    						case 5:
    							scene = new Mov45();
    							break;
    						case 6:
    							scene = new SceneSKILLUP();
    							break;
    						case 7:
    							scene = new SceneFREE();
    							break;
    						}
							
							// This sleep happens while holding the lock, so nothing is drawn and no
							// touch is taken in the meantime.
							Thread.sleep(300);
    						
	    						System.gc();
    						
							isChangeScene = 0;
							cSequence = nSequence;
    					}
    				}
	                
	                if(isChangeScene == 0)
	                {
	                	// Controls are drawn in list order, the reverse of the order in which
	                	// touches reach them, so the last added is on top and answers first.
	                	scene.draw(g, (int)appTimeDelay);
	                	int size = control.getLength();
	                	for (int i = 0; i < size;i++) {
	        				control.getCtrlAt(i).draw(g);
	        			}
	                	if(xbutton != null)
	                		xbutton.draw(g);
	                	// A negative position marks the click effect as idle; it is set so when
	                	// its draw reports the animation finished.
	                	if(mmrClick.posX > 0)
	                		if( mmrClick.draw(g) )
	                			mmrClick.setPos(-1, 0);
	                	
	                	cAchieve.drawAchieveButton(g);
	                	g.rePaint(canvas);
	                }
                	
                	delayRunTime = (int)(System.currentTimeMillis() - frameStartTime);
                }
            } catch (InterruptedException e) {
            	// The surface went while a scene was built: the thread ends as for the sleep above.
            	Thread.currentThread().interrupt();
            } catch (Exception e) {} 
            finally {
                if (canvas != null) {
                	mSH.unlockCanvasAndPost(canvas);
                }
            }
        }
		// A new surface may have started its own thread already; that one stays.
		if (this.thread == Thread.currentThread())
			this.thread = null;
	}  
	
	public void drawLoadImage(){
	}
	
	/**
	 * Negative amounts subtract the same way, e.g. addVelnerel(-100) removes 13500.
	 */
	public static void addVelnerel(int _num){
		// addVelnerel(100) adds 13500 to the stored value, and getVelnerel then reports 100.
		myVelnerel += (long)(_num*UIPos_X);
	}
	
	/**
	 * Example with the real value 100 and the shown value 0: successive calls return 50, 75, 87,
	 * 93, 96, 98, 99, then 100 once the gap is below 2.
	 */
	public int getDrawVelnerel(){
		// move the displayed value halfway toward the real one each call
		if(drawStone != (myVelnerel/UIPos_X))
		{
			if( Math.abs(drawStone - (myVelnerel/UIPos_X)) < 2 )
				drawStone = (int)(myVelnerel/UIPos_X);
			else if(drawStone < (myVelnerel/UIPos_X))
				drawStone += ((myVelnerel/UIPos_X)-drawStone)>>1;
			else
				drawStone -= (drawStone - (myVelnerel/UIPos_X))>>1;
		}
		
		return drawStone;
	}
	
	public int getVelnerel(){
		return (int)(myVelnerel/UIPos_X);
	}
	
	/**
	 * Returns the key stored by onKeyDown and clears it, so each press is read once.
	 */
	public static int getLastKeyCode(){
		int key = lastKeyCode;
		lastKeyCode = 0;
		return key;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		lastKeyCode = event.getKeyCode();

		boolean handled = true;
		switch (lastKeyCode) {
		// In the battle scene (sequence 2) the scene first gets changeShot(-1); every back press
		// then asks the activity handler to exit.
		case KeyEvent.KEYCODE_BACK:
			Scene s = scene;
			if(nSequence == 2 && s != null)
				s.changeShot(-1);
			MainView.this.mHandler.sendMessage(Message.obtain(MainView.this.mHandler, ArmActivityLG.EXIT, null));
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return true;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
	
	public boolean onBackPressed() {
		MainView.this.mHandler.sendMessage(Message.obtain(MainView.this.mHandler, ArmActivityLG.EXIT, null));
		return true;
	}
	
	/**
	 * Pauses sound and, during battle, sends the scene the same changeShot(-1) that the back key
	 * sends.
	 */
	public void onPause() {
		Sound.pause();
		Scene s = scene;
		if(nSequence == 2 && s != null)
			s.changeShot(-1);
    }
    
	public void onResume() {
		Sound.resume();
	}

}
