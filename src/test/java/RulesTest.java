/*
 * Checks single engine and canvas rules directly on one MIDlet that is started once for the class
 * and left on its logo. The static c and e are shared by every test, so each test sets the fields
 * it relies on, and board cells it changes stay changed for later tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the jobs rest on, checked on the engine and canvas of a running MIDlet left on its logo. */
public class RulesTest {

    private static TankCanvas c;
    private static Engine e;

    @BeforeClass
    public static void startPhone() {
        c = Phone.start();
        e = c.mEg;
    }

    @AfterClass
    public static void close() {
        Phone.stop();
    }

    private static int[] next(int direct, int col, int row) {
        // -9 marks an untouched cell, which shows that direction 0 writes nothing.
        int[] cell = {-9, -9};
        e.getDisCell(cell, direct, col, row);
        return cell;
    }

    @Test
    public void getDisCellStepsDiagonallyByRowParity() {
        // even rows sit half a tile left of odd ones
        assertArrayEquals(new int[]{4, 3}, next(1, 5, 4));
        // From even row 4, a leftward step lowers the column to 4 and a rightward step keeps 5;
        // from odd row 3, leftward keeps 5 and rightward gives 6.
        assertArrayEquals(new int[]{5, 5}, next(2, 5, 4));
        assertArrayEquals(new int[]{4, 5}, next(3, 5, 4));
        assertArrayEquals(new int[]{5, 3}, next(4, 5, 4));
        assertArrayEquals(new int[]{5, 2}, next(1, 5, 3));
        assertArrayEquals(new int[]{6, 4}, next(2, 5, 3));
        assertArrayEquals(new int[]{5, 4}, next(3, 5, 3));
        assertArrayEquals(new int[]{6, 2}, next(4, 5, 3));
        assertArrayEquals(new int[]{-9, -9}, next(0, 5, 3));
    }

    @Test
    public void bytetoRecUnpacksColumnRowSortFlipsAndId() {
        byte[] rec = new byte[6];
        // Column, row and ID pass through unchanged; the high nibble of the third byte gives the
        // sort (0xB6 gives 11, 0x57 gives 5), and its low bits give the two flip values.
        e.bytetoRec(new byte[]{7, 26, (byte) 0xB6, 49}, rec);
        assertArrayEquals(new byte[]{7, 26, 11, 1, 2, 49}, rec);
        e.bytetoRec(new byte[]{16, 47, 0x57, 0}, rec);
        assertArrayEquals(new byte[]{16, 47, 5, 1, 3, 0}, rec);
    }

    private static Bullet shotAt(int col, int row, int shooter) {
        // checkTile resolves the shot on its own tile at once, and the shot must stop there;
        // shooter 1 is the player and 2 an enemy.
        Bullet b = new Bullet(e);
        b.setShooter((byte) shooter, (byte) 1);
        b.set(col, row, 2, 1);
        b.checkTile();
        assertFalse(b.active);
        return b;
    }

    @Test
    public void buildingFallsAtItsHitThresholdAndModernShellsHitThreeTimesHarder() {
        int col = 5, row = 29;
        // ID 49 has the threshold 2 in bits 16-19
        e.varData[row][col].ID = 49;
        e.effectData[row][col] = 18 << 16;
        // The first player shot counts 1 in bits 12-15 and sets 0x10. The second reaches the
        // threshold of 2 and sets 0x100, which starts the fall.
        shotAt(col, row, 1);
        assertEquals(0x1000, e.effectData[row][col] & 0xf000);
        assertEquals(0x10, e.effectData[row][col] & 0xff0);
        shotAt(col, row, 1);
        assertEquals(0x100, e.effectData[row][col] & 0xf00);
        // an enemy shot stops there and does no damage
        e.effectData[row][col] = 18 << 16;
        shotAt(col, row, 2);
        assertEquals(18 << 16, e.effectData[row][col]);
        // With bModern one shot counts 3, past the threshold, so the building falls at once.
        e.m_play.bModern = true;
        shotAt(col, row, 1);
        e.m_play.bModern = false;
        assertEquals(0x3000, e.effectData[row][col] & 0xf000);
        assertEquals(0x100, e.effectData[row][col] & 0xf00);
        // a fixed blocker only flashes
        e.varData[row][col].ID = -1;
        // With varData empty the shot meets fixData; after four shots only 0x10 is set in bits
        // 4-15.
        e.fixData[row][col].ID = 19;
        e.effectData[row][col] = 9 << 16;
        for (int i = 0; i < 4; i++)
            shotAt(col, row, 1);
        assertEquals(0x10, e.effectData[row][col] & 0xfff0);
    }

