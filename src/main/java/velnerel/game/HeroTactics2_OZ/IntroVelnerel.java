package velnerel.game.HeroTactics2_OZ;

import android.graphics.Bitmap;

import velnerel.lib.Graphics;

/**
 * The studio logo animation Mov45 shows for its first 100 frames: the logo grows in, holds, and
 * fades out, one step per paint.
 */
public class IntroVelnerel {
	Bitmap img;
	int frame;

	IntroVelnerel() {
		img = Graphics.loadImg("img/intro.png");
	}

	void reset() {
		frame = 0;
	}

	void paint(Graphics g) {
		frame++;
		// Frames 1..20 grow from 10% to full size, 80..100 fade out.
		float s = frame < 20 ? frame / 20f : 1f;
		int alpha = frame > 80 ? Math.max(0, 255 - (frame - 80) * 12) : 255;
		float w = img.getWidth() * s, h = img.getHeight() * s;
		if (alpha < 255)
			g.drawImageAlpha(img, MainView.hW - img.getWidth() / 2, MainView.hH - img.getHeight() / 2, alpha);
		else
			g.drawImageScale(img, MainView.hW - w / 2, MainView.hH - h / 2, w, h);
	}
}
