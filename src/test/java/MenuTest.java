/*
 * Drives the title menu, the in-game menu, the help, about and sound screens, saving with
 * continue, and pausing, all through the canvas's own key handlers, then checks the screen and
 * selection fields after each step. Every test starts a new emulator through Phone.title or
 * Phone.board, and close ends the MIDlet afterwards. Phone.restart starts the MIDlet again on the
 * same record store, so what the first run wrote is what the second run reads back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    @After
    public void close() {
        Phone.stop();
    }



    /** From the title, down to the given entry and select it. */
    private static void choose(TankCanvas c, int entry) {
        // The entry must be one the title can land on, or this loop never ends; entry 1 is skipped
        // while nothing is saved.
        while (c.sl_title != entry)
            Phone.press(c, TankCanvas.DN_KEY);
        Phone.press(c, TankCanvas.SOFT1_KEY);
    }

    @Test
    public void titleMenuWrapsAndSkipsContinueWhileNothingIsSaved() {
        TankCanvas c = Phone.title();
        assertEquals(-1, c.save_level);
        assertEquals(0, c.sl_title);
        // With save_level at -1, one press down from entry 0 jumps over entry 1 to entry 2.
        Phone.press(c, TankCanvas.DN_KEY);
        assertEquals(2, c.sl_title);
        Phone.press(c, TankCanvas.UP_KEY);
        assertEquals(0, c.sl_title);
        // N2 moves up and wraps from the first entry to the last, 5; N8 moves down and wraps from
        // 5 back to 0.
        Phone.press(c, TankCanvas.N2_KEY);
        assertEquals(5, c.sl_title);
        Phone.press(c, TankCanvas.N8_KEY);
        assertEquals(0, c.sl_title);
    }

    @Test
    public void newGameShowsStageOneThenRightSoftKeyGoesBackAndOkStartsTheBoard() {
        TankCanvas c = Phone.title();
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Level, c.screen);
        // Stage is counted from 0, so 0 here is stage 1.
        assertEquals(1, c.mEg.level);
        assertEquals(0, c.mEg.stage);
        // level 1 stage 1: one artillery and two armour tanks
        assertEquals(1, c.enemy_num[0]);
        assertEquals(2, c.enemy_num[1]);
        // each count sits beside its own tank's picture
        for (int id = 0; id < 4; id++)
            assertEquals(c.mEg.enemy_info[id][0], c.im_lst[id].getWidth());
        Phone.press(c, TankCanvas.SOFT2_KEY);
        assertEquals(TankCanvas.pt_Title, c.screen);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        Phone.press(c, TankCanvas.EN_KEY);
        Phone.waitForScreen(c, TankCanvas.pt_Board, 60);
        assertEquals(3, c.mEg.view_enCount);
        assertTrue(c.mEg.m_play.active);
    }

    @Test
    public void inGameMenuContinuesOpensHelpAndSettingsAndReturnsToTitle() {
        TankCanvas c = Phone.board();
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Menu, c.screen);
        Phone.press(c, TankCanvas.EN_KEY);
        assertEquals(TankCanvas.pt_Board, c.screen);
        // Entry 2 opens help and entry 3 the settings. SOFT2 returns to the menu, where the player
        // images must be loaded again and SOFT1 must resume the board, so the selection is back on
        // the first entry.
        int[] entries = {2, 3};
        int[] screens = {TankCanvas.pt_Setu, TankCanvas.pt_Option};
        for (int i = 0; i < entries.length; i++) {
            Phone.press(c, TankCanvas.SOFT1_KEY);
            while (c.sl_menu != entries[i])
                Phone.press(c, TankCanvas.DN_KEY);
            Phone.press(c, TankCanvas.SOFT1_KEY);
            assertEquals(screens[i], c.screen);
            Phone.press(c, TankCanvas.SOFT2_KEY);
            Phone.waitForScreen(c, TankCanvas.pt_Menu, 60);
            assertTrue(c.imgPly[0] != null);
            Phone.press(c, TankCanvas.SOFT1_KEY);
            assertEquals(TankCanvas.pt_Board, c.screen);
        }
        // Up from the first entry wraps to the last, 4, which leaves for the title.
        Phone.press(c, TankCanvas.SOFT1_KEY);
        Phone.press(c, TankCanvas.UP_KEY);
        assertEquals(4, c.sl_menu);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Title, c.screen);
    }

    @Test
    public void savedLevelAndStageAreResumedByContinueAlsoAfterARestart() throws Exception {
        TankCanvas c = Phone.board();
        // precondition: playing level 2 stage 3
        c.iLevel = 1;
        c.mEg.stage = 2;
        Phone.press(c, TankCanvas.SOFT1_KEY);
        // Entry 1 saves and stays on the board; records 9 and 10 hold the level and stage plus
        // ten.
        Phone.press(c, TankCanvas.DN_KEY);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Board, c.screen);
        assertEquals("11", Phone.stored(9));
        assertEquals("12", Phone.stored(10));
        Phone.press(c, TankCanvas.SOFT1_KEY);
        Phone.press(c, TankCanvas.UP_KEY);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertEquals(TankCanvas.pt_Title, c.screen);
        // Once a game is saved, down from 0 stops on continue.
        Phone.press(c, TankCanvas.DN_KEY);
        assertEquals(1, c.sl_title);
        choose(c, 5);
        c = Phone.restart();
        assertEquals(1, c.save_level);
        assertEquals(2, c.save_stage);
        Phone.ticks(c, 20);
        Phone.press(c, TankCanvas.EN_KEY);
        choose(c, 1);
        assertEquals(TankCanvas.pt_Level, c.screen);
        // level counts from 1, so a saved level of 1 resumes as level 2; stage keeps its 0-based
        // 2.
        assertEquals(2, c.mEg.level);
        assertEquals(2, c.mEg.stage);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        Phone.waitForScreen(c, TankCanvas.pt_Board, 60);
        // level 2 stage 3 starts at column 2, row 2
        assertEquals(2, c.mEg.m_play.curCol);
        assertEquals(2, c.mEg.m_play.curRow);
    }

    @Test
    public void soundModeIsStoredReadBackAtStartAndDecidesWhatPlays() throws Exception {
        TankCanvas c = Phone.title();
        assertEquals(1, c.sl_opt);
        assertEquals(TankCanvas.BG_TIT, c.iBGMNum);
        choose(c, 3);
        assertEquals(TankCanvas.pt_Option, c.screen);
        // The three modes wrap: down goes 1, 2, 0, and up from 0 returns to 2.
        Phone.press(c, TankCanvas.DN_KEY);
        assertEquals(2, c.sl_opt);
        Phone.press(c, TankCanvas.DN_KEY);
        assertEquals(0, c.sl_opt);
        Phone.press(c, TankCanvas.UP_KEY);
        assertEquals(2, c.sl_opt);
        // Mode 2 stops the title music at once, and it stays off after leaving the screen.
        assertEquals(-1, c.iBGMNum);
        Phone.press(c, TankCanvas.SOFT2_KEY);
        assertEquals(TankCanvas.pt_Title, c.screen);
        assertEquals(-1, c.iBGMNum);
        // Record 1 holds the mode; mode 2 is stored as "2", while modes 0 and 1 are stored
        // swapped.
        assertEquals("2", Phone.stored(1));
        choose(c, 5);
        c = Phone.restart();
        assertEquals(2, c.sl_opt);
        assertEquals(-1, c.iBGMNum);
    }

    @Test
    public void helpAndAboutTurnPagesWithinBoundsAndGoBackToTheTitle() {
        TankCanvas c = Phone.title();
        choose(c, 2);
        assertEquals(TankCanvas.pt_Setu, c.screen);
        // Help pages stop at both ends: left stays on page 0, five presses right stop on page 3,
        // and N4 turns back one page.
        Phone.press(c, TankCanvas.LF_KEY);
        assertEquals(0, c.sl_setu);
        for (int i = 0; i < 5; i++)
            Phone.press(c, TankCanvas.RT_KEY);
        assertEquals(3, c.sl_setu);
        Phone.press(c, TankCanvas.N4_KEY);
        assertEquals(2, c.sl_setu);
        Phone.press(c, TankCanvas.SOFT2_KEY);
        assertEquals(TankCanvas.pt_Title, c.screen);
        choose(c, 4);
        assertEquals(TankCanvas.pt_Guanyu, c.screen);
        // About has pages 0 and 1; N6 stops at 1 and left stops at 0.
        for (int i = 0; i < 3; i++)
            Phone.press(c, TankCanvas.N6_KEY);
        assertEquals(1, c.sl_guanyu);
        Phone.press(c, TankCanvas.LF_KEY);
        Phone.press(c, TankCanvas.LF_KEY);
        assertEquals(0, c.sl_guanyu);
        Phone.press(c, TankCanvas.SOFT2_KEY);
        assertEquals(TankCanvas.pt_Title, c.screen);
    }

    @Test
    public void hidingTheCanvasPausesTheBoardAndRightSoftKeyResumesIt() {
        TankCanvas c = Phone.board();
        // A one-tick hold followed by MAXSTEP ticks moves the tank exactly one row, from 46 to 45.
        Phone.hold(c, TankCanvas.UP_KEY, 1);
        Phone.ticks(c, MyTank.MAXSTEP);
        int row = c.mEg.m_play.curRow;
        assertEquals(45, row);
        // Only SOFT2 leaves the pause screen; showNotify alone does not.
        c.hideNotify();
        assertEquals(TankCanvas.pt_Pause, c.screen);
        // The two counters stand still while paused.
        int time = c.mEg.timeScore + c.mEg.delaytime;
        Phone.ticks(c, 3);
        assertEquals(time, c.mEg.timeScore + c.mEg.delaytime);
        c.showNotify();
        assertEquals(TankCanvas.pt_Pause, c.screen);
        Phone.press(c, TankCanvas.SOFT2_KEY);
        assertEquals(TankCanvas.pt_Board, c.screen);
        assertEquals(row, c.mEg.m_play.curRow);
        Phone.ticks(c, 2);
        assertNotSame(time, c.mEg.timeScore + c.mEg.delaytime);
    }

    @Test
    public void exitOnTheTitleSavesTheSettingsAndEndsTheMidlet() throws Exception {
        TankCanvas c = Phone.title();
        Tank tank = (Tank) MIDletBridge.getCurrentMIDlet();
        Phone.press(c, TankCanvas.UP_KEY);
        assertEquals(5, c.sl_title);
        Phone.press(c, TankCanvas.SOFT1_KEY);
        assertNull(c.runner);
        assertNotSame(tank, MIDletBridge.getCurrentMIDlet());
        // Exit saves too: the default mode 1 is stored as "0", and a save_level of -1 as "0".
        assertEquals("0", Phone.stored(1));
        assertEquals("0", Phone.stored(9));
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Tank);
    }
}
