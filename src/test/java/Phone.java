import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts Tank in headless MicroEmulator as the phone does (--rms memory, added by
 * Headless) and drives its canvas through its own key handlers and run loop.
 */
final class Phone {

    private Phone() {
    }

    /** Starts the MIDlet in a new emulator, with a new memory record store. */
    static TankCanvas start() {
        Headless.main(new String[]{"--resizableDevice", "176", "208", "--appclassloader", "system", "Tank"});
        return canvas();
    }

    /** Starts the MIDlet again in the same emulator, so on the same record store. */
    static TankCanvas restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return canvas();
    }

    static TankCanvas canvas() {
        return (TankCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Ends the run loop of the MIDlet now running, as the phone does when it closes it. */
    static void stop() {
        if (MIDletBridge.getCurrentMIDlet() instanceof Tank)
            ((Tank) MIDletBridge.getCurrentMIDlet()).destroyApp(true);
    }

    static void press(TankCanvas c, int key) {
        c.keyPressed(key);
        c.keyReleased(key);
    }

    /** Holds a key down for the given ticks of the run loop. */
    static void hold(TankCanvas c, int key, int ticks) {
        c.keyPressed(key);
        ticks(c, ticks);
        c.keyReleased(key);
    }

    interface Condition {
        boolean holds();
    }

    /** Waits for the run loop to bring the condition about; false after the given ticks. */
    static boolean waitFor(TankCanvas c, int ticks, Condition cond) {
        long end = System.currentTimeMillis() + (long) ticks * c.timeDelay + 2000;
        while (!cond.holds()) {
            if (System.currentTimeMillis() > end)
                return false;
            c.delay(5);
        }
        return true;
    }

    static void waitForScreen(TankCanvas c, int screen, int ticks) {
        assertTrue(waitFor(c, ticks, () -> c.screen == screen));
    }

    /** Lets the run loop play at least the given number of whole ticks. */
    static void ticks(TankCanvas c, int n) {
        // ptime goes up at the start of a tick, before the tick's work
        int until = c.ptime + n + 1;
        waitFor(c, n, () -> c.ptime >= until);
    }

    /** From a fresh start, through the logo, to the title menu. */
    static TankCanvas title() {
        TankCanvas c = start();
        waitFor(c, 25, () -> c.ptime > 20);
        press(c, TankCanvas.EN_KEY);
        return c;
    }

    /** From the title, a new game on the board of level 1 stage 1. */
    static TankCanvas board() {
        TankCanvas c = title();
        press(c, TankCanvas.SOFT1_KEY);
        press(c, TankCanvas.SOFT1_KEY);
        waitForScreen(c, TankCanvas.pt_Board, 5);
        return c;
    }

    /** One record of the settings store. */
    static String stored(int id) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore("tank_setting", false);
        try {
            return new String(rs.getRecord(id));
        } finally {
            rs.closeRecordStore();
        }
    }
}
