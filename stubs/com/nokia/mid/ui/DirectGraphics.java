// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws an image through
// MIDP's drawRegion, mirrored when the manipulation holds FLIP_HORIZONTAL and plain for 0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Honours only horizontal flips, while Nokia's DirectGraphics also applies vertical flips and
 * rotations.
 */
public class DirectGraphics {
	// The game passes this value as a literal 8192 too.
	public static final int FLIP_HORIZONTAL = 8192;

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
		int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
	}
}
