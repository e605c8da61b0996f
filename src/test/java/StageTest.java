/*
 * Checks stage progression: reads every stage file to compare its tanks with the stage screen's
 * counts and checks each map, clears stages by forcing every enemy's last hit and the
 * headquarters' explosion, then follows the win, dialogue, next-stage and game-over screens. Every
 * test starts a new emulator through Phone, and close ends the MIDlet afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;

public class StageTest {

    @After
    public void close() {
        Phone.stop();
    }

    /** Precondition: every enemy takes a last hit and the headquarters starts to explode. */
    private static void destroyEverything(Engine e) {
        // nHQData holds the row first, then the column, matching the [row][col] order of the map
        // arrays.
        for (int i = 0; i < e.enCount; i++) {
            e.m_enTank[i].life = 1;
            e.m_enTank[i].bHit = true;
        }
        e.effectData[e.nHQData[0]][e.nHQData[1]] |= 0x100;
    }

    /**
     * Precondition: a saved game at the given level and stage, resumed by "continue" and cleared.
     * Returns on the win screen.
     */
    private static TankCanvas clearSavedStage(int level, int stage) {
        TankCanvas c = Phone.title();
        // Setting the save fields in memory makes continue reachable with one press down; the
        // shown level is save_level plus one.
        c.save_level = level;
        c.save_stage = stage;
        Phone.press(c, TankCanvas.DN_KEY);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(level + 1, c.mEg.level);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        Phone.waitForScreen(c, TankCanvas.pt_Board, 60);
        destroyEverything(c.mEg);
        Phone.waitForScreen(c, TankCanvas.pt_Win, 60);
        return c;
    }

    /** Counts the stage file's tanks by enemy id: artillery, armour, heavy armour, helicopter. */
    private static int[] tanksByType(int level, int stage) throws IOException {
        // The file holds a short count, then one int per tank with its type in bits 12-15; type 8
        // counts at index 0, and any other type t at t - 4.
        DataInputStream in = new DataInputStream(StageTest.class.getResourceAsStream("/res/" + level + "_" + stage + ".dat"));
        int[] count = new int[4];
        for (int n = in.readShort(); n > 0; n--) {
            int type = (in.readInt() >> 12) & 0xF;
            count[type == 8 ? 0 : type - 4]++;
        }
        return count;
    }

    @Test
    public void everyStageLoadsItsMapAndTheStageScreenCountsItsTanks() throws IOException {
        TankCanvas c = Phone.start();
        Engine e = c.mEg;
        for (int level = 1; level <= 4; level++)
            for (int stage = 0; stage < 4; stage++) {
                // The checks after calcEnemyNum read the engine's counts and map for the level and
                // stage just set.
                e.level = (byte) level;
                e.stage = (byte) stage;
                c.calcEnemyNum();
                String at = level + "_" + stage;
                assertArrayEquals(at, tanksByType(level, stage), c.enemy_num);
                assertEquals(at, e.enCount, e.view_enCount);
                int hqRow = e.nHQData[0], hqCol = e.nHQData[1];
                // The headquarters cell has flipY 3 and fixData ID 28 two rows below it; the map
                // is 50 rows by 18 columns.
                assertEquals(at, 3, e.varData[hqRow][hqCol].flipY);
                assertEquals(at, 28, e.fixData[hqRow + 2][hqCol].ID);
                int buildings = 0, blockers = 0;
                for (int row = 0; row < 50; row++)
                    for (int col = 0; col < 18; col++) {
                        if (e.varData[row][col].ID >= 30 && e.varData[row][col].ID <= 55) buildings++;
                        if (e.fixData[row][col].ID >= 19 && e.fixData[row][col].ID <= 24) blockers++;
                    }
                assertTrue(at, buildings > 1 && blockers > 0);
            }
    }

    @Test
    public void clearingAStageLeadsToTheNextStageScreenAndBoard() throws IOException {
        TankCanvas c = Phone.board();
        Engine e = c.mEg;
        destroyEverything(e);
        // gameStatus turns to pt_Next while the board is still shown, before the screen changes.
        assertTrue(Phone.waitFor(c, 20, () -> e.gameStatus == TankCanvas.pt_Next));
        // the bonus is added once while the board waits
        int score = e.score;
        Phone.ticks(c, 3);
        assertEquals(score, e.score);
        Phone.waitForScreen(c, TankCanvas.pt_Next, 60);
        assertEquals(1, e.level);
        assertEquals(1, e.stage);
        assertArrayEquals(tanksByType(1, 1), c.enemy_num);
        Phone.press(c, TankCanvas.EN_KEY);
        Phone.waitForScreen(c, TankCanvas.pt_Board, 60);
        // On level 1 stage 2 the tank starts at column 16, row 46, and every enemy is counted
        // again.
        assertEquals(16, e.m_play.curCol);
        assertEquals(46, e.m_play.curRow);
        assertEquals(e.enCount, e.view_enCount);
    }

    @Test
    public void clearingAFourthStageWinsThenTheDialoguePagesTurnAndTheNextLevelStarts() {
        TankCanvas c = clearSavedStage(0, 3);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Tari, c.screen);
        assertTrue(c.bEnable[0]);
        // EN shows the text from page 0 and turns to page 1; past the last page it hides the text
        // and resets the page.
        Phone.press(c, TankCanvas.EN_KEY);
        assertTrue(c.bShowText);
        assertEquals(0, c.iPgNum);
        Phone.press(c, TankCanvas.EN_KEY);
        assertEquals(1, c.iPgNum);
        Phone.press(c, TankCanvas.EN_KEY);
        assertEquals(0, c.iPgNum);
        assertFalse(c.bShowText);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Next, c.screen);
        // iLevel counts levels from 0 and mEg.level from 1, so both point to level 2, stage 1.
        assertEquals(1, c.iLevel);
        assertEquals(2, c.mEg.level);
        assertEquals(0, c.mEg.stage);
    }

    @Test
    public void afterTheFourthLevelTheDialogueLeadsBackToTheTitle() {
        TankCanvas c = clearSavedStage(3, 3);
        // any key on the win screen opens the dialogue
        Phone.press(c, TankCanvas.N1_KEY);
        assertEquals(TankCanvas.pt_Tari, c.screen);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Title, c.screen);
        assertEquals(0, c.iLevel);
        assertEquals(1, c.mEg.level);
    }

    @Test
    public void gameOverLeftSoftKeyGoesToTitleRightOneReplaysTheStage() {
        TankCanvas c = Phone.board();
        MyTank me = c.mEg.m_play;
        for (int round = 0; round < 2; round++) {
            // Moving one row up first lets the replay's return to row 46 show that the stage was
            // reset.
            Phone.hold(c, TankCanvas.UP_KEY, 1);
            Phone.ticks(c, MyTank.MAXSTEP);
            assertEquals(45, me.curRow);
            // precondition: a last hit
            me.life = 1;
            me.bulletSort = 1;
            me.bHit = true;
            Phone.waitForScreen(c, TankCanvas.pt_Over, 60);
            if (round == 0) {
                // In the first round SOFT2 replays the same stage with full life; in the second,
                // SOFT1 leaves for the title.
                Phone.press(c, TankCanvas.SOFT2_KEY);
                Phone.waitForScreen(c, TankCanvas.pt_Board, 60);
                assertEquals(MyTank.MAXLIFE, me.life);
                assertEquals(46, me.curRow);
                assertEquals(0, c.mEg.stage);
            }
        }
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Title, c.screen);
    }
}
