import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
        for (int i = 0; i < e.enCount; i++) {
            e.m_enTank[i].life = 1;
            e.m_enTank[i].bHit = true;
        }
        e.effectData[e.nHQData[0]][e.nHQData[1]] |= 0x100;
    }

    private static void waitForScreen(final TankCanvas c, final int screen) {
        assertTrue(Phone.waitFor(c, 60, new Phone.Condition() {
            public boolean holds() {
                return c.init == screen;
            }
        }));
    }

    /** Counts the stage file's tanks by enemy id: artillery, armour, heavy armour, helicopter. */
    private static int[] tanksByType(int level, int stage) throws IOException {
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
                e.level = (byte) level;
                e.stage = (byte) stage;
                c.calcEnemyNum();
                String at = level + "_" + stage;
                assertArrayEquals(at, tanksByType(level, stage), c.enemy_num);
                assertEquals(at, e.enCount, e.view_enCount);
                int hqRow = e.nHQData[0], hqCol = e.nHQData[1];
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
        final Engine e = c.mEg;
        destroyEverything(e);
        assertTrue(Phone.waitFor(c, 20, new Phone.Condition() {
            public boolean holds() {
                return e.gameStatus == TankCanvas.pt_Next;
            }
        }));
        // the bonus is added once while the board waits
        int score = e.score;
        Phone.ticks(c, 3);
        assertEquals(score, e.score);
        waitForScreen(c, TankCanvas.pt_Next);
        assertEquals(1, e.level);
        assertEquals(1, e.stage);
        assertArrayEquals(tanksByType(1, 1), c.enemy_num);
        Phone.press(c, TankCanvas.EN_KEY);
        waitForScreen(c, TankCanvas.pt_Board);
        assertEquals(16, e.m_play.curCol);
        assertEquals(46, e.m_play.curRow);
        assertEquals(e.enCount, e.view_enCount);
    }

    @Test
    public void clearingAFourthStageWinsThenTheDialoguePagesTurnAndTheNextLevelStarts() {
        TankCanvas c = Phone.title();
        // precondition: a saved game at level 1 stage 4, resumed by "continue"
        c.save_level = 0;
        c.save_stage = 3;
        Phone.press(c, TankCanvas.DN_KEY);
        assertEquals(1, c.sl_title);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        waitForScreen(c, TankCanvas.pt_Board);
        destroyEverything(c.mEg);
        waitForScreen(c, TankCanvas.pt_Win);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Tari, c.init);
        assertTrue(c.bEnable[0]);
        Phone.press(c, TankCanvas.EN_KEY);
        assertTrue(c.bShowText);
        assertEquals(0, c.iPgNum);
        Phone.press(c, TankCanvas.EN_KEY);
        assertEquals(1, c.iPgNum);
        Phone.press(c, TankCanvas.EN_KEY);
        assertEquals(0, c.iPgNum);
        assertTrue(!c.bShowText);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Next, c.init);
        assertEquals(1, c.iLevel);
        assertEquals(2, c.mEg.level);
        assertEquals(0, c.mEg.stage);
    }

    @Test
    public void afterTheFourthLevelTheDialogueLeadsBackToTheTitle() {
        TankCanvas c = Phone.title();
        c.save_level = 3;
        c.save_stage = 3;
        Phone.press(c, TankCanvas.DN_KEY);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(4, c.mEg.level);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        waitForScreen(c, TankCanvas.pt_Board);
        destroyEverything(c.mEg);
        waitForScreen(c, TankCanvas.pt_Win);
        // any key on the win screen opens the dialogue
        Phone.press(c, TankCanvas.N1_KEY);
        assertEquals(TankCanvas.pt_Tari, c.init);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Title, c.init);
        assertEquals(0, c.iLevel);
        assertEquals(1, c.mEg.level);
    }

    @Test
    public void gameOverLeftSoftKeyGoesToTitleRightOneReplaysTheStage() {
        final TankCanvas c = Phone.board();
        final MyTank me = c.mEg.m_play;
        for (int round = 0; round < 2; round++) {
            Phone.hold(c, TankCanvas.UP_KEY, 1);
            Phone.ticks(c, MyTank.MAXSTEP);
            assertEquals(45, me.curRow);
            // precondition: a last hit
            me.life = 1;
            me.bulletSort = 1;
            me.bHit = true;
            waitForScreen(c, TankCanvas.pt_Over);
            if (round == 0) {
                Phone.press(c, TankCanvas.SOFT2_KEY);
                waitForScreen(c, TankCanvas.pt_Board);
                assertEquals(MyTank.MAXLIFE, me.life);
                assertEquals(46, me.curRow);
                assertEquals(0, c.mEg.stage);
            }
        }
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Title, c.init);
    }
}
