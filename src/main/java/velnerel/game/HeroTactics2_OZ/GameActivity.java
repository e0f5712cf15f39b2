package velnerel.game.HeroTactics2_OZ;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * The launcher activity: shows the game's view in the main layout.
 */
public class GameActivity extends ArmActivityLG {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGameView = new MainView(this, handler);
		setContentView(R.layout.main);
		((ViewGroup) findViewById(R.id.mainview)).addView(mGameView);
		mGameView.requestFocus();
	}
}
