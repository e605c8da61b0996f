/*
 * Starts the emulated phone, checks that the canvas is on the logo screen at 176 by 208 with its
 * background loaded, then advances 21 ticks and expects N1_KEY to open the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;

public class StartTest {

    /**
     * JUnit runs this after each test, pass or fail, so Phone.stop() always ends what start()
     * launched.
     */
    @After
    public void close() {
        Phone.stop();
    }

    @Test
    public void splashThenLogoThenKeyOpensTitleMenu() {
        TankCanvas c = Phone.start();
        // start() has shown both splash images before the MIDlet is current
        assertEquals(2, c.nCnt);
        assertEquals(TankCanvas.pt_Logo, c.screen);
        assertEquals(176, c.DW);
        assertEquals(208, c.DH);
        assertNotNull(c.im_back);
        Phone.ticks(c, 21);
        Phone.press(c, TankCanvas.N1_KEY);
        assertEquals(TankCanvas.pt_Title, c.screen);
    }
}
