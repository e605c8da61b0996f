// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. drawImage flips the
// image first and then rotates it counter-clockwise by the given degrees, drawn through MIDP 2.0's
// Graphics.drawRegion with the matching Sprite transform.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    /** Sprite transforms by clockwise quarter turns, without and with a mirror. */
    private static final int[][] TRANSFORMS = {
            {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270},
            {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270}
    };

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
        // A vertical flip is a horizontal one followed by half a turn.
        int ccw = (manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL)) + (flipV ? 180 : 0);
        int clockwiseQuarters = ((360 - ccw % 360) % 360) / 90;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                TRANSFORMS[flipH != flipV ? 1 : 0][clockwiseQuarters], x, y, anchor);
    }
}
