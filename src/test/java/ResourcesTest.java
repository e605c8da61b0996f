/*
 * Moves a started canvas through its screens with Goto, checks that each screen's image fields are
 * loaded, and paints it onto an off-screen 176 by 208 image; paint must print nothing to
 * System.out. A second test starts each of the sixteen sound tracks in the sound mode that plays
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class ResourcesTest {

    @After
    public void close() {
        Phone.stop();
    }

    /** Paints the screen now shown off-screen and returns what paint logged. */
    private static String paint(TankCanvas c) {
        // Standard output is swapped for a buffer so that paint's output can be compared, and the
        // finally block restores it even when paint throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log));
        try {
            c.paint(Image.createImage(176, 208).getGraphics());
        } finally {
            System.setOut(out);
        }
        return log.toString();
    }

    private static void assertLoaded(Object[] images) {
        // Image fields can be arrays of arrays, so nested arrays are walked down to each element.
        for (Object image : images) {
            if (image instanceof Object[])
                assertLoaded((Object[]) image);
            else
                assertNotNull(image);
        }
    }

    @Test
    public void everyScreenLoadsAndDrawsItsImages() {
        TankCanvas c = Phone.start();
        assertLoaded(new Object[]{c.im_back, c.im_msg, c.im_btn, c.im_fire, c.im_left, c.im_right});
        assertEquals("", paint(c));
        c.Goto(TankCanvas.pt_Title);
        assertLoaded(new Object[]{c.im_back, c.im_msg});
        assertEquals("", paint(c));
        c.Goto(TankCanvas.pt_Level);
        assertLoaded(new Object[]{c.im_back, c.im_lst});
        assertEquals("", paint(c));
        c.Goto(TankCanvas.pt_Board);
        assertLoaded(new Object[]{c.imgPly, c.imgtrack, c.imgFire, c.imgSmall, c.imgHollow, c.imgSlip,
                c.imgObj, c.imgShot, c.imgExp, c.imgHit, c.imgSnow, c.imgEnemy, c.imgPlane, c.imgChute,
                c.imgItem, c.imgBack, c.im_num});
        assertEquals("", paint(c));
        c.Goto(TankCanvas.pt_Tari);
        assertNotNull(c.im_back);
        assertEquals("", paint(c));
    }

    @Test
    public void playersForAllSixteenTracksAreCreatedAndStart() {
        TankCanvas c = Phone.start();
        for (int i = 0; i < 16; i++) {
            // sound mode 1 plays the background tracks, 0 the effects
            c.sl_opt = i < c.BGMCt ? 1 : 0;
            c.PlayBGM(i);
            // iBGMNum must equal the track just started; smfStr[i] names the track in the failure
            // message.
            assertEquals(c.smfStr[i], i, c.iBGMNum);
        }
    }
}