    @Test
    public void heavyArmourFiresOnlyTheShotItAimed() {
        enemyTank t = new enemyTank(e, 5, 10, (byte) 1, (byte) 6, (byte) 0, (byte) 0);
        assertEquals(2, t.id);
        for (int i = 0; i < 100; i++) {
            // Resetting to 16 before each call gives all hundred calls the same state; none fires
            // without shotFlag3.
            t.bulletCount = 16;
            t.shotEnemy();
        }
        for (int i = 0; i < t.blt.length; i++)
            assertFalse(t.blt[i].active);
        t.shotFlag3 = true;
        t.shotEnemy();
        assertTrue(t.blt[0].active);
    }

    @Test
    public void aHitDuringTheHitFlashLeavesTheTankAliveAndMoving() {
        enemyTank t = new enemyTank(e, 5, 10, (byte) 1, (byte) 5, (byte) 0, (byte) 0);
        t.life = 2;
        // A hit arrives while the effect is running: bits 4-7 must stay clear at each step, and
        // life drops by one only.
        t.effect = 0x3;
        t.bHit = true;
        for (int i = 0; i < 20; i++) {
            t.nextEffect();
            assertEquals(0, t.effect & 0xf0);
        }
        assertEquals(0, t.effect);
        assertEquals(1, t.life);
    }

    @Test
    public void settingsSwapSoundModesZeroAndOneAndStoreLevelAndStagePlusTen() throws Exception {
        // sound mode, level, stage, and the three records as stored
        int[][] values = {{0, 2, 3}, {1, -1, -1}, {2, 0, 0}};
        // Mode 0 is stored as "1" and mode 1 as "0"; level and stage are stored plus ten, and -1
        // as "0".
        String[][] records = {{"1", "12", "13"}, {"0", "0", "0"}, {"2", "10", "10"}};
        for (int k = 0; k < values.length; k++) {
            c.sl_opt = values[k][0];
            c.save_level = values[k][1];
            c.save_stage = values[k][2];
            c.SaveSetting();
            assertArrayEquals(records[k], new String[]{Phone.stored(1), Phone.stored(9), Phone.stored(10)});
            // 5 matches no row, so equal values after LoadSetting must come from the store.
            c.sl_opt = c.save_level = c.save_stage = 5;
            c.LoadSetting();
            assertArrayEquals(values[k], new int[]{c.sl_opt, c.save_level, c.save_stage});
        }
    }

    @Test
    public void soundModeZeroPlaysOnlyEffectsOneOnlyMusicTwoNothing() {
        int[][] played = {{-1, TankCanvas.MMF_1}, {TankCanvas.BG_TIT, -1}, {-1, -1}};
        for (int mode = 0; mode < 3; mode++) {
            c.sl_opt = mode;
            // Stopping first means iBGMNum reflects only the next call; LoadPlayBGM runs under the
            // new mode before the effect is tried.
            c.PlayBGM(-1);
            c.PlayBGM(TankCanvas.BG_TIT);
            assertEquals(played[mode][0], c.iBGMNum);
            c.PlayBGM(-1);
            c.LoadPlayBGM();
            c.PlayBGM(TankCanvas.MMF_1);
            assertEquals(played[mode][1], c.iBGMNum);
        }
        c.PlayBGM(-1);
    }

    @Test
    public void reloadingTheEffectPlayersClosesTheOldOnes() throws Exception {
        Field track = TankCanvas.class.getDeclaredField("track");
        track.setAccessible(true);
        c.sl_opt = 0;
        c.LoadPlayBGM();
        c.PlayBGM(TankCanvas.BG_WIN);
        Player playing = ((Player[]) track.get(c))[TankCanvas.BG_WIN];
        assertEquals(Player.STARTED, playing.getState());
        // Loading the players again must close the one that is playing.
        c.LoadPlayBGM();
        assertEquals(Player.CLOSED, playing.getState());
        c.PlayBGM(-1);
    }
}
