package velnerel.game.HeroTactics2_OZ;

import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.POS;
import velnerel.lib.RECT;
import velnerel.lib.Timer;

/** SKELETON: completed by the battle issue. */
public class Stage {
	static MainView m;
	static int INTERVAL_POPSTONE_IN_GROUND, INTERVAL_POPSTONE_IN_CENTER, INTERVAL_POPSTONE_LEVEL, HP_LEVEL;
	BattleLane lane[];
	int laneNum;
	CreatureList mobList;
	EffectList es;
	AI ai;
	int myHP[] = new int[2], enemyHP[] = new int[2];
	int playerStone[] = new int[4];
	int enemyStone[];
	POS playerPos = new POS(), enemyPos = new POS();
	RECT rt = new RECT();
	int gameType, goalVar, waveCounter;
	boolean isUnlimit, isAutoGet;
	int stageClearTime[] = new int[3];
	Timer playTimeTimer = new Timer(1000), gTimer = new Timer(100);
	int destroyMobNum, castMobNum, playerState, opponentState;
	SceneBATTLE scene;

	Stage(MainView _m) {
		m = _m;
	}

	/** The stage data, one record a stage: its piece and best fields first, the battle's after. */
	static LoadScript stageScript;

	/**
	 * (stage record + 1) << 8 | best: the high part is the stage's 1-based record in "stage", the
	 * low byte 1 when the stage keeps a best record instead of stars (damage dealt in game type 6,
	 * waves survived otherwise).
	 */
	static int getStageIndex(int stage) {
		if(stageScript == null)
			stageScript = new LoadScript("stage");
		stageScript.goOffset(stage);
		stageScript.getByte1();
		return (stage + 1) << 8 | stageScript.getByte1();
	}

	/**
	 * The jigsaw piece (0..63, low byte) that clearing the stage reveals.
	 */
	static int getStagePieceIndex(int stage) {
		if(stageScript == null)
			stageScript = new LoadScript("stage");
		stageScript.goOffset(stage);
		return stageScript.getByte1();
	}

	void pause() {
	}

	void resume() {
	}

	void draw(Graphics g) {
	}

	void setEnemy(int n) {
	}

	int getBgType() {
		return 0;
	}

	int getStone(int x, int y) {
		return -1;
	}

	int selectMob(int x, int y, int var) {
		return -1;
	}

	POS getPosInScreen(int lane, int seat) {
		return new POS();
	}

	void initRandLane() {
	}

	int getRandLane() {
		return 0;
	}
}
