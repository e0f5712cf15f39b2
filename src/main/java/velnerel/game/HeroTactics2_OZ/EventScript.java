package velnerel.game.HeroTactics2_OZ;

import velnerel.lib.Box;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.Timer;

/**
 * Story script "event" + idx (idx = the cleared stage + 1; 0 for a new player). Each line is: scene
 * (the MainView sequence that runs it: 3 world map, 1 skill deck, 6 skill lab), command, then its
 * fields: 0 speaker, text (shown until a tap); 1 stage (opened on the world map by
 * SceneWORLDMAP.addPopPiece). A scene runs only its own lines, in order, so each line runs once and
 * a map line is never run by another scene. The script ends after its last line once the effects
 * have played.
 */
public class EventScript {
	MainView m;
	LoadScript ls;
	MMR effList[] = new MMR[20];
	int scene, line;
	String speaker, text[];
	Timer timer;
	Box box;

	EventScript(MainView _m, int idx) {
		m = _m;
		// The scene being built is the one that runs this script.
		scene = MainView.nSequence;
		ls = new LoadScript("event" + idx);
		box = new Box(0, m.hW - 300, m.H - 150, 600, 140);
	}

	/**
	 * Runs the lines of this scene up to the next text. True when none is left and the effects
	 * have played.
	 */
	boolean control() {
		while (text == null && line < ls.length) {
			ls.goOffset(line++);
			if (ls.getByte1() != scene)
				continue;
			if (ls.getByte1() == 0) {
				timer = new Timer(100);
				speaker = ls.getVString();
				text = Graphics.getMultiString(ls.getVString(), 560);
			} else
				((SceneWORLDMAP)m.scene).addPopPiece(ls.getByte1());
		}
		for (int i = 0; i < 20; i++)
			if (effList[i] != null)
				return false;
		return text == null;
	}

	void draw(Graphics g) {
		for (int i = 0; i < 20; i++)
			if (effList[i] != null && effList[i].draw(g))
				effList[i] = null;
		String t[] = text;
		if (t == null)
			return;
		box.draw(g);
		g.setColor(0xFFD040);
		g.drawString(speaker, box.rt.x + 20, box.rt.y + 14);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < t.length && i < 3; i++)
			g.drawString(t[i], box.rt.x + 20, box.rt.y + 46 + i * 28);
	}

	/**
	 * A tap goes on to the next line. The text stays at least 300 ms, so the release of the tap
	 * that showed it does not skip it.
	 */
	void point() {
		if (text != null && timer.getFrame() >= 3)
			text = null;
	}
}
